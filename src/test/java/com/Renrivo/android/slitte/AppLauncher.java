package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (surefire ignores the name): RunApp.main() drives it to start the manifest's launcher
 * activity, follow the activities it starts within the app (splash, then the main screen), print
 * the view tree and, with -Dapp.screenshot=FILE, write a screenshot. -Dapp.login=TOKEN then opens
 * the app's login link with the token that a login page hands the app, -Dapp.link=URI then opens
 * that VIEW link; -Dapp.seconds=N lets the app run N seconds after each step (2).
 */
@RunWith(StartupTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Activity activity = start(mainIntent());
        String token = System.getProperty("app.login");
        if (token != null) activity = start(loginLink(token));
        String link = System.getProperty("app.link");
        if (link != null) activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        ShadowLooper.idleMainLooper(Long.getLong("app.seconds", 2), TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("activity: " + activity.getClass().getName());
        dump(activity, root, "");
        String png = System.getProperty("app.screenshot");
        if (png != null) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("screenshot: " + png);
        }
    }

    /** The manifest's MAIN/LAUNCHER intent, with the launcher activity as its component. */
    public static Intent mainIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        if (ri == null) throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        return main.setComponent(new ComponentName(pkg, ri.activityInfo.name));
    }

    /**
     * The main screen of a logged-in user (a user token as the login page hands it over, valid for
     * an hour), with its site view.
     */
    public static SlitteActivity startLoggedIn() throws Exception {
        com.Renrivo.android.slitte.manager.LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication())
                .openTobitSession(com.Renrivo.stubserver.StubServer.token("PER-SON01", 1, java.time.Instant.now().plusSeconds(3600)));
        return (SlitteActivity) start(mainIntent());
    }

    /** The app-scheme link that logs in with a token from the login page. */
    public static Intent loginLink(String token) {
        String scheme = RuntimeEnvironment.getApplication().getString(com.Renrivo.android.slitte.main.R.string.chaynsProtocol);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://login?accessToken=" + Uri.encode(token)));
    }

    /** The controllers of the activities that the last start() started, to take them through the background and back. */
    public static java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> lastStarted = new java.util.ArrayList<>();

    /**
     * Starts the activity the intent resolves to (a launcher intent without component goes to the
     * launcher) and then each activity of this app that the last one started, as the system would.
     * Returns the last one.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        if (intent.getComponent() == null) intent.setComponent(mainIntent().getComponent());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Activity activity = null;
        lastStarted = new java.util.ArrayList<>();
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("start: " + cls.getName() + " " + intent);
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activity = controller.get();
            CONTROLLERS.put(activity, controller);
            lastStarted.add(controller);
            intent = nextStarted(pkg, Long.getLong("app.seconds", 2) * 1000);
        }
        return activity;
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    /**
     * Hands an intent to a running activity that it brings to the front (single top, reorder to
     * front), as the system does: the activity is paused, gets onNewIntent and is resumed.
     */
    public static void bringToFront(Activity running, Intent intent) {
        CONTROLLERS.get(running).pause().newIntent(intent).resume();
    }

    /**
     * Waits up to timeoutMs for an activity start within the app (the splash starts from a worker);
     * meanwhile runs the services that the app starts, as the system would.
     */
    public static Intent nextStarted(String pkg, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            runStartedServices(pkg);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && pkg.equals(next.getComponent().getPackageName())) return next;
            if (next == null && System.currentTimeMillis() > end) return null;
            if (next == null) Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    public static void runStartedServices(String pkg) throws Exception {
        Intent service;
        while ((service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent() == null || !pkg.equals(service.getComponent().getPackageName())) continue;
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
    }

    private static void dump(Activity a, View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = " @" + a.getResources().getResourceName(v.getId()); } catch (RuntimeException e) { id = " #" + Integer.toHexString(v.getId()); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(a, g.getChildAt(i), indent + "  ");
        }
    }
}
