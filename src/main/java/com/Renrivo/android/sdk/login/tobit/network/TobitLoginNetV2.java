/*
 * Requests and renews login tokens from a remote auth endpoint over HttpURLConnection and turns
 * each HTTP outcome into a TobitLoginResponseV2. The four public methods return null for a null
 * session. Otherwise they differ only in the action path, HTTP method, login type and TokenTypes
 * value they pass to sendRequest, which picks the Authorization header from those values.
 * sendRequest serializes a JSON body from the session and sends it on POST, checks the server Date
 * header against the local clock, and maps 200, 401 and 429 to statuses. It gathers shortened
 * tokens and the response code into one log record. No fields change between calls, so each
 * request depends only on the session passed in and device build values.
 */
package com.Renrivo.android.sdk.login.tobit.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.Renrivo.android.chayns.api.network.ServerURL;
import com.Renrivo.android.sdk.LogUtil;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewFBRequestV2;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.sdk.login.utils.JWTUtils;
import com.Renrivo.android.sdk.login.utils.Parser;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.loggerInterface.LogstashData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class TobitLoginNetV2 {

  /**
   * Tag for every log call in this class; holds the fully qualified class name.
   */
  private final String          TAG                 = TobitLoginNetV2.class.getName();
  private final String          DEVICE_ACCESS_TOKEN = "device_access_token";
  /**
   * Prefix joined with the action path (token or token/renew) and then passed through
   * ServerURL.rest before the connection is opened.
   */
  private static final String   BASE_URL            = "https://auth.service.example/v2/";

  /**
   * Asks for a short token with a USER_TOKEN request, which sends the session's long token as
   * Bearer credential and the serialized request as a POST body.
   */
  public TobitLoginResponseV2 getShortToken(SessionV2 session) {
    if (session == null) {
      return null;
    }
    return sendRequest(session, "token", null, "POST", TokenTypes.USER_TOKEN);
  }

  /**
   * Same POST to token as getShortToken, but passing LoginTypes.DeviceToken makes sendRequest put
   * the session's device token in the Bearer header instead of the long token.
   */
  public TobitLoginResponseV2 getDeviceAccessToken(SessionV2 session) {
    if (session == null) {
      return null;
    }
    return sendRequest(session, "token", LoginTypes.DeviceToken, "POST", TokenTypes.USER_TOKEN);
  }

  /**
   * Renews the long token with a GET to token/renew, authorized by the current long token. If the
   * long token decodes to a JWT whose type claim equals DEVICE_TOKEN's value 7, no request is made
   * and null is returned. If decoding or reading the claim throws, the error is only printed and
   * the renewal goes ahead.
   */
  public TobitLoginResponseV2 renewLongToken(SessionV2 session) {

    if (session == null) {
      return null;
    }

    try {
      JSONObject jsonObject = new JSONObject(JWTUtils.decoded(session.getLongToken()));
      if (jsonObject.getInt("type") == TokenTypes.DEVICE_TOKEN.getValue()) {
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Logs the identifier and, when present, a shortened long token before the request, so only
    // the shortened form reaches the log.
    LogData logData = new LogData();
    logData.add("identifier", session.getDeviceIdentifier());
    if (session.getLongToken() != null) {
      logData.add("LongToken", session.shortenToken(session.getLongToken()));
    }

    LogUtil.Companion.i(TAG, "Renewing LongToken...", logData);

    return sendRequest(session, "token/renew", null, "GET", TokenTypes.USER_TOKEN);
  }

  /**
   * Obtains a long token with a RENEW_TOKEN request. It sends the Bearer access token if the
   * session has one, else Basic alias and password. For any login type other than Tobit it adds an
   * X-Authorization-Provider header carrying the enum name.
   */
  public TobitLoginResponseV2 getLongToken(SessionV2 session, LoginTypes loginType) {

    if (session == null) {
      return null;
    }

    return sendRequest(session, "token", loginType, "POST", TokenTypes.RENEW_TOKEN);
  }

  /**
   * Performs one HTTP exchange and returns null unless a status can be set. A 200 with a non-empty
   * parsable body gives SUCCESS, 401 gives ERROR_UNAUTHORIZED and 429 gives TOO_MANY_REQUESTS. Any
   * other code, an empty body, or a failure before the response code is known gives null.
   * tokenType decides the Authorization scheme and loginType refines it.
   */
  private TobitLoginResponseV2 sendRequest(SessionV2 session, String tobitAuthAction,
      LoginTypes loginType, String httpMethod, TokenTypes tokenType) {

    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    BufferedReader bufferedReader = null;
    TobitLoginResponseV2 result = null;

    // Log record shared by every exit path. Tokens go in only in shortened form, and the response
    // code and error body are added as the request proceeds.
    LogstashData logData = new LogstashData();
    if (session.getLongToken() != null) {
      logData.add("LongTermToken", session.shortenToken(session.getLongToken()));
    }
    if (session.getShortToken() != null) {
      logData.add("ShortToken", session.shortenToken(session.getShortToken()));
    }
    if (session.getDeviceAccessToken() != null) {
      logData.add("DeviceAccessToken", session.shortenToken(session.getDeviceAccessToken()));
    }
    if (session.getDeviceToken() != null) {
      logData.add("DeviceToken", session.shortenToken(session.getDeviceToken()));
    }

    logData.add("TokenType", tokenType);

    if (session.getLoginType() != null) {
      logData.add("LoginType", session.getLoginType().name());
    }

    if (session.getShortTokenData() != null) {
      final String personId = session.getShortTokenData().getPersonID();
      if (personId != null) {
        logData.setPersonId(personId);
      }
    }

    if (!TextUtils.isEmpty(session.getDeviceIdentifier())) {
      logData.setIdentifier(session.getDeviceIdentifier());
    }

    // Request body carries the location, the numeric token type and the short token expiry; it is
    // serialized for every call but written only on POST.
    TobitRenewFBRequestV2 tobitLoginRequestV2 = new TobitRenewFBRequestV2(
        session.getLocationID(), tokenType.getValue(), session.getShortTokenExpire());


    //set ishash
    if (session.getLoginType() == LoginTypes.Tobit && session.getPassword() != null && !session
        .isPasswordNotHashed()) {
      // Marks the password as already hashed only for Tobit logins that have a password the
      // session does not flag as unhashed.
      tobitLoginRequestV2.setHash(true);
    }

    final ObjectMapper objMapper = new ObjectMapper();
    // Field visibility ANY lets Jackson serialize the request's fields directly, private ones
    // included, without needing getters.
    objMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    String jsonRequest = null;
    try {
      // If serialization throws, jsonRequest stays null and a POST goes out with no body.
      jsonRequest = objMapper.writeValueAsString(tobitLoginRequestV2);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Sentinels: -1 means no response code or no usable server time. The catch block relies on
    // responseCode to tell whether the server answered.
    int responseCode = -1;
    String retryAfterHeader = null;
    long serverTime = -1;
    boolean isValidServerTime = false;

    try {

      urlConnection = (HttpURLConnection) new URL(ServerURL.rest(BASE_URL + tobitAuthAction)).openConnection();

      urlConnection.setDoInput(true);
      urlConnection.setRequestMethod(httpMethod);

      if (tokenType.getValue() == TokenTypes.USER_TOKEN.getValue()) {

        // USER_TOKEN requests use the device token only for the DeviceToken login type; every
        // other case sends the long token.
        if (loginType == LoginTypes.DeviceToken) { //LoginTypes.DeviceToken
          urlConnection
              .setRequestProperty("Authorization", "Bearer " + session.getDeviceToken());
        } else {
          urlConnection
              .setRequestProperty("Authorization", "Bearer " + session.getLongToken());
        }
      }

      if (tokenType.getValue() == TokenTypes.RENEW_TOKEN.getValue()) {
        if (session.getAccessToken() != null) {
          urlConnection
              .setRequestProperty("Authorization", "Bearer " + session.getAccessToken());
        } else {
          // Basic credentials are alias and password joined by a colon and Base64 encoded with
          // NO_WRAP, so no line break ends up inside the header value.
          urlConnection
              .setRequestProperty("Authorization",
                  "Basic " + Base64.encodeToString(
                      (session.getAlias() + ":" + session.getPassword()).getBytes(), Base64.NO_WRAP));
        }

        if (loginType != LoginTypes.Tobit) {
          urlConnection.setRequestProperty("X-Authorization-Provider", loginType.name());
        }
      }

      // Non-POST requests (the renew GET) get no-cache and no body. POST enables output and
      // advertises gzip and deflate, which are decoded below.
      if (!httpMethod.equals("POST")) {
        urlConnection.setRequestProperty("Cache-Control", "no-cache");
        urlConnection.setRequestProperty("Content-Type", "Accept: *");
      } else {
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        urlConnection.setRequestProperty("Content-Type", "application/json");
      }

      urlConnection.setRequestProperty("Connection", "Keep-Alive");

      // Eight seconds to connect and ten to read. A timeout throws into the outer catch, where the
      // result depends on whether responseCode was already set.
      urlConnection.setConnectTimeout(8000);
      urlConnection.setReadTimeout(10000);

      // Builds a value shaped like name/versionName (App; model; Android release; Build:
      // versionCode; siteId) internal. The site ID part appears only when non-empty and the
      // internal suffix only for internal apps.
      String userAgent = "chayns/" + session.getAppVersionName() + " (App; " + Build.MODEL
          + "; Android " + Build.VERSION.RELEASE + "; Build: " + session.getAppVersionCode();

      if (session.getSiteID() != null) {
        if (!TextUtils.isEmpty(session.getSiteID())) {
          userAgent += "; " + session.getSiteID();
        }
      }
      userAgent += ")";

      // check if it is an internal app
      if (session.isAppInternal()) {
        userAgent += " internal";
      }

      urlConnection.setRequestProperty("User-Agent", userAgent);

      final boolean isPost = httpMethod.equals("POST");

      if (isPost && jsonRequest != null) {
        if (!TextUtils.isEmpty(jsonRequest)) {
          OutputStream os = urlConnection.getOutputStream();
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
          writer.write(jsonRequest);
          writer.flush();
          writer.close();
          os.close();
        }
      }

      urlConnection.connect();
      final String requestIdString = urlConnection.getHeaderField("X-Request-Id");
      UUID requestId = null;
      if (requestIdString != null) {
        // nameUUIDFromBytes turns the header text into a name-based UUID, so the same request id
        // string always yields the same UUID in the log.
        requestId = UUID.nameUUIDFromBytes(requestIdString.getBytes());
      }

      if (requestId != null) {
        logData.setRequestUid(requestId);
      }

      responseCode = urlConnection.getResponseCode();
      logData.add("ResponseCode", responseCode);

      final String serverDateString = urlConnection.getHeaderField("date");
      try {
        if (serverDateString != null) {
          if (!TextUtils.isEmpty(serverDateString)) {
            // A missing, empty or unparsable Date header leaves serverTime at -1, so no server
            // date is set on the result.
            serverTime = Parser.parseHeaderTime(serverDateString);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();

        LogUtil.Companion.w(TAG, e, "Failed to get serverDate", new LogData()
            .add("serverDate", serverDateString));

        serverTime = -1;
      }

      // Example: a server clock 3 hours off differs by 10,800,000 ms, within the 14,400,000 ms
      // limit, so the server time counts as valid; 5 hours off (18,000,000 ms) does not. Only a
      // valid server time lets a Retry-After value be parsed below.
      if (serverTime > 0) {
        try {
          // check if the difference between clientTime and serverTime is more than 4 hours
          // than the serverTime is not used for the calculation
          if (Math.abs(System.currentTimeMillis() - serverTime)
              <= (4 * 60 * 60 * 1000)) {
            isValidServerTime = true;
          }
        } catch (Exception e) {
          e.printStackTrace();

          LogUtil.Companion.w(TAG, e, "Failed to calculate systemTime difference",
              new LogData()
                  .add("serverDate", serverDateString));
          isValidServerTime = false;
        }
      }

      if (responseCode == 200) {

        inputStream = urlConnection.getInputStream();
        String cacheControl = null;

        final String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
        cacheControl = urlConnection.getHeaderField("Cache-Control");

        // Wraps the stream to match the Content-Encoding the server chose; any other or missing
        // value is read as is.
        if (contentEncoding != null) {
          if (contentEncoding.equalsIgnoreCase("gzip")) {
            inputStream = new GZIPInputStream(inputStream);
          } else if (contentEncoding.equalsIgnoreCase("deflate")) {
            inputStream = new InflaterInputStream(inputStream);
          }
        }

        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder result1 = new StringBuilder();

        String line = "";

        // readLine drops line breaks, so a multi-line JSON body is joined into one string that
        // JSONObject can still parse.
        while (((line = bufferedReader.readLine()) != null)) {
          result1.append(line);
        }

        if (result1.length() > 0) {

          try {
            result = new TobitLoginResponseV2(new JSONObject(result1.toString()));
            result.setStatus(ResponseStatusCode.SUCCESS);

            if (cacheControl != null) {
              if (!TextUtils.isEmpty(cacheControl)) {
                // Example: "public, max-age=300" splits on commas. The part containing max-age has
                // all non-digits stripped to "300", and 300 is stored. If several parts match, the
                // last one wins.
                String[] parts = cacheControl.split(",");
                if (parts.length > 0) {
                  for (String part : parts) {
                    if (part.contains("max-age")) {
                      try {
                        result.setCacheControl(
                            Integer.parseInt(part.replaceAll("[^0-9]", "")));
                      } catch (Exception e) {
                        LogUtil.Companion.e(TAG, e, "Invalid max-age", logData);
                      }
                    }
                  }
                }
              }
            }

            if (serverTime != -1) {
              result.setServerDate(serverTime);
            }

          } catch (Throwable e) {
            // A failure while building the model is logged. If it happens in the constructor,
            // result stays null even though the status was 200.
            LogUtil.Companion
                .e(TAG, e, "Failed to cast response to TobitLoginResponseV2", logData);
          }
        }
      } else {

        // The error body, if any, is only added to the log record; it never reaches the returned
        // result.
        InputStream errorStream = urlConnection.getErrorStream();
        if (errorStream != null) {
          bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
          StringBuilder result1 = new StringBuilder();

          String line;
          while ((line = bufferedReader.readLine()) != null) {
            result1.append(line);
          }
          bufferedReader.close();
          logData.add("Message", result1.toString());
        }

        if (responseCode == 401) {
          result = new TobitLoginResponseV2();
          result.setStatus(ResponseStatusCode.ERROR_UNAUTHORIZED);
          if (serverTime != -1) {
            result.setServerDate(serverTime);
          }
        }

        if (responseCode == 429) {
          result = new TobitLoginResponseV2();
          result.setStatus(ResponseStatusCode.TOO_MANY_REQUESTS);
          if (serverTime != -1) {
            result.setServerDate(serverTime);
          }

          // Retry-After is parsed only when the server clock was judged valid. Otherwise, or if
          // parsing throws, no retry time is set on the result.
          retryAfterHeader = urlConnection.getHeaderField("retry-after");

          try {
            if (!TextUtils.isEmpty(retryAfterHeader)) {
              if (isValidServerTime) {
                final long retryAfter = Parser.parseHeaderTime(retryAfterHeader);
                result.setRetryAfter(retryAfter);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();

            LogUtil.Companion.w(TAG, e, "Failed to get retryAfter use default", new LogData()
                .add("retryAfterHeader", retryAfterHeader));
          }
        }

        if (responseCode >= 400) {
          LogUtil.Companion.e(TAG, "Request not successful", logData);
        }
      }
    } catch (Exception e) {

      // The server answered before the exception, for example while a body was being read, so 401
      // and 429 still map to their statuses here. This 429 path repeats the Retry-After handling
      // but sets no server date.
      if (responseCode == 401) {
        result = new TobitLoginResponseV2();
        result.setStatus(ResponseStatusCode.ERROR_UNAUTHORIZED);
      }

      if (responseCode == 429) {
        result = new TobitLoginResponseV2();
        result.setStatus(ResponseStatusCode.TOO_MANY_REQUESTS);

        if (urlConnection != null) {
          retryAfterHeader = urlConnection.getHeaderField("retry-after");
        }

        try {
          if (!TextUtils.isEmpty(retryAfterHeader)) {
            if (isValidServerTime) {
              final long retryAfter = Parser.parseHeaderTime(retryAfterHeader);
              result.setRetryAfter(retryAfter);
            }
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          LogUtil.Companion.w(TAG, ex, "Failed to get retryAfter use default", new LogData()
              .add("retryAfterHeader", retryAfterHeader));
        }
      }

      // Exceptions after a 4xx or 5xx response are logged at error level. Failures with no
      // response (code -1) or with a lower code are logged only as warnings.
      if (responseCode >= 400) {
        LogUtil.Companion.e(TAG, e, "Request Failed with exception", logData);
      } else {
        LogUtil.Companion.w(TAG, e, "Request Failed with exception", logData);
      }
    } finally {

      // Each reader is closed in its own try, so a failure closing one does not skip the other.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  }

  /**
   * Numeric token types, sent as the request's type field and compared against the type claim of a
   * decoded long token.
   */
  public enum TokenTypes {
    USER_TOKEN(1),
    RENEW_TOKEN(4),
    DEVICE_TOKEN(7);

    private int value;

    TokenTypes(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }
}
