/*
 * Sends a JSON body by HTTP POST and reports only the response status code, with 0 meaning the
 * request was not made or failed. Before connecting, it builds a User-Agent from a fixed number,
 * the location ID and the two site ID resources, optionally adding the device identifier. It adds
 * a Bearer Authorization header when LoginManager holds a non-empty web token. The response body
 * is never read, and the connection is disconnected in finally. The call blocks on the network, so
 * it has to run off Android's main thread.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {
    private static final String TAG = NetworkHelper.class.getName();

    /**
     * Same request without the device identifier in the User-Agent.
     */
    public static int POST(String url, String requestBody, Context context) {
        return POST(url, requestBody, context, false);
    }

    public static int POST(String url, String requestBody, Context context, boolean addIdentifier) {
        try {
            // Returns 0 without sending anything when there is no connection or when the check
            // itself throws.
            if (!StaticMethods.hasNetworkConnection(context)) {
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        HttpURLConnection conn = null;
        try {
            LogData logData = new LogData().add("url", url);

            Log.v(TAG, "-----> REQUEST", logData);

            // Joins the two site ID resources with a hyphen, for example "AB" and "CD" give
            // "AB-CD".
            String siteId = SlitteApp.Companion.getAppContext().getString(R.string.site_id1) + "-" +
                    SlitteApp.Companion.getAppContext().getString(R.string.site_id2);
            int locId = SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid);

            int dd = 7214;

            // With location 123 and site "AB-CD" this gives " chayns/7214 (App; 123; AB-CD)",
            // including the leading space.
            String useragent = " chayns/" + String.valueOf(dd) + " (App; " + locId + "; " + siteId + ")";

            if (addIdentifier) {
                useragent = useragent + " " + DeviceIdentifier.getDeviceIdentifier(context);
            }

            URL url_obj = new URL(url);
            conn = (HttpURLConnection) url_obj.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", useragent);
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Connection", "Keep-Alive");

            if (!TextUtils.isEmpty(LoginManager.Companion.getInstance().getWebToken())) {
                conn.setRequestProperty("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken());
            }
            // Both the connect timeout and the read timeout are 120 seconds, in milliseconds.
            conn.setConnectTimeout(120 * 1000);
            conn.setReadTimeout(120 * 1000);

            // A null or empty body writes nothing, but the POST is still sent.
            if (!TextUtils.isEmpty(requestBody)) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(requestBody);
                writer.flush();
                writer.close();
                os.close();
            }

            conn.connect();

            // Any HTTP status, including error statuses, is returned as it is; exceptions and
            // errors end in 0 instead.
            return conn.getResponseCode();
        } catch (Throwable thr) {
            thr.printStackTrace();
            return 0;
        } finally {
            if (conn != null) {
                // Runs on every path after the connection object exists, including early returns
                // from the catch block.
                conn.disconnect();
            }
        }
    }
}
