package com.Renrivo.android.api.base;

import android.content.Context;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Base of the Retrofit clients: builds the service interface the subclass names against the
 * server URL it gives, sends the app name and, once a token is set, the bearer token.
 */
public abstract class BaseAPIClient<S>
{
    private static final String API_VERSION = "v0.5";

    private final Context context;
    private final boolean android;
    private final int appVersion;
    private String token;
    private S service;

    protected BaseAPIClient(final Context context, final boolean android, final boolean qas, final String app_monitoring_id,
                            final String app_monitoring_id_qa, final String app_monitoring_id_tobit)
    {
        this(context, android, qas, app_monitoring_id, app_monitoring_id_qa, app_monitoring_id_tobit, 0);
    }

    protected BaseAPIClient(final Context context, final boolean android, final boolean qas, final String app_monitoring_id,
                            final String app_monitoring_id_qa, final String app_monitoring_id_tobit, final int appVersion)
    {
        this.context = context;
        this.android = android;
        this.appVersion = appVersion;
    }

    protected abstract Class<S> getServiceClass();

    protected abstract String getAppName();

    protected abstract String getServerURL(Context context, String API_VERSION, int APP_VERSION, boolean android);

    public void setToken(final String token)
    {
        this.token = token;
    }

    protected boolean hasToken()
    {
        return token != null && !token.isEmpty();
    }

    protected S getService()
    {
        if (service == null)
        {
            service = new RestAdapter.Builder()
                    .setEndpoint(getServerURL(context, API_VERSION, appVersion, android))
                    .setRequestInterceptor(request -> {
                        request.addHeader("User-Agent", getAppName() + "/" + appVersion);
                        if (hasToken())
                        {
                            request.addHeader("Authorization", "Bearer " + token);
                        }
                    })
                    .build()
                    .create(getServiceClass());
        }
        return service;
    }

    /**
     * The answer the server sent with an error status, read as the expected type; null when there
     * is none (no connection) or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    protected <T> T checkError(final Class<T> type, final Exception e)
    {
        if (e instanceof RetrofitError && ((RetrofitError) e).getResponse() != null)
        {
            try
            {
                return (T) ((RetrofitError) e).getBodyAs(type);
            }
            catch (Exception ignored)
            {
            }
        }
        return null;
    }
}
