/*
 * Holds a single process-wide login session. It rebuilds tokens, credentials and app settings from
 * stored preferences when first created, opens sessions from credentials, an access token, a long
 * token or a ready short token, and renews tokens through background tasks that call the network
 * class. Each task passes its response to renewSession, newSession or renewDeviceAccessToken,
 * which update the fields, persist them and notify the static LoginInterface listener. A long
 * token must exist, or be fetched, before a short token is requested. Because of this, the renew
 * task fetches or renews the long token first and then requests the short token.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.Renrivo.android.sdk.LogUtil;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNetV2;
import com.Renrivo.android.sdk.login.utils.Parser;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SessionV2 {

    /**
     * Background task that trades the stored long token for a short token. A null network response
     * means the request failed outright, so the session is forced out rather than left in its old
     * state.
     */
    private static class RequestShortTokenTask extends AsyncTask<String, Void, Void> {

        SessionV2 sessionV2;

        RequestShortTokenTask(SessionV2 sessionV2) {
            this.sessionV2 = sessionV2;
        }

        @Override
        protected Void doInBackground(String... voids) {
            // Runs on the AsyncTask worker thread, so renewSession, logout and listener calls made
            // from here all happen off the main thread.
            TobitLoginResponseV2 response = new TobitLoginNetV2().getShortToken(sessionV2);
            if (response != null) {
                sessionV2.renewSession(response);
            } else {
                LogUtil.Companion.d("MA-TEST", "FORCE_LOGOUT in RequestShortTokenTask");
                // The status is captured before logout, so the listener can see the transition
                // from the previous status to FORCE_LOGOUT.
                SessionStatus oldSessionStatus = sessionV2.m_sessionStatus;
                sessionV2.m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                sessionV2.logout();

                if (m_interface != null) {
                    m_interface.onLogin(sessionV2.m_sessionStatus, oldSessionStatus, "Failed to request ShortToken");
                }
            }
            return null;
        }

    }

    /**
     * Background task that picks a renewal path from the session status and the age of the long
     * token. When logged in with a long token older than maxLongTokenAge hours, it renews the long
     * token and then fetches a short token, falling back to a short token alone if renewal fails.
     * Without a long token it fetches a new one first. A logged-in session with a young long token
     * only gets a short token. Any session not logged in always starts by fetching a long token.
     */
    private static class RenewTokenTask extends AsyncTask<String, Void, Void> {

        SessionV2 sessionV2;

        RenewTokenTask(SessionV2 sessionV2) {
            this.sessionV2 = sessionV2;
        }

        @Override
        protected Void doInBackground(String... voids) {
            TobitLoginResponseV2 response = null;
            TobitLoginNetV2 net = new TobitLoginNetV2();
            if (sessionV2.m_sessionStatus == SessionStatus.LOGGED_IN) {
                // Milliseconds are divided by 3,600,000 and truncated to whole hours. Example: a
                // long token stored 24.9 hours ago gives 24, which is not above the default 24, so
                // renewal starts only after 25 full hours. A longTokenDate of 0 (never stored)
                // gives a very large value and always takes the renewal path.
                long timeSinceLogin = (System.currentTimeMillis() - sessionV2.longTokenDate) / (60 * 60 * 1000);


                if (timeSinceLogin > sessionV2.maxLongTokenAge) {
                    if (sessionV2.m_longToken != null) {
                        // When a renewal succeeds, newSession stores the new long token and its
                        // date before getShortToken reads the session to build the next request.
                        response = net.renewLongToken(sessionV2);
                        if (response != null) {
                            sessionV2.newSession(response);
                            response = net.getShortToken(sessionV2);
                            sessionV2.renewSession(response);
                        } else {
                            response = net.getShortToken(sessionV2);
                            if (response != null) {
                                sessionV2.renewSession(response);
                            }
                        }
                    } else {
                        response = net.getLongToken(sessionV2, sessionV2.m_loginType);
                        if (response != null) {
                            sessionV2.newSession(response);
                            response = net.getShortToken(sessionV2);
                            sessionV2.renewSession(response);
                        }
                    }
                } else {
                    response = net.getShortToken(sessionV2);
                    if (response != null) {
                        sessionV2.renewSession(response);
                    }
                }
            } else {
                // Covers every status other than LOGGED_IN, including DEVICE_LOGGED_IN and
                // FORCE_LOGOUT, so these always fetch a fresh long token using the stored login
                // type.
                response = net.getLongToken(sessionV2, sessionV2.m_loginType);
                if (response != null) {
                    sessionV2.newSession(response);
                    response = net.getShortToken(sessionV2);
                    sessionV2.renewSession(response);
                }
            }

            // Reports with an unchanged status and an empty message whenever the last request of
            // the chosen path returned null.
            if (response == null && m_interface != null) {
                m_interface.onLogin(sessionV2.m_sessionStatus, sessionV2.m_sessionStatus, "");
            }
            return null;
        }

    }
    /**
     * Background task that requests a device access token using the location, site and device
     * token stored on the session by requestDeviceAccessToken.
     */
    private static class RequestDeviceAccessTokenTask extends AsyncTask<String, Void, Void> {

        SessionV2 sessionV2;

        RequestDeviceAccessTokenTask(SessionV2 sessionV2) {
            this.sessionV2 = sessionV2;
        }

        @Override
        protected Void doInBackground(String... voids) {
            TobitLoginResponseV2 response = new TobitLoginNetV2().getDeviceAccessToken(sessionV2);
            if (response != null) {
                sessionV2.renewDeviceAccessToken(response);
            } else {
                // In this branch nothing has changed yet, so the old and new statuses passed to
                // the listener are the same value.
                SessionStatus oldSessionStatus = sessionV2.m_sessionStatus;
                if (m_interface != null) {
                    m_interface.onDeviceTokenLogin(sessionV2.m_sessionStatus, oldSessionStatus, "Failed to request DeviceAcessToken");
                }
            }
            // Reloads the long token from preferences after the request. If renewDeviceAccessToken
            // logged out on an unauthorized response, logout has already cleared the stored value,
            // so the field ends up null.
            sessionV2.m_longToken = Preferences.getPreference(sessionV2.m_context, "LONG_TOKEN", null);
            return null;

        }
    }

    /**
     * Static listener shared by every session and by all tasks. getActiveSession replaces it only
     * when a non-null listener is passed.
     */
    private static LoginInterface m_interface;
    /**
     * Singleton returned by getActiveSession. clearSession resets it so the next call builds a
     * session again from preferences.
     */
    private static SessionV2 m_activeSession;

    private Context m_context;
    private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
    private LoginTypes m_loginType;
    private String m_shortToken;
    private String m_longToken;
    private WebTokenData m_shortTokenData;
    private String m_alias;
    private String m_password;
    private String m_accessToken;
    private ArrayList<UACGroup> m_uacGroups;
    private String m_deviceToken;
    private int m_locationID;
    private String m_siteID;
    private Boolean m_isInternal;
    private String m_appVersionCode;
    private String m_appVersionName;
    /**
     * -1 means no expiry has been set. logout restores this value, and the constructor reads it
     * back from preferences.
     */
    private int m_shortTokenExpire = -1;
    private WebTokenData m_deviceAccessTokenData;
    private String m_deviceAccessToken;
    private boolean loggedInWithDeviceToken;
    private String userAgent;
    private ArrayList<GuardedAccount> guardedAccounts;
    /**
     * True after an open with the alias/password login type, which stores the password as given.
     * isPasswordNotHashed reports the flag.
     */
    private boolean passwordNotHashed; // If true password is not MD5 hashed!

    /**
     * Expiry value taken from the response's cache control on renewal, or parsed from the token's
     * exp claim in openShortSession.
     */
    private long cacheConrol;

    private LoginCallback<Boolean> loginCallback;

    /**
     * Maximum long-token age in whole hours that RenewTokenTask compares against. The default is
     * 24.
     */
    private int maxLongTokenAge = 24;
    /**
     * Epoch milliseconds at which the long token was stored. It is persisted as LONG_TOKEN_DATE.
     */
    private long longTokenDate;

    private String deviceIdentifier;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMANY);

    /**
     * Only in memory; the value is not persisted, so a newly constructed session starts again at
     * 24.
     */
    public void setMaxLongTokenAge(int a) {
        maxLongTokenAge = a;
    }

    /**
     * Each overload sets its extra fields, such as location or callback, first, because the
     * five-argument openSession persists LOCATION_ID and then starts the renewal.
     */
    public void openSession(String ticket, String alias, String password, int locationID, LoginCallback<Boolean> callback) {
        this.m_locationID = locationID;
        this.loginCallback = callback;
        openSession(LoginTypes.Tobit, ticket, alias, password, null);
    }

    public void openSession(String ticket, String alias, String password) {
        openSession(LoginTypes.Tobit, ticket, alias, password, null);
    }

    public void openSession(String ticket, String accessToken, int locationID) {
        this.m_locationID = locationID;
        openSession(LoginTypes.Facebook, ticket, null, null, accessToken);
    }

    /**
     * The current short token is passed on as the ticket, so whatever token the session already
     * holds is stored again under SHORT_TOKEN.
     */
    public void openSession(LoginTypes type, String accessToken, int locationID, LoginCallback<Boolean> callback) {
        this.m_locationID = locationID;
        this.loginCallback = callback;
        openSession(type, m_shortToken, null, null, accessToken);
    }

    public void openSession(String ticket, String accessToken) {
        openSession(LoginTypes.Facebook, ticket, null, null, accessToken);
    }

    /**
     * Stores the ticket as the short token and, for the alias/password type only, the alias and
     * password. All of these are persisted before renewToken runs, so a process restart while the
     * task is pending still finds them. Alias and password fields keep any earlier values for
     * other types, and the stored values are written as they stand.
     */
    public void openSession(LoginTypes type, String ticket, String alias, String password, String accessToken) {
        m_loginType = type;
        m_shortToken = ticket;
        if (type == LoginTypes.Tobit) {
            WebTokenData token = deserializeToken(m_shortToken);
            if (token != null) {
                token.isUpperCase();
            }
            this.m_alias = alias;
            this.m_password = password;

            this.passwordNotHashed = true;
        }
        this.m_accessToken = accessToken;

        // The login type is stored as its enum ordinal, and the constructor maps it back through
        // values(). Reordering LoginTypes would change what stored sessions mean.
        Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
        Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "ALIAS", m_alias);
        Preferences.setPreference(m_context, "PASSWORD", m_password);
        Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);
        Preferences.setPreference(m_context, "SHORT_TOKEN_EXPIRE", m_shortTokenExpire);
        Preferences.setPreference(m_context, "ACCESS_TOKEN", m_accessToken);

        renewToken();
    }

    /**
     * Opening with a long token timestamps it as new, so RenewTokenTask treats it as fresh for
     * maxLongTokenAge hours. Only a short token is requested here.
     */
    public void openSession(LoginTypes type, String longToken) {
        m_loginType = type;
        m_longToken = longToken;

        Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
        Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
        longTokenDate = System.currentTimeMillis();
        Preferences.setPreference(m_context, "LONG_TOKEN_DATE", longTokenDate);

        requestShortToken();
    }

    /**
     * Accepts an already issued short token without any network call. It throws
     * IllegalArgumentException for null, for a payload that cannot be parsed, or for a type other
     * than USER_TOKEN, and otherwise marks the session LOGGED_IN at once.
     */
    public void openShortSession(String shortToken) {
        if (shortToken == null)
            throw new IllegalArgumentException("Token may not be null");

        WebTokenData token = deserializeToken(shortToken);
        if (token == null)
            throw new IllegalArgumentException("Unable to parse token payload");

        if (token.getType() != TobitLoginNetV2.TokenTypes.USER_TOKEN.getValue())
            throw new IllegalArgumentException("You may only start short session with tokens of type 1");

        SessionStatus oldSessionStatus = m_sessionStatus;
        m_shortToken = shortToken;
        m_shortTokenData = token;
        // The long token is cleared and persisted as null, so later renewals through renewToken go
        // down the long-token fetch path.
        m_longToken = null;
        m_loginType = LoginTypes.Tobit;
        m_sessionStatus = SessionStatus.LOGGED_IN;
        // The cache expiry comes from the token's exp claim, parsed as ISO 8601, instead of from a
        // server response.
        cacheConrol = Parser.parseISO8601(token.getExp());

        Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
        Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
        Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());

        if (m_interface != null) {
            m_interface.onLogin(m_sessionStatus, oldSessionStatus, "Successfully opened short session");
        }
    }

    public boolean isPasswordNotHashed() {
        return passwordNotHashed;
    }


    public void forceRenewToken() {
        renewToken();
    }

    public String getShortToken() {
        return m_shortToken;
    }

    public String getLongToken() {
        return m_longToken;
    }

    public WebTokenData getShortTokenData() {
        return m_shortTokenData;
    }

    /**
     * Parsed data is cached. The token is decoded only while no parsed data exists, so
     * setDeviceAccessToken alone does not refresh it. renewDeviceAccessToken replaces both the
     * token and its parsed data.
     */
    public WebTokenData getDeviceAccessTokenData() {
        if(m_deviceAccessTokenData == null && m_deviceAccessToken != null) {
            m_deviceAccessTokenData = deserializeToken(m_deviceAccessToken);
        }
        return m_deviceAccessTokenData;
    }

    public String getAlias() {
        return m_alias;
    }

    public String getPassword() {
        return m_password;
    }

    public String getAccessToken() {
        return m_accessToken;
    }

    public int getLocationID() {
        return m_locationID;
    }

    public int getShortTokenExpire() {
        return m_shortTokenExpire;
    }

    public LoginTypes getLoginType() {
        return m_loginType;
    }

    public void setLoginType(LoginTypes type) {
        m_loginType = type;
    }

    public long getCacheConrol() {
        return cacheConrol;
    }

    public void setLoginCallback(LoginCallback<Boolean> loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Persists at once, unlike setLongToken and setSessionStatus, which change only the in-memory
     * value.
     */
    public void setLocationID(int locationId) {
        m_locationID = locationId;
        Preferences.setPreference(m_context, "LOCATION_ID", locationId);
    }

    /**
     * Restores all state from preferences and then lets the optional Bundle override individual
     * values. Finally it starts a token renewal unless the Bundle sets requestRenewToken to false.
     * Being private, the constructor runs only through getActiveSession.
     */
    private SessionV2(Context context, Bundle properties) {
        final boolean[] doRenewToken = {true};

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        m_context = context;

        // Stored ordinals index straight into values(). A missing preference gives ordinal 0, and
        // a stored value outside the enum's range would throw.
        m_sessionStatus = SessionStatus.values()[Preferences.getPreference(m_context, "SESSION_STATUS", 0)];
        m_loginType = LoginTypes.values()[Preferences.getPreference(m_context, "LOGIN_TYPE", 0)];
        m_shortToken = Preferences.getPreference(m_context, "SHORT_TOKEN", null);
        m_longToken = Preferences.getPreference(m_context, "LONG_TOKEN", null);
        longTokenDate = Preferences.getPreference(m_context, "LONG_TOKEN_DATE", 0L);

        // Only the token that matches the restored status is decoded into parsed data. The other
        // stays as a raw string until it is needed.
        if (m_sessionStatus == SessionStatus.LOGGED_IN)
            m_shortTokenData = deserializeToken(m_shortToken);

        m_deviceAccessToken = Preferences.getPreference(m_context, "DEVICE_ACCESS_TOKEN", null);
        if (m_sessionStatus == SessionStatus.DEVICE_LOGGED_IN)
            m_deviceAccessTokenData = deserializeToken(m_deviceAccessToken);

        m_alias = Preferences.getPreference(m_context, "ALIAS", null);
        m_password = Preferences.getPreference(m_context, "PASSWORD", null);
        m_accessToken = Preferences.getPreference(m_context, "ACCESS_TOKEN", null);
        loggedInWithDeviceToken = Preferences.getPreference(m_context, "LOGGED_WITH_DEVICETOKEN", false);

        String uacGroupsJSON = Preferences.getPreference(m_context, "UAC_GROUPS", null);

        if (uacGroupsJSON != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<UACGroup>>() {
            }.getType();
            // Group 1 is always restored as inactive, whatever was saved. Only the first matching
            // entry is changed.
            m_uacGroups = gson.fromJson(uacGroupsJSON, listType);
            if (m_uacGroups != null) {
                for (int i = 0; i < m_uacGroups.size(); i++) {
                    if (m_uacGroups.get(i).getGroupID() == 1) {
                        m_uacGroups.get(i).setActive(false);
                        break;
                    }
                }
            }
        }


        // A stored access token with login type None is treated as an access-token login, so
        // renewToken will not report a missing token.
        if (m_accessToken != null) {
            if (m_loginType == LoginTypes.None)
                m_loginType = LoginTypes.Facebook;
        }

        m_shortTokenExpire = Preferences.getPreference(m_context, "SHORT_TOKEN_EXPIRE", -1);
        m_locationID = Preferences.getPreference(m_context, "LOCATION_ID", -1);
        m_siteID = Preferences.getPreference(m_context, "SITE_ID", null);
        m_appVersionCode = Preferences.getPreference(m_context, "APP_VERSION", null);
        m_appVersionName = Preferences.getPreference(m_context, "APP_VERSION_NAME", null);
        m_isInternal = Preferences.getPreference(m_context, "IS_INTERNAL", false);


        // Numeric overrides apply only when positive, and string overrides only when non-empty.
        // Bundle.getInt returns 0 for a missing key, so absent keys keep the stored values.
        if (properties != null) {
            if (properties.getInt("locationId") > 0)
                m_locationID = properties.getInt("locationId");
            if (properties.getString("siteId") != null && !TextUtils.isEmpty(properties.getString("siteId")))
                m_siteID = properties.getString("siteId");
            if (properties.getString("appVersion") != null && !TextUtils.isEmpty(properties.getString("appVersion")))
                m_appVersionCode = properties.getString("appVersion");

            try{
                // Bundle.getBoolean returns false for a missing key, so any non-null Bundle
                // without isInternal sets the flag to false even when true was stored.
                m_isInternal = properties.getBoolean("isInternal");
            } catch (Exception e) {
                LogUtil.Companion.w("SessionV2", e, "failed to parse m_isInternal prop");
            }

            if (properties.getString("appVersionName") != null && !TextUtils.isEmpty(properties.getString("appVersionName")))
                m_appVersionName = properties.getString("appVersionName");
            if (properties.getString("deviceIdentifier") != null && !TextUtils.isEmpty(properties.getString("deviceIdentifier"))) {
                deviceIdentifier = properties.getString("deviceIdentifier");
            }
            if (properties.getInt("shortTokenExpire") > 0)
                m_shortTokenExpire = properties.getInt("shortTokenExpire");

            // A missing key defaults to true, so renewal runs unless the caller turns it off
            // explicitly.
            doRenewToken[0] = properties.getBoolean("requestRenewToken", true);
        }

        if (doRenewToken[0]) {
            renewToken();
        }
    }

    public static SessionV2 getActiveSession(Context context) {
        return getActiveSession(context, null, null);
    }

    /**
     * Properties and context are used only when the singleton is first created. Later calls return
     * the existing session and ignore them, apart from replacing the listener.
     */
    public static SessionV2 getActiveSession(Context context, LoginInterface loginCallback, Bundle properties) {
        if (loginCallback != null)
            m_interface = loginCallback;
        if (m_activeSession == null)
            m_activeSession = new SessionV2(context, properties);
        return m_activeSession;
    }

    /**
     * Reports NOT_LOGGED_IN when there is no long token, no access token and the type is not the
     * alias/password type, since no request could authenticate then. This report happens only when
     * a listener is set. Otherwise it starts RenewTokenTask unless the stored throttle blocks it.
     */
    private void renewToken() {
        if (m_longToken == null && m_accessToken == null && m_loginType != LoginTypes.Tobit && m_interface != null) {
            m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "No LongToken or No AccessToken");
        } else {
            // TOO_MANY_REQUESTS_TIME holds the retryAfter value saved from a 429 response. The
            // request runs only when the current epoch milliseconds exceed it by at least 1.
            // logout resets the value to 0, which always lets the request through.
            long tooManyRequestsTime = Preferences.getPreference(m_context, "TOO_MANY_REQUESTS_TIME", 0l);
            long prevented = System.currentTimeMillis() - tooManyRequestsTime;

            if (prevented >= 1l) {
                new RenewTokenTask(this).execute();
            } else {
                if (m_interface != null) {
                    m_interface.onLogin(m_sessionStatus, m_sessionStatus, "Prevent request for 429 StatusCode");
                }
            }
        }

    }

    /**
     * Unlike renewToken, a long token is required here, because only the short-token exchange is
     * performed.
     */
    private void requestShortToken() {
        if (m_longToken != null) {
            new RequestShortTokenTask(this).execute();
        } else if (m_interface != null) {
            m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "No LongToken");
        }
    }

    /**
     * The location, site and device token are stored on the session first, because the task reads
     * them from the session when it builds the request. Nothing is persisted here.
     */
    public void requestDeviceAccessToken(int locationID, String siteID, String deviceToken) {
        m_locationID = locationID;
        m_siteID = siteID;
        m_deviceToken = deviceToken;
        if (deviceToken != null) {
            new RequestDeviceAccessTokenTask(this).execute();
        } else if (m_interface != null) {
            m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "No LongToken");
        }
    }

    /**
     * Clears stored credentials through logout and drops the singleton, so the next
     * getActiveSession builds a new session from the cleared preferences.
     */
    public void clearSession() {
        logout();
        m_activeSession = null;
    }

    /**
     * Resets the in-memory state and the stored preferences to the logged-out defaults and leaves
     * the status as FORCE_LOGOUT, which is also persisted. Device access token, device token,
     * LONG_TOKEN_DATE and the listener are left as they are.
     */
    public void logout() {
        LogUtil.Companion.d("MA-TEST", "FORCE_LOGOUT in logout");
        m_sessionStatus = SessionStatus.FORCE_LOGOUT;
        m_loginType = LoginTypes.None;
        m_shortToken = null;
        m_alias = null;
        m_password = null;
        m_accessToken = null;
        m_uacGroups = null;
        m_locationID = -1;
        m_longToken = null;
        m_shortTokenData = null;
        m_siteID = null;
        m_isInternal = false;
        m_appVersionCode = null;
        m_appVersionName = null;
        m_shortTokenExpire = -1;
        guardedAccounts = null;

        Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
        Preferences.setPreference(m_context, "WEB_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
        Preferences.setPreference(m_context, "ALIAS", m_alias);
        Preferences.setPreference(m_context, "PASSWORD", m_password);
        Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
        Preferences.setPreference(m_context, "UAC_GROUPS", null);
        Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);
        Preferences.setPreference(m_context, "SHORT_TOKEN_EXPIRE", m_shortTokenExpire);
        Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
        Preferences.setPreference(m_context, "ACCESS_TOKEN", m_accessToken);
        Preferences.setPreference(m_context, "APP_VERSION", m_appVersionCode);
        // m_isInternal was just set to false, so unboxing here cannot meet null.
        Preferences.setPreference(m_context, "IS_INTERNAL", m_isInternal.booleanValue());
        Preferences.setPreference(m_context, "APP_VERSION_NAME", m_appVersionName);
        Preferences.setPreference(m_context, "SITE_ID", m_siteID);
        // Resetting the throttle to 0 means the next renewToken call is not blocked by an earlier
        // 429.
        Preferences.setPreference(m_context, "TOO_MANY_REQUESTS_TIME", 0l);

    }

    /**
     * Accepts groups only while logged in with a user or device token; otherwise the list is
     * cleared. The list is serialized and saved before the active flags are carried over by group
     * ID from the previous list, so the saved JSON holds the flags as passed in. Groups with no
     * match in the old list keep their own flag.
     */
    public void setUACGroups(ArrayList<UACGroup> uacGroups) {
        ArrayList<UACGroup> oldUACGroups;
        if(m_uacGroups!=null) {
            // ArrayList.clone is shallow, so the copy keeps references to the same group objects
            // as the previous list.
            oldUACGroups = (ArrayList<UACGroup>) m_uacGroups.clone();
        } else {
            oldUACGroups = new ArrayList<>();
        }

        if (m_sessionStatus == SessionStatus.LOGGED_IN || m_sessionStatus == SessionStatus.DEVICE_LOGGED_IN) {
            m_uacGroups = uacGroups;
        } else {
            m_uacGroups = null;
        }

        Gson gson = new Gson();
        Preferences.setPreference(m_context, "UAC_GROUPS", gson.toJson(m_uacGroups));

        if (m_uacGroups != null) {
            for (int i = 0; i < m_uacGroups.size(); i++) {
                for (int j = 0; j < oldUACGroups.size(); j++) {
                    if (oldUACGroups.get(j).getGroupID() == m_uacGroups.get(i).getGroupID()) {
                        m_uacGroups.get(i).setActive(oldUACGroups.get(j).isActive());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Like setUACGroups, accounts are kept only in the two logged-in states. They are held in
     * memory only.
     */
    public void setGuardedAccounts(ArrayList<GuardedAccount> guardedAccounts) {
        if (m_sessionStatus == SessionStatus.LOGGED_IN || m_sessionStatus == SessionStatus.DEVICE_LOGGED_IN) {
            this.guardedAccounts = guardedAccounts;
        } else {
            this.guardedAccounts = null;
        }
    }

    public ArrayList<UACGroup> getUACGroups() {
        return m_uacGroups;
    }

    public ArrayList<GuardedAccount> getGuardedAccounts() {
        return guardedAccounts;
    }

    /**
     * Returns the IDs of active groups in list order. If any group has ID 1, active or not, -1 is
     * added at the end. Example: groups {1 inactive, 5 active} give [5, -1]. An empty or null list
     * gives an empty result.
     */
    public ArrayList<Integer> getEnabledUACGroupIDs() {
        ArrayList<Integer> uacGroups = new ArrayList<Integer>();

        if (m_uacGroups != null && m_uacGroups.size() > 0) {
            boolean only1Active = false;
            for (UACGroup group : m_uacGroups) {
                if (group.getGroupID() == 1)
                    only1Active = true;
                if (group.isActive())
                    uacGroups.add(group.getGroupID());
            }
            if (only1Active)
                uacGroups.add(-1);
        }

        return uacGroups;
    }

    /**
     * Handles the device-token response. It is only called with a non-null response. Status codes
     * other than the three handled ones change nothing apart from forwarding the server date.
     */
    private void renewDeviceAccessToken(TobitLoginResponseV2 response) {
        SessionStatus oldSessionStatus = m_sessionStatus;
        if (response.getStatus() == ResponseStatusCode.SUCCESS) {
            m_deviceAccessToken = response.getToken();
            m_deviceAccessTokenData = deserializeToken(m_deviceAccessToken);

            Preferences.setPreference(m_context, "DEVICE_ACCESS_TOKEN", m_deviceAccessToken);

            // A full user login is not downgraded. The status becomes DEVICE_LOGGED_IN only when
            // the session was not LOGGED_IN already.
            if (m_sessionStatus != SessionStatus.LOGGED_IN)
                m_sessionStatus = SessionStatus.DEVICE_LOGGED_IN;

            Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
            cacheConrol = response.getCacheControl();

            if (m_interface != null) {
                m_interface.onDeviceTokenLogin(m_sessionStatus, oldSessionStatus, "DeviceAccessToken renewed successfully");
            }
        } else if (response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED) {
            LogUtil.Companion.d("MA-TEST", "FORCE_LOGOUT in renewDeviceAccessToken");
            m_sessionStatus = SessionStatus.FORCE_LOGOUT;
            logout();
            if (m_interface != null) {
                m_interface.onDeviceTokenLogin(m_sessionStatus, oldSessionStatus, "Failed to renew DeviceAccessToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
            }
        } else if (response.getStatus() == ResponseStatusCode.TOO_MANY_REQUESTS) {
            // Saves retryAfter as the throttle value read by renewToken. This failure is reported
            // through onLogin, not onDeviceTokenLogin.
            long iAmTeaPotTime = response.getRetryAfter();
            Preferences.setPreference(m_context, "TOO_MANY_REQUESTS_TIME", iAmTeaPotTime);

            if (m_interface != null) {
                m_interface.onLogin(m_sessionStatus, oldSessionStatus, "Failed to renewSession" + ResponseStatusCode.TOO_MANY_REQUESTS.name());
            }
        }

        // The server date is forwarded only when positive, whatever the status code was.
        if(m_interface != null && response.getServerDate() > 0) {
            m_interface.onServerDate(response.getServerDate());
        }
    }

    /**
     * Applies a short-token response. Null reports an unchanged status and returns early, before
     * the server-date step. SUCCESS stores the token and marks the session LOGGED_IN.
     * ERROR_UNAUTHORIZED forces a logout, and TOO_MANY_REQUESTS saves the throttle value.
     */
    private void renewSession(TobitLoginResponseV2 response) {
        if (response == null) {
            if (m_interface != null) {
                m_interface.onLogin(m_sessionStatus, m_sessionStatus, "");
            }
            return;
        } else {

            SessionStatus oldSessionStatus = m_sessionStatus;

            if (response.getStatus() == ResponseStatusCode.SUCCESS) {
                m_shortToken = response.getToken();
                // The parsed data is replaced together with the token. If the token cannot be
                // decoded, it becomes null while the status is still set to LOGGED_IN.
                m_shortTokenData = deserializeToken(m_shortToken);
                Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);

                m_sessionStatus = SessionStatus.LOGGED_IN;
                Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
                cacheConrol = response.getCacheControl();

                if (m_interface != null) {
                    m_interface.onLogin(m_sessionStatus, oldSessionStatus, "ShortToken renewed successfully");
                }
            } else if (response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED) {
                LogUtil.Companion.d("MA-TEST", "FORCE_LOGOUT in renewSession");
                m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                logout();
                if (m_interface != null) {
                    m_interface.onLogin(m_sessionStatus, oldSessionStatus, "Failed to renew ShortToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
                }
            } else if (response.getStatus() == ResponseStatusCode.TOO_MANY_REQUESTS) {
                long iAmTeaPotTime = response.getRetryAfter();
                Preferences.setPreference(m_context, "TOO_MANY_REQUESTS_TIME", iAmTeaPotTime);

                if (m_interface != null) {
                    m_interface.onLogin(m_sessionStatus, oldSessionStatus, "Failed to renewSession" + ResponseStatusCode.TOO_MANY_REQUESTS.name());
                }
            }
        }

        if(m_interface != null && response.getServerDate() > 0) {
            m_interface.onServerDate(response.getServerDate());
        }
    }

    /**
     * Applies a long-token response. Success stores the token and resets its age, but leaves the
     * session status alone. Status only moves to LOGGED_IN when renewSession handles the short
     * token that follows.
     */
    private void newSession(TobitLoginResponseV2 response) {
        if (response == null) {
            if (m_interface != null) {
                m_interface.onLogin(m_sessionStatus, m_sessionStatus, "");
            }
            return;
        } else {
            SessionStatus oldSessionStatus = m_sessionStatus;

            if (response.getStatus() == ResponseStatusCode.SUCCESS) {

                m_longToken = response.getToken();
                Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
                Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());

                // Resetting the date restarts the maxLongTokenAge count in RenewTokenTask.
                longTokenDate = System.currentTimeMillis();
                Preferences.setPreference(m_context, "LONG_TOKEN_DATE", longTokenDate);

                // Once a long token is held, the stored alias and password are removed. The
                // in-memory fields keep their values until logout.
                Preferences.setPreference(m_context, "ALIAS", null);
                Preferences.setPreference(m_context, "PASSWORD", null);

                // The callback gets true only on success. Failures go through the listener, not
                // this callback.
                if(loginCallback != null)
                    loginCallback.callback(true);

            } else if (response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED) {
                LogUtil.Companion.d("MA-TEST", "FORCE_LOGOUT in newSession");
                m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                logout();
                if (m_interface != null) {
                    m_interface.onLogin(m_sessionStatus, oldSessionStatus, "Failed to renew LongToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
                }
            } else if (response.getStatus() == ResponseStatusCode.TOO_MANY_REQUESTS) {
                long iAmTeaPotTime = response.getRetryAfter();
                Preferences.setPreference(m_context, "TOO_MANY_REQUESTS_TIME", iAmTeaPotTime);

                if (m_interface != null) {
                    m_interface.onLogin(m_sessionStatus, oldSessionStatus, "Failed to renewSession" + ResponseStatusCode.TOO_MANY_REQUESTS.name());
                }
            }
        }

        if(m_interface != null && response.getServerDate() > 0) {
            m_interface.onServerDate(response.getServerDate());
        }
    }

    /**
     * Decodes the middle part of a three-part dot-separated token as base64url JSON. It returns
     * null for null or empty input, a wrong part count, an empty payload, or any decoding or JSON
     * error, which is caught and printed.
     */
    private JSONObject deserializeTokenToJSONObject(String token) {

        JSONObject tokenPayloadJSON = null;

        if (token != null && token.length() > 0) {
            try {
                String[] tokenEncodedArray = token.split("\\.");
                if (tokenEncodedArray.length == 3) {

                    String tokenPayloadEncoded = tokenEncodedArray[1];

                    if (tokenPayloadEncoded.length() > 0) {

                        // Changes the URL-safe alphabet into the standard one expected by
                        // Base64.DEFAULT.
                        tokenPayloadEncoded = tokenPayloadEncoded.replace("-", "+");
                        tokenPayloadEncoded = tokenPayloadEncoded.replace("_", "/");

                        // Restores the stripped padding. Example: a 22-character payload leaves 2
                        // as the remainder and gets "==", making 24. A remainder of 1 is left as
                        // is, and the decode error it causes is caught below.
                        switch (tokenPayloadEncoded.length() % 4) {
                            case 2: {
                                tokenPayloadEncoded += "==";
                                break;
                            }
                            case 3: {
                                tokenPayloadEncoded += "=";
                                break;
                            }
                        }

                        byte[] data = Base64.decode(tokenPayloadEncoded, Base64.DEFAULT);
                        // The bytes are decoded with the platform default charset, which is UTF-8
                        // on Android.
                        String payload = new String(data);
                        tokenPayloadJSON = new JSONObject(payload);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tokenPayloadJSON;
    }

    /**
     * Returns null when the payload cannot be decoded or when WebTokenData rejects the JSON.
     * Callers such as openShortSession rely on that null.
     */
    private WebTokenData deserializeToken(String token) {

        WebTokenData webToken = null;
        JSONObject tokenPayloadJSON = deserializeTokenToJSONObject(token);
        if (tokenPayloadJSON != null) {
            try {
                webToken = new WebTokenData(tokenPayloadJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return webToken;
    }

    /**
     * Returns -1 for empty input, for a payload that cannot be decoded, or when there is no
     * integer type claim.
     */
    public int getTokenType(String token){
        if(TextUtils.isEmpty(token))
            return -1;
        JSONObject tokenObject = deserializeTokenToJSONObject(token);
        int type = -1;
        if(tokenObject != null && tokenObject.has("type")){
            type = tokenObject.optInt("type", -1);
        }
        return type;
    }

    /**
     * Wraps the input in a fixed prefix and suffix, hashes it with MD5, and returns lowercase hex
     * with two digits per byte. Example: byte 0x0A gives "a", which is padded to "0a". It returns
     * an empty string if MD5 is not available.
     */
    private String getMD5Hash(String input) {

        try {
            final String secret = "Hurz";
            final String end = "!";

            input = secret + input + end;
            MessageDigest digest = null;

            digest = java.security.MessageDigest.getInstance("MD5");


            // getBytes uses the platform default charset, so the hash depends on it for characters
            // outside ASCII.
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public SessionStatus getSessionStatus() {
        return m_sessionStatus;
    }

    public String getSiteID() {
        return m_siteID;
    }

    public void setSiteID(String siteID) {
        m_siteID = siteID;
        Preferences.setPreference(m_context, "SITE_ID", m_siteID);
    }

    public String getAppVersionName() {
        return m_appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.m_appVersionName = appVersionName;
        Preferences.setPreference(m_context, "APP_VERSION_NAME", m_appVersionName);

    }

    public Boolean isAppInternal() {
        return m_isInternal;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException before anything is
     * persisted.
     */
    public void setAppInternal(Boolean appInternal) {
        this.m_isInternal = appInternal;
        Preferences.setPreference(m_context, "IS_INTERNAL", m_isInternal.booleanValue());

    }

    public String getAppVersionCode() {
        return m_appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.m_appVersionCode = appVersionCode;
        Preferences.setPreference(m_context, "APP_VERSION", m_appVersionCode);

    }

    /**
     * In memory only. The constructor and RequestDeviceAccessTokenTask still read LONG_TOKEN from
     * preferences.
     */
    public void setLongToken(String longToken) {
        m_longToken = longToken;
    }

    public void setSessionStatus(SessionStatus sessionStatus) {
        m_sessionStatus = sessionStatus;
    }

    public boolean isLoggedInWithDeviceToken() {
        return loggedInWithDeviceToken;
    }

    public void setLoggedInWithDeviceToken(boolean loggedInWithDeviceToken) {
        this.loggedInWithDeviceToken = loggedInWithDeviceToken;
        Preferences.setPreference(m_context, "LOGGED_WITH_DEVICETOKEN", loggedInWithDeviceToken);

    }

    public String getDeviceAccessToken() {
        return m_deviceAccessToken;
    }

    /**
     * Does not reset the cached parsed data, so getDeviceAccessTokenData may still return the data
     * decoded from an earlier token.
     */
    public void setDeviceAccessToken(String m_deviceAccessToken) {
        this.m_deviceAccessToken = m_deviceAccessToken;
    }

    /**
     * Keeps the first two dot-separated parts and drops the rest. Example: "a.b.c" gives "a.b". It
     * returns null when the token has no dot, and null input throws NullPointerException.
     */
    public String shortenToken(String longToken) {
        String[] parts = longToken.split("\\.");

        if(parts.length > 1) {
            String header = parts[0];
            String body = parts[1];

            return header + "." + body;
        }

        return null;
    }

    public String getDeviceToken() {
        return m_deviceToken;
    }

    public void setDeviceToken(String m_deviceToken) {
        this.m_deviceToken = m_deviceToken;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
