/*
 * Signs the user in through the launcher and a login-link intent, then checks what the main screen
 * shows. loggedIn is shared by both tests: it returns the SlitteActivity once its bottom bar holds
 * three items. tabTexts turns those items into labels for comparison. The second test sends a VIEW
 * intent built from the app's own protocol string. It then checks the global current tapp id, the
 * header text and the last script run in the site view's web view, in that order.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.manager.TabManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher opens the main screen, the login link logs the user in and the
 * bottom bar shows the site's tabs; an app-scheme link selects a tapp.
 */
@RunWith(StartupTestRunner.class)
public class MainScreenTest extends StandInServerTest {
    /**
     * The launcher start is asserted to be a SlitteActivity, but the login-link result is cast
     * unchecked, so any other activity fails with ClassCastException. The wait requires exactly
     * three menu items, the count the tab test compares against.
     */
    private static SlitteActivity loggedIn() throws Exception {
        assertTrue(AppLauncher.start(AppLauncher.mainIntent()) instanceof SlitteActivity);
        Activity activity = AppLauncher.start(AppLauncher.loginLink(server.loginToken("PER-SON01")));
        SlitteActivity main = (SlitteActivity) activity;
        await(() -> main.getCustomBottomNavigationView() != null && main.getCustomBottomNavigationView().getMenuItems().size() == 3);
        return main;
    }

    private static List<String> tabTexts(SlitteActivity main) {
        List<String> texts = new ArrayList<>();
        for (CustomBottomNavigationMenuItem item : main.getCustomBottomNavigationView().getMenuItems()) {
            texts.add(item.getTab().getText());
        }
        return texts;
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about 10 s. It idles the main looper before each
     * sleep so that posted work can run. A condition already true skips the loop, and the final
     * assertTrue fails the test if it never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loginLinkFillsTheBottomBarWithTheSiteTabs() throws Exception {
        SlitteActivity main = loggedIn();
        assertEquals(List.of("Home", "News", "Shop"), tabTexts(main));
    }

    @Test
    public void selectTappLinkSwitchesTab() throws Exception {
        SlitteActivity main = loggedIn();
        // The link is the scheme from the string resource followed by "://selecttapp?tappId=2002".
        // The test expects tapp 2002 to be the one whose header reads News.
        String link = main.getString(com.Renrivo.android.slitte.main.R.string.chaynsProtocol) + "://selecttapp?tappId=2002";

        SlitteActivity selected = (SlitteActivity) AppLauncher.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // TabManager is a singleton, so this waits on process-wide state rather than on the
        // returned activity.
        await(() -> TabManager.getINSTANCE().getCurrentTappId() == 2002);
        assertEquals("News", ((TextView) selected.findViewById(R.id.tvHeader)).getText().toString());
        // the site view shows the tapp: its page is told to select it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String script = Shadows.shadowOf(selected.getNavigationManager().getChaynsLocationFragment().getWebView()).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.chayns.selectTapp({\"id\":2002}"));
    }
}
