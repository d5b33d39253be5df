package com.Renrivo.android.chayns.api.network;

import android.content.Context;

import com.Renrivo.android.slitte.R;

import io.grpc.ManagedChannelBuilder;

/**
 * The addresses of the app's servers. One setting moves all of them: the system property
 * "slitte.server" = "host:port". Unset (the default), the production addresses are used; set, REST
 * calls go to http://host:port and gRPC channels to host:(port + 1) without TLS, where the local
 * stand-in (stubs/com/Renrivo/stubserver) listens.
 */
public final class ServerURL
{
    public static final String SERVER_PROPERTY = "slitte.server";

    private ServerURL()
    {
    }

    public static String getAPIURL(final Context context, final String API_VERSION, final int APP_VERSION, final boolean android)
    {
        return rest("https://svc.example/" + API_VERSION + "/" + context.getResources().getInteger(R.integer.locationid));
    }

    /**
     * The URL to call for a production REST URL.
     */
    public static String rest(final String url)
    {
        final String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty())
        {
            return url;
        }
        return url.replaceFirst("^https://[^/]+", "http://" + server);
    }

    /**
     * A channel builder for a production gRPC target.
     */
    public static ManagedChannelBuilder<?> grpcChannel(final String target)
    {
        final String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty())
        {
            return ManagedChannelBuilder.forTarget(target).useTransportSecurity();
        }
        final int colon = server.lastIndexOf(':');
        return ManagedChannelBuilder.forAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)) + 1)
                .usePlaintext();
    }
}
