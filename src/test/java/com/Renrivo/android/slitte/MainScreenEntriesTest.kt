package com.Renrivo.android.slitte

import android.content.Intent
import android.view.View
import com.Renrivo.android.slitte.broadcast.UnityIntentBroadcastReceiver
import com.Renrivo.android.slitte.manager.TabManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** On the main screen of a logged-in user: the header picture's account menu, an outside app's tab broadcast. */
@RunWith(StartupTestRunner::class)
class MainScreenEntriesTest : StandInServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** The main screen after the login link, once the bottom bar has the site's tabs. */
    private fun loggedIn(): SlitteActivity {
        AppLauncher.start(AppLauncher.mainIntent())
        val main = AppLauncher.start(AppLauncher.loginLink(server.loginToken("PER-SON01"))) as SlitteActivity
        waitFor { main.customBottomNavigationView?.menuItems?.takeIf { it.size == 3 } }
        return main
    }

    @Test
    fun tapOnTheHeaderPictureOpensTheAccountMenu() {
        val main = loggedIn()
        main.findViewById<View>(R.id.profileImageContainer).performClick()
        waitFor { main.accountsMenu?.isVisible?.takeIf { it } }
    }

    @Test
    fun outsideBroadcastWithATabIdSelectsThatTab() {
        loggedIn()
        app.sendBroadcast(Intent().setClassName(app, UnityIntentBroadcastReceiver::class.java.name).putExtra("INTENT_EXTRA_TABID", 2002))
        waitFor { TabManager.getINSTANCE().currentTappId.takeIf { it == 2002 } }
    }
}
