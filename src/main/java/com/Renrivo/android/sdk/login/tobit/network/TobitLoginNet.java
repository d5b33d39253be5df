/*
 * Posts JSON renewal requests to the login server and turns the reply into a TobitLoginResponse.
 * renew and renewFB each build a request object from a Session and pass its JSON, with an endpoint
 * name, to sendRequest. sendRequest appends that name to BASE_URL, writes the body over an
 * HttpURLConnection and parses a 200 reply. A null session, a non-200 status, I/O errors and an
 * unparsable body all lead to a null return, with exceptions only printed, so callers must check
 * for null.
 */
package com.Renrivo.android.sdk.login.tobit.network;

import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewFBRequest;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewRequest;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

/**
 *  Beinhaltet alle Methoden, um mit den Login-Serverfunktionen zu kommunizieren
 */
public class TobitLoginNet {

    /**
     * Endpoint names are appended directly, so the trailing slash is what separates the path from
     * names such as Renew.
     */
    private static final String BASE_URL = "https://login-server.example/Login/";

    public TobitLoginNet() {

    }

    /**
     * Renewed mit Hilfe des übermittelten Tokens und der bereits vorhandenen Session einen neuen
     * Token.
     */
    public TobitLoginResponse renew(Session session) {
        if (session == null) return null;
        TobitRenewRequest rqo = new TobitRenewRequest(
                session.getWebToken(),
                session.getAlias(),
                session.getPassword(),
                session.getLocationID());

        TobitLoginResponse m = null;

        try {
            // Any exception, including one from rqo.toJson(), is only printed and leaves m null.
            m = sendRequest(rqo.toJson(), "Renew");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m;
    }

    /**
     * Renewed mit Hilfe des übermittelten Tokens und der bereits vorhandenen Session einen neuen
     * Token.
     */
    public TobitLoginResponse renewFB(Session session) {
        if (session == null) return null;
        // Same flow as renew, but sends web token, access token and location to the RenewFB
        // endpoint.
        TobitRenewFBRequest rqo = new TobitRenewFBRequest(
                session.getWebToken(),
                session.getAccessToken(),
                session.getLocationID());

        TobitLoginResponse m = null;

        try {
            m = sendRequest(rqo.toJson(), "RenewFB");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m;
    }

    /**
     * Sendet einen Request an die URL und erwartet eine TobitLoginResponse als Antwort
     */
    private TobitLoginResponse sendRequest(JSONObject requestObject, String target) {
        TobitLoginResponse result = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(BASE_URL + target);

            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoOutput(true); // let's POST out
            c.setDoInput(true); // let's process response
            c.setRequestMethod("POST");
            // A compressed response is unwrapped below according to its Content-Encoding (gzip or deflate).
            c.setRequestProperty("Accept-Encoding", "gzip,deflate");
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Connection", "Keep-Alive");
            // Connect and read timeouts are each 120000 ms, so a stalled server can block the
            // calling thread for minutes; keep this off threads that must stay responsive.
            c.setConnectTimeout(120000);
            c.setReadTimeout(120000);

            // The body must be written and its stream closed before getResponseCode; once the
            // status is read, the request can no longer be written.
            OutputStream outputStream = c.getOutputStream();
            BufferedWriter outputStreamWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            outputStreamWriter.write(requestObject.toString());

            outputStreamWriter.flush();
            outputStreamWriter.close();
            outputStream.close();

            c.connect();

            int responseCode = c.getResponseCode();
            // Only HTTP 200 is read; any other status, including other 2xx codes, returns null
            // without reading the error body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = c.getInputStream();

                String contentEncoding = c.getHeaderField("Content-Encoding");
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
                    is = new GZIPInputStream(is);
                else if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate"))
                    is = new InflaterInputStream(is);
                // No charset is given, so the reply is decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(is));
            } else {
                // The finally block still runs, but is and reader are null here, so nothing is
                // closed.
                return null;
            }

            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so multi-line JSON is joined without them; JSON
            // treats those newlines as whitespace, so parsing is unaffected.
            while ((line = reader.readLine()) != null)
                sb.append(line);

            if (sb.length() > 0) {
                try {
                    // Throwable is caught so malformed JSON or a failing TobitLoginResponse
                    // constructor yields null instead of propagating.
                    result = new TobitLoginResponse(new JSONObject(sb.toString()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A failed close is only printed and does not change the returned result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null unless a 200 reply with a non-empty, parsable body arrived.
        return result;
    }

}
