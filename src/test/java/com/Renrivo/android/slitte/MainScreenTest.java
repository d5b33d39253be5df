package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.manager.TabManager;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 3-5: the launcher opens the main screen with the site's tabs; an app-scheme link selects a tapp. */
@RunWith(StartupTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensMainScreenWithTabs() throws Exception {
        Activity activity = AppLauncher.start(AppLauncher.mainIntent());
        assertTrue(activity instanceof SlitteActivity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SlitteActivity main = (SlitteActivity) activity;
        assertNotNull(main.getCustomBottomNavigationView());
        assertTrue(main.getCustomBottomNavigationView().getMenuItems().size() > 0);
    }

    @Test
    public void selectTappLinkSwitchesTab() throws Exception {
        SlitteActivity main = (SlitteActivity) AppLauncher.start(AppLauncher.mainIntent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int current = TabManager.getINSTANCE().getCurrentTappId();
        CustomBottomNavigationMenuItem other = null;
        for (CustomBottomNavigationMenuItem item : main.getCustomBottomNavigationView().getMenuItems()) {
            if (item != null && item.getTab() != null && item.getTab().getTappID() != current) other = item;
        }
        assertNotNull("the stand-in site needs a second bottom tapp", other);
        int tappId = other.getTab().getTappID();
        String link = main.getString(com.Renrivo.android.slitte.main.R.string.chaynsProtocol) + "://selecttapp?tappId=" + tappId;

        assertTrue(AppLauncher.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))) instanceof SlitteActivity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(tappId, TabManager.getINSTANCE().getCurrentTappId());
    }
}
