package com.Renrivo.android.slitte

import android.content.Intent
import android.os.Looper
import android.view.View
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.broadcast.UnityIntentBroadcastReceiver
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.stubserver.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Jobs 18 and 31 on the main screen of a logged-in user: the header picture's account menu, an outside app's tab broadcast. */
@RunWith(StartupTestRunner::class)
class MainScreenEntriesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The main screen after the login link, once the bottom bar has the site's tabs. */
    private fun loggedIn(): SlitteActivity {
        AppLauncher.start(AppLauncher.mainIntent())
        val main = AppLauncher.start(AppLauncher.loginLink(server.loginToken("PER-SON01"))) as SlitteActivity
        waitFor { main.customBottomNavigationView?.menuItems?.takeIf { it.size == 3 } }
        return main
    }

    private fun <T> waitFor(get: () -> T?): T {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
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

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(File("stubs/com/Renrivo/stubserver/sites.json"), 0)
            System.setProperty(ServerURL.SERVER_PROPERTY, server.address())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty(ServerURL.SERVER_PROPERTY)
            server.close()
        }
    }
}
