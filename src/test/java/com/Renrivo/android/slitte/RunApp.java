package com.Renrivo.android.slitte;

import com.Renrivo.android.chayns.api.network.ServerURL;
import com.Renrivo.stubserver.StubServer;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the local stand-in for the app's servers (stubs/, from the site data file -Dapp.sites) and
 * points the app's server setting at it, then the app's launcher activity under Robolectric,
 * outside surefire, and logs a user of the site data in.
 */
public class RunApp {
    public static void main(String[] args) throws Exception {
        // activities get real activity contexts (with a display), as surefire's settings in pom.xml give the tests
        System.setProperty("robolectric.createActivityContexts", "true");
        // the app's network check pings this machine instead of the address the code names
        System.setProperty("slitte.netCheckHost", System.getProperty("slitte.netCheckHost", "127.0.0.1"));
        File sites = new File(System.getProperty("app.sites", "stubs/com/Renrivo/stubserver/sites.json"));
        StubServer server = StubServer.start(sites, 0);
        System.setProperty(ServerURL.SERVER_PROPERTY, server.address());
        System.out.println("servers: stand-in at " + server.address());
        // the user logs in (-Dapp.user, else the first user of the site data) with the token the login page hands the app
        String user = System.getProperty("app.user");
        if (user == null) {
            user = JsonParser.parseString(new String(Files.readAllBytes(sites.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject().get("personId").getAsString();
        }
        System.setProperty("app.login", server.loginToken(user));
        Result r = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
