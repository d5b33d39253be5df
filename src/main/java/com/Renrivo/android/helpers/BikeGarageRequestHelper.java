/*
 * Asks a backend over HTTP to open a garage door, sending the current login token as a bearer
 * credential and reporting the outcome through a callback. The single-callback form checks for a
 * token, then runs a blocking Volley POST on a new thread with a five-second wait, mapping
 * 401/403, 503 and other failures to error codes. The retrying form wraps it and schedules another
 * attempt three seconds after each failure on a main-looper handler, until the tries run out or
 * the token is missing. Both forms first clear pending retries on the shared handler, so a new
 * call replaces any scheduled attempts.
 */
package com.Renrivo.android.helpers;

import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.facebook.internal.Utility;
import com.renrivo.javaLogger.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BikeGarageRequestHelper {


    private static final String TAG = BikeGarageRequestHelper.class.getSimpleName();

    private static final String openGarageDoorUrl = "https://webapi.example/eSharingBackend/v2.0/520242/vehicleAction/ead9c188-4fa1-452b-aac3-d4a779b57137/door";

    /**
     * Bound to the main looper, so retry runnables run on the main thread; it is shared by every
     * call on the singleton, so cancelling clears all pending retries.
     */
    private final Handler openDoorHandler = new Handler(Looper.getMainLooper());

    private static final Object syncInstance = new Object();
    private static BikeGarageRequestHelper instance = null;
    private BikeGarageRequestHelper() {

    }

    public static BikeGarageRequestHelper getInstance() {
        synchronized (syncInstance) {
            if( instance == null ) {
                instance = new BikeGarageRequestHelper();
            }
            return instance;
        }
    }

    public interface OpenDoorCallback {
        void onSuccess();
        void onFailed(final OpenDoorErrorCode errorCode);
    }

    public enum OpenDoorErrorCode {
        /**
         * NO_TOBIT_AT is reported before any request is made when there is no token, and the
         * retrying form never retries it.
         */
        NO_TOBIT_AT, UNAUTHORIZED, SERVICE_UNAVAILABLE, REQUEST_FAILED
    }

    public void openBikeGarageDoor(
        final int tryCount, final OpenDoorCallback callback
    ) {
        try {
            openBikeGarageDoor(new OpenDoorCallback() {
                @Override
                public void onSuccess() {
                    if( callback != null ) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailed(OpenDoorErrorCode errorCode) {

                    // Example: tryCount 3 allows up to three attempts, the first at once and each
                    // later one 3000 ms after the previous failure with tryCount lowered by one;
                    // at tryCount 1 or less the error goes straight to the caller.
                    if( tryCount > 1 && errorCode != OpenDoorErrorCode.NO_TOBIT_AT ) {
                        cancelRemainingOpenDoorRequests();
                        openDoorHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry runs on the main thread, where the single-callback
                                // form only reads the token and starts a worker thread.
                                openBikeGarageDoor(tryCount - 1, callback);
                            }
                        }, 3000);
                    } else {
                        if( callback != null ) {
                            callback.onFailed(errorCode);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.w(TAG, ex, "garage door, unhandled exception");
        }
    }

    public void cancelRemainingOpenDoorRequests() {
        openDoorHandler.removeCallbacksAndMessages(null);
    }

    public void openBikeGarageDoor(final OpenDoorCallback callback) {


        try {
            // A direct call also cancels retries still scheduled by an earlier retrying call, and
            // that earlier caller then receives no further callback.
            cancelRemainingOpenDoorRequests();

            final String tobitAt = LoginManager.Companion.getInstance().getCurrentToken();

            // The token is read once on the calling thread and captured for the request header.
            if( Utility.isNullOrEmpty(tobitAt)) {
                Log.w(TAG, "openBikeGarageDoor failed, no tobitAt");
                if( callback != null ) {
                    callback.onFailed(OpenDoorErrorCode.NO_TOBIT_AT);
                }
                return;
            }

            new Thread() {
                public void run() {
                    try {

                        long timeStart = System.currentTimeMillis();
                        RequestQueue requestQueue = null;

                        try {

                            // When the application context is missing, the method returns without
                            // invoking the callback.
                            if (SlitteApp.Companion.getAppContext() == null) {
                                Log.e(TAG, "openBikeGarageDoor - Missing AppContext");
                                return;
                            }

                            // A new request queue is built for each attempt and stopped in the
                            // finally block, so its dispatcher threads end with the attempt.
                            requestQueue = Volley.newRequestQueue(SlitteApp.Companion.getAppContext());

                            RequestFuture<JSONObject> future = RequestFuture.newFuture();
                            // The same future serves as success and error listener, so future.get
                            // either returns the response JSON or throws an ExecutionException
                            // that wraps the Volley error.
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, openGarageDoorUrl, null, future, future) {

                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> header = new HashMap<>();
                                    header.put("Authorization", "Bearer " + tobitAt);
                                    return header;
                                }
                            };
                            requestQueue.add(request);

                            // Blocks this worker thread for at most 5000 ms; a timeout throws
                            // TimeoutException, which the generic catch below reports as
                            // REQUEST_FAILED. Callbacks are invoked on this worker thread, not the
                            // main thread.
                            JSONObject json = future.get(5000, TimeUnit.MILLISECONDS);
                            Log.i(TAG, "eBike door opened by ble service");
                            if( callback != null ) {
                                callback.onSuccess();
                            }

                        } catch (ExecutionException ex) {
                            int httpStatus = -1;

                            Throwable cause = ex.getCause();
                            // Only a Volley error that carries a network response yields an HTTP
                            // status; without one, httpStatus stays -1 and only the log message
                            // differs.
                            if (cause != null && VolleyError.class.isAssignableFrom(cause.getClass())) {
                                VolleyError volleyError = (VolleyError) cause;
                                if( volleyError.networkResponse != null ) {
                                    httpStatus = volleyError.networkResponse.statusCode;

                                    // 401 and 403 become UNAUTHORIZED and 503 becomes
                                    // SERVICE_UNAVAILABLE; any other status, such as 500, falls
                                    // through to REQUEST_FAILED.
                                    if( httpStatus == 401 || httpStatus == 403 ) {
                                        Log.w(TAG, "open garage door failed, unauthorized (httpStatus: " + httpStatus + ")");
                                        if( callback != null ) {
                                            callback.onFailed(OpenDoorErrorCode.UNAUTHORIZED);
                                        }
                                        return;
                                    } else if( httpStatus == 503 ) {
                                        Log.w(TAG, "open garage door failed, server is unavailable (httpStatus: " + httpStatus + ")");
                                        if( callback != null ) {
                                            callback.onFailed(OpenDoorErrorCode.SERVICE_UNAVAILABLE);
                                        }
                                        return;
                                    }
                                }
                            }

                            if( httpStatus >= 0 ) {
                                Log.w(
                                    TAG, ex,
                                    "garage door, authenticateUser error, httpStatus: " + httpStatus + ", execTime:  "
                                    + ( System.currentTimeMillis() - timeStart ) + " ms"
                                );
                            } else {
                                Log.w(
                                    TAG, ex,
                                    "garage door, authenticateUser error, execTime:  "
                                    + ( System.currentTimeMillis() - timeStart ) + " ms"
                                );
                            }

                            if( callback != null ) {
                                callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                            }

                        } catch( Exception ex ) {
                            Log.w(
                                TAG, ex,
                                "garage door, request failed, execTime:  "
                                + ( System.currentTimeMillis() - timeStart ) + " ms"
                            );
                            if( callback != null ) {
                                callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                            }
                        } finally {
                            if( requestQueue != null ) {
                                requestQueue.stop();
                            }
                        }

                    } catch (Exception ex) {
                        Log.w(TAG, ex, "garage door, unhandled exception");
                        if( callback != null ) {
                            callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                        }
                    }
                }
            }.start();

        }  catch (Exception ex) {
            // Only exceptions from the token check or from starting the thread land here; they are
            // logged and the callback is not called.
            Log.w(TAG, ex, "garage door, unhandled exception (outer)");
        }
    }



}
