/*
 * Checks that a login survives a simulated restart and that token expiry is judged by the server's
 * clock. Before each test, reflection sets the LoginManager singleton and the active SessionV2 to
 * null. getInstance(context) then has to rebuild the login from what was stored. The tokens are
 * built here from three dot-separated parts: a header that names no algorithm, the claims, and a
 * placeholder signature.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.slitte.StartupTestRunner
import android.content.Context
import android.util.Base64
import com.Renrivo.android.sdk.login.tobit.models.SessionV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(StartupTestRunner::class)
class LoginManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** A user token (type 1) as the login page hands it over, expiring [expiresIn] ms from now. */
    private fun userToken(expiresIn: Long): String {
        // The expiry is written as a UTC timestamp string, for example one hour ahead for
        // expiresIn 3600000; Locale.US keeps the digits ASCII whatever the default locale is.
        val exp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + expiresIn))
        // Each part is URL-safe base64 without padding or line breaks, as the parts of such a
        // token are encoded.
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return part("{\"alg\":\"none\"}") + "." +
            part("{\"type\":1,\"exp\":\"$exp\",\"PersonID\":\"ABC-12345\",\"FirstName\":\"Ada\",\"TobitUserID\":42}") + ".sig"
    }

    /** What a new process starts with: no LoginManager and no session in memory. */
    private fun restartApp() {
        LoginManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The session keeps a static copy of its own, so clearing only the manager would leave the
        // login in memory.
        SessionV2::class.java.getDeclaredField("m_activeSession").apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun setUp() = restartApp()

    @Test
    fun loginAndTokenSurviveARestart() {
        val token = userToken(60 * 60 * 1000L)
        LoginManager.getInstance(context).openTobitSession(token)
        assertTrue(LoginManager.getInstance().isLoggedIn)

        restartApp()
        val loginManager = LoginManager.getInstance(context)
        assertTrue(loginManager.isLoggedIn)
        // The stored token must come back unchanged, and the person id and user id must match the
        // values written into its claims.
        assertEquals(token, loginManager.webToken)
        assertEquals("ABC-12345", loginManager.personID)
        assertEquals(42, loginManager.currentTobitUserId)
        assertFalse(loginManager.isWebTokenExpired)
    }

    @Test
    fun tokenExpiryFollowsTheServerClockWhenTheSystemClockIsWrong() {
        val loginManager = LoginManager.getInstance(context)
        loginManager.openTobitSession(userToken(60 * 60 * 1000L))
        assertFalse(loginManager.isWebTokenExpired)

        // the server is two hours ahead: by its clock the token has expired
        loginManager.onServerDate(System.currentTimeMillis() + 2 * 60 * 60 * 1000L)
        assertTrue(loginManager.isWebTokenExpired)

        // With the server date set back to now, the clock offset is about zero, and a token that
        // expired a minute ago must still count as expired.
        loginManager.openTobitSession(userToken(-60 * 1000L))
        loginManager.onServerDate(System.currentTimeMillis())
        assertTrue(loginManager.isWebTokenExpired)
    }
}
