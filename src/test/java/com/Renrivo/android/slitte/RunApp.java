package com.Renrivo.android.slitte;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the local stand-in servers, then the app's launcher activity under Robolectric, outside
 * surefire. Hook for the servers: the class named by -Dapp.servers (default
 * com.Renrivo.android.slitte.stubs.LocalServers) with a static start() method, if it is on the
 * class path.
 */
public class RunApp {
    public static void main(String[] args) throws Exception {
        String servers = System.getProperty("app.servers", "com.Renrivo.android.slitte.stubs.LocalServers");
        try {
            Class.forName(servers).getMethod("start").invoke(null);
            System.out.println("servers: " + servers + " started");
        } catch (ClassNotFoundException e) {
            System.out.println("servers: " + servers + " not found, none started");
        }
        Result r = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
