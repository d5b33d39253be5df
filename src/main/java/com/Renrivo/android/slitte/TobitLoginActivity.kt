/*
 * Hosts a web-based login dialog in a fragment and turns sign-in results from external providers
 * into login responses for LoginManager. onCreate builds the dialog URL from settings plus query
 * flags, adds a NewURLFragment that loads it, and blocks touches; when the web view reports it has
 * loaded, showLoginActivity reveals the dialog and re-enables touch.
 * LoginManager.loginActivityStarted works as a single-instance guard: it is set in onCreate and
 * cleared in onDestroy, and the static instance lets StartLoginActivity reach the live activity.
 * Provider results arrive through onActivityResult or as EventBus events, and each one ends in
 * LoginManager.login.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.events.OnConfirmLoginEvent
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent
import com.Renrivo.android.slitte.events.OnTwitterLoggedInEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TobitLoginActivity : BaseFragmentWebActivity() {

    /**
     * Permission list handed to the web view's chaynsWebView; read from the launch intent,
     * replaceable through setFBPermissions, and reapplied on every onResume.
     */
    private var m_Permissions: ArrayList<String>? = null

    var doubleBackToExitPressedOnce = false
    /**
     * Set when a stored reset-password parameter was appended to the URL; together with
     * loginDialogShown it decides whether onBackPressedCall does anything.
     */
    private var resetDialogShown = false
    private var loginDialogShown = false
    /**
     * Marks an instance that finished at once because another login activity was already running,
     * so onDestroy skips the cleanup that belongs to the live instance.
     */
    private var duplicateLaunch = false
    private var lastViewLayoutParams: RelativeLayout.LayoutParams? = null
    /**
     * True when the intent carries INTENT_EXTRA_RECONFIRM_DIALOG; it changes the URL flags and
     * back handling, and makes onDestroy post a CANCEL OnConfirmLoginEvent.
     */
    var isReConfrirmDialog: Boolean = false

    /**
     * The property's JVM getter is already named isReConfrirmDialog, so this function needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("isReConfrirmDialogFun")
    fun isReConfrirmDialog() = isReConfrirmDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isReConfrirmDialog = intent.getBooleanExtra(INTENT_EXTRA_RECONFIRM_DIALOG, false)
        m_Permissions = intent.getStringArrayListExtra(INTENT_EXTRA_PERMISSIONS)
        // The extras are read before this guard. A duplicate finishes before it overwrites
        // instance, and duplicateLaunch keeps its onDestroy from resetting the shared flag.
        if (LoginManager.getInstance().loginActivityStarted) {
            duplicateLaunch = true
            finish()
            return
        }
        instance = this

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


        LoginManager.getInstance().loginActivityStarted = true

        if (SettingsManager.getINSTANCE(this).isForceLogin) {
            val actionBar = supportActionBar
            actionBar?.hide()
        }

        // By this point loginActivityStarted is already true and duplicateLaunch is false, so the
        // full onDestroy cleanup still runs and resets the flag.
        if (SettingsManager.getINSTANCE(this).loginDialogUrl == null) {
            finish()
            return
        }


        setContentView(R.layout.base_activity)

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)


        var url: String? = SettingsManager.getINSTANCE(this).loginDialogUrl

        // A pending reset-password parameter is appended and then cleared, so only this launch
        // uses it; that path omits initialHidden and leaves touches enabled, because the dialog is
        // meant to be visible right away.
        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null) != null) {
            url += Preferences.getPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null)
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_RESET_PASSWORD_PARAM", null)

            resetDialogShown = true
        } else {
            //To prevent the login screen from show up, while webview is loading
            if (!isReConfrirmDialog) {
                url += "&initialHidden"
            }
        }

        // Each placeholder is appended only if the URL does not already contain it. Example: base
        // B?x=1 on a normal login becomes B?x=1&initialHidden&AppVersion=##version##&OS=##os##.
        if (!url!!.contains("##version##")) {
            url += "&AppVersion=##version##"
        }

        if (!url.contains("##os##")) {
            url += "&OS=##os##"
        }

        if (isReConfrirmDialog) {
            url += "&confirmLogin=1"
        }


        // The parceled tab and the boolean options below are passed to NewURLFragment as its
        // arguments.
        val tab = Tab()
        tab.url = url
        tab.setLoadOnFirstShow(true)
        tab.setHideBackgroundIcon(true)

        val bundle = Bundle()
        bundle.putParcelable("TAB_ARGS_PARCEL", tab)
        bundle.putBoolean("TAB_WITOUT_PROGRESS_BAR", true)
        bundle.putBoolean("TAB_WITOUT_BACKGOUND_ICON", true)
        bundle.putBoolean("TAB_WITHOUT_ERROR_PAGE", true)
        bundle.putBoolean("TAB_WITHOUT_LONG_LOAD_TIMEOUT", true)
        bundle.putBoolean("TAB_WITHOUT_CODES_API", true)

        // The fragment is created through the fragment factory and added to llFragmentContainer;
        // urlFragment stays null if onCreate returned early.
        urlFragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, NewURLFragment::class.java.name) as NewURLFragment
        urlFragment!!.arguments = bundle

        supportFragmentManager.beginTransaction().add(R.id.llFragmentContainer, urlFragment!!).commit()

        // lastView is collapsed to zero height only when its params are RelativeLayout params; any
        // other layout type is left unchanged.
        lastViewLayoutParams = if (findViewById<View>(R.id.lastView).layoutParams is RelativeLayout.LayoutParams) {
            findViewById<View>(R.id.lastView).layoutParams as RelativeLayout.LayoutParams
        } else null
        if (lastViewLayoutParams != null) {
            lastViewLayoutParams!!.height = 0
        }

        // Registration lets the @Subscribe handlers below receive provider events; onDestroy
        // unregisters.
        EventBus.getInstance()!!.register(this)

        // Block touches until the login dialog is shown
        if (!resetDialogShown) {
            // FLAG_NOT_TOUCHABLE stays set until showLoginActivity clears it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        // This record is attached to every Log.i call in the activity so that its entries can be
        // grouped.
        logstashData = LogstashData()
        logstashData!!.customText = "LOGIN_DIALOG"
        logstashData?.add("Manufacturer", Build.MANUFACTURER)

    }


    private var logstashData: LogstashData? = null
    /**
     * Makes the callback wiring in onResume happen on the first resume only.
     */
    private var isCreated = false

    override fun onResume() {
        super.onResume()
        // Permissions, transparent backgrounds and the no-cache mode are applied again on every
        // resume.
        urlFragment?.getWebView()?.chaynsWebView?.setFBPermissions(m_Permissions)

        urlFragment?.getView()?.setBackgroundColor(Color.TRANSPARENT)
        urlFragment?.getWebView()?.setBackgroundColor(Color.TRANSPARENT)

        urlFragment?.getWebView()?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE

        // The request context held by LoginManager is resumed along with the activity; onDestroy
        // sets it to null.
        if (LoginManager.getInstance().amazonRequestContext != null)
            LoginManager.getInstance().amazonRequestContext!!.onResume()


        if (!isCreated) {
            isCreated = true

            // Only a true value reveals the dialog; false is ignored, so the dialog stays hidden
            // and touches stay blocked.
            urlFragment?.getWebView()?.setWebviewLoadedCallback { show ->
                if(show){
                    showLoginActivity()
                }
            }

            // StartLoginActivity is told the dialog exists only for a normal login, not for a
            // reconfirm.
            if (!isReConfrirmDialog) {
                StartLoginActivity.instance?.onTobitLoginActivityCreated()
            }
        }

        Log.i(TAG, "onResume TobitLoginActivity", logstashData)
    }

    /**
     * Reports a successful reconfirmation to EventBus subscribers along with the token.
     */
    fun sendConfirmLogin(accessToken: String) {
        EventBus.getInstance().post(OnConfirmLoginEvent(accessToken, TobitLoginCall.STATES.SUCCESS))
    }

    fun setFBPermissions(permissions: ArrayList<String>?) {
        m_Permissions = permissions
        urlFragment?.getWebView()?.chaynsWebView?.setFBPermissions(m_Permissions)
    }

    /**
     * Does nothing until a dialog is visible. The back press goes through the dispatcher and so
     * runs onBackPressedCallback; after that, a normal login also restarts the button animation on
     * StartLoginActivity.
     */
    fun onBackPressedCall() {
        if (loginDialogShown || resetDialogShown) {
            onBackPressedDispatcher.onBackPressed()

            if(isReConfrirmDialog){
                return
            }

            StartLoginActivity.instance?.startButtonsAnimation()
        }
    }


    /**
     * Shows the fragment, re-enables touch, and runs a script that waits for chayns.ready before
     * it calls window.setLoginVisible(true) in the page. Exceptions are printed and swallowed, so
     * if an earlier step throws, loginDialogShown stays false.
     */
    fun showLoginActivity() {
        try {
            Log.i(TAG, "showLoginActivity, evaluateJavascript", logstashData)

            urlFragment?.view?.visibility = View.VISIBLE

            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            urlFragment?.getWebView()?.evaluateJavascript("(async () => {await chayns.ready; window.setLoginVisible(true);})()", null)

            urlFragment?.getView()?.setBackgroundColor(Color.TRANSPARENT)
            urlFragment?.getWebView()?.setBackgroundColor(Color.TRANSPARENT)

            loginDialogShown = true

            StartLoginActivity.instance?.hideSmallWaitCursor()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the web view to decide on a reload itself through checkReload; failures are only
     * printed.
     */
    fun reloadWebview() {
        try {
            urlFragment?.getWebView()?.checkReload()

            Log.i(TAG, "reloadWebview", logstashData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onDestroy() {

        Log.i(TAG, "onDestroy TobitLoginActivity", logstashData)
        // A duplicate instance returns early because instance, the web view and
        // loginActivityStarted belong to the running instance.
        if (duplicateLaunch) {
            super.onDestroy()
            return
        }
        try {
            // A CANCEL is posted whenever a reconfirm dialog is destroyed, whether or not
            // sendConfirmLogin was called before.
            if (isReConfrirmDialog){
                EventBus.getInstance().post(OnConfirmLoginEvent("", TobitLoginCall.STATES.CANCEL))
            }
            EventBus.getInstance()!!.unregister(this)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

        // Clearing instance and loginActivityStarted is what lets a later launch pass the
        // duplicate guard in onCreate.
        instance = null
        urlFragment?.getWebView()?.destroy()

        LoginManager.getInstance().loginActivityStarted = false
        LoginManager.getInstance().amazonRequestContext = null
        super.onDestroy()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results whose request code equals GOOGLE_RESULTCODE are handled; since the value is
        // a mutable static, whoever starts the sign-in must use the same value.
        if (requestCode == GOOGLE_RESULTCODE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)

        }
    }

    /**
     * The branches run in a fixed order. An open web dialog receives OnBackPressedEvent; otherwise
     * a reconfirm finishes; otherwise a live StartLoginActivity resets the login; with none of
     * these, a double tap exits. Example: a first tap shows the toast and sets the flag, and a
     * second tap within 1000 ms moves the task to the back.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true)  {
        override fun handleOnBackPressed() {
            if (WebDialogWrapper.instance != null && WebDialogWrapper.instance!!.isWebDialogShown) {
                EventBus.getInstance().post(OnBackPressedEvent())
            } else {

                if (isReConfrirmDialog){
                    this@TobitLoginActivity.finish()
                    return
                }

                StartLoginActivity.instance?.let {
                    it.resetLogin()
                } ?: run {
                    if (doubleBackToExitPressedOnce) {
                        moveTaskToBack(true)
                        return
                    }
                    this@TobitLoginActivity.doubleBackToExitPressedOnce = true

                    // The coroutine is tied to lifecycleScope, so it is cancelled if the activity
                    // is destroyed before the one-second delay ends.
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@TobitLoginActivity, TextStrings.General.tapTwiceToExit, Toast.LENGTH_SHORT).show()
                            delay(1000)
                            doubleBackToExitPressedOnce = false
                        }
                    }
                }
            }
        }
    }

    /**
     * On success, a missing account or a missing idToken returns silently with no login call. On
     * failure, a Canceled or Error response is sent to login, then logout runs and the wait cursor
     * is hidden.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {

        try {

            // getResult throws ApiException when the task failed, which sends control to the catch
            // block.
            val account = completedTask.getResult(ApiException::class.java) ?: return
            val accessToken: String = account.idToken ?: return

            val loginResponse = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, accessToken)

            loginResponse.loginState = AuthProvidersLoginCall.LoginStates.Successful.value

            LoginManager.getInstance().login(loginResponse)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            val loginResponse = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, null)
            loginResponse.error = e.message

            // 12501: sign-in was cancelled
            if (e.statusCode == 12501) {
                loginResponse.loginState = AuthProvidersLoginCall.LoginStates.Canceled.value
            } else {
                loginResponse.loginState = AuthProvidersLoginCall.LoginStates.Error.value
            }

            LoginManager.getInstance().login(loginResponse)

            // Logout follows the failed login report for both the cancel case and the error case.
            LoginManager.getInstance().logout(false, "API Exception for Google SignIn")
            StartLoginActivity.instance?.hideSmallWaitCursor()
            Log.v(TAG, "handleSignInResult:check Google Client ID", LogData().add("ex", e))
        }

    }


    /**
     * The provider's access code goes into authorizationCode with a fixed redirect URI and no
     * token; the canceled flag alone chooses the Canceled or Successful state.
     */
    @Subscribe
    fun onInstagramLoginDone(_event: OnInstaLoggedInEvent) {
        val loginResponse = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Instagram, null)
        loginResponse.authorizationCode = _event.accessCode
        loginResponse.redirectURI = "https://login.platform.example/redirect/v3/index.html"

        loginResponse.loginState = if (_event.canceled) {
            AuthProvidersLoginCall.LoginStates.Canceled.value
        } else {
            AuthProvidersLoginCall.LoginStates.Successful.value
        }
        LoginManager.getInstance().login(loginResponse)
    }

    @Subscribe
    fun onAppleLoginDone(_event: OnAppleLoggedInEvent) {
        val loginResponse = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Apple, null)
        loginResponse.authorizationCode = _event.accessCode
        loginResponse.redirectURI = "https://auth.example/v2/redirect/apple"
        loginResponse.loginState = if (_event.canceled) {
            AuthProvidersLoginCall.LoginStates.Canceled.value
        } else {
            AuthProvidersLoginCall.LoginStates.Successful.value
        }
        LoginManager.getInstance().login(loginResponse)
    }

    @Subscribe
    fun onTwitterLoginDone(_event: OnTwitterLoggedInEvent) {
        // Unlike the other two event handlers, this one passes the OAuth token as the token and
        // the verifier as authorizationCode.
        val loginResponse = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Twitter, _event.oauthToken)
        loginResponse.authorizationCode = _event.oauthVerifier
        loginResponse.redirectURI = "https://login.platform.example/redirect/v3/index.html"
        loginResponse.loginState = if (_event.canceled) {
            AuthProvidersLoginCall.LoginStates.Canceled.value
        } else {
            AuthProvidersLoginCall.LoginStates.Successful.value
        }
        LoginManager.getInstance().login(loginResponse)
    }

    /**
     * Replaces the callback installed in onResume, so showLoginActivity no longer runs
     * automatically unless the new block calls it.
     */
    fun setWebviewLoadedCallback(block: ((webViewLoaded: Boolean) -> Unit)?) {
        urlFragment?.getWebView()?.setWebviewLoadedCallback(block)
    }

    fun isWebviewLoading(): Boolean {
        return (urlFragment?.getWebView()?.isWebViewLoading ?: false)
    }

    /**
     * True only when the view is not loading and either the error flag is set or the URL is
     * exactly about:blank; when there is no fragment or web view, every part is false, so it
     * returns false.
     */
    fun isWebviewUnableToLoad(): Boolean {
        return !this.isWebviewLoading() && (
                urlFragment?.getWebView()?.didWebViewLoadErrorOccur() ?: false
                        || this.urlFragment?.getWebView()?.url == "about:blank")
    }

    companion object {

        const val INTENT_EXTRA_LOGIN_TYPE_FACEBOOK = "INTENT_EXTRA_LOGIN_TYPE_FACEBOOK"
        const val INTENT_EXTRA_LOGIN_TYPE_TOBIT = "INTENT_EXTRA_LOGIN_TYPE_TOBIT"
        const val INTENT_EXTRA_PERMISSIONS = "INTENT_EXTRA_PERMISSIONS"
        const val INTENT_EXTRA_SHOW_DIALOG = "INTENT_EXTRA_SHOW_DIALOG"
        const val INTENT_EXTRA_RECONFIRM_DIALOG = "INTENT_EXTRA_RECONFIRM_DIALOG"

        /**
         * Set in onCreate after the duplicate guard and cleared in onDestroy; the private setter
         * keeps assignments inside this class.
         */
        var instance: TobitLoginActivity? = null
            private set

        /**
         * The property getter already compiles to getInstance, so this function gets a separate
         * JVM name.
         */
        @JvmName("getInstanceFun")
        fun getInstance() = instance


        val TAG: String = TobitLoginActivity::class.java.name
        @JvmField
        var GOOGLE_RESULTCODE = 9002
    }
}
