/*
 * Keeps one login session object per process and drives it from its callbacks. Session status
 * changes arrive in onLogin and are handled on the main looper: a login starts the renewal timer
 * and posts login events, and a forced logout runs postLogout. The renewal timer posts a forced
 * token renewal shortly before the web token expires, judged by now(), which follows the server's
 * clock while the system clock is off. Outside sign-ins keep a single pending callback that the
 * login(AuthLoginResponse) overload uses once. Most user getters read the decoded web token and
 * give null or 0 without a login.
 */
package com.Renrivo.android.slitte.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface
import com.Renrivo.android.sdk.login.tobit.models.AccountType
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccount
import com.Renrivo.android.sdk.login.tobit.models.LoginCallback
import com.Renrivo.android.sdk.login.tobit.models.SessionStatus
import com.Renrivo.android.sdk.login.tobit.models.SessionV2
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNetV2
import com.Renrivo.android.sdk.login.utils.JWTUtils
import com.Renrivo.android.sdk.login.utils.Parser
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.TobitLoginActivity
import com.Renrivo.android.slitte.events.OnLoggedInEvent
import com.Renrivo.android.slitte.events.OnPaypalLoggedInEvent
import com.Renrivo.android.slitte.manager.Google.GoogleData
import com.Renrivo.android.slitte.manager.Instagram.InstaActivity
import com.Renrivo.android.slitte.manager.Paypal.PaypalActivity
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.thread.RemoveCookiesThread
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.amazon.identity.auth.device.api.workflow.RequestContext
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.max

/**
 * The login state of the app: the session of the login SDK (its tokens and status are kept in the
 * preferences, so a login survives a restart), the renewal of its web token, the logout and the
 * logins through outside sign-in services, whose result goes to the web page that asked for it.
 */
class LoginManager private constructor(appContext: Context) : LoginInterface {

    /**
     * Set in init from the stored session; while it is null, every ?. call on it does nothing and
     * the getters report no login.
     */
    var tobitSession: SessionV2? = null
    /**
     * Set on a fresh login in onLogin and reset in postLogout.
     */
    var checkedToken = false
    var logData: LogData? = null
    /**
     * Cleared before each Google web sign-in, so no code from an earlier sign-in is left.
     */
    var oAuth2Code: String? = null
    var azureClientApp: IMultipleAccountPublicClientApplication? = null
    var amazonRequestContext: RequestContext? = null
    var loginActivityStarted = false
    /** Header value of the incognito mode: "1" while the incognito account is used. */
    var incognitoMode = "0"

    /**
     * Session callbacks, the renewal timer and the delivery of sign-in results all run through
     * this main-looper handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val httpClient by lazy { OkHttpClient() }
    /**
     * Fired by the timer; it forces a renewal regardless of expiry.
     */
    private val renewRunnable = Runnable { renewWebToken(true) }
    /**
     * Keeps startRenewLoop from rescheduling a running timer unless forced.
     */
    private var renewLoopRunning = false
    /** Added to the system time while the system clock is not validated against the server's. */
    private var clockOffset = 0L
    /**
     * The one pending outside sign-in; a new authProviderLogin replaces an unanswered one.
     */
    private var authProviderCallback: ((Any) -> Unit)? = null

    init {
        context = appContext
        val properties = Bundle().apply {
            putInt("locationId", appContext.resources.getInteger(R.integer.locationid))
            // The site id is the two string resources joined by a hyphen.
            putString("siteId", appContext.getString(R.string.site_id1) + "-" + appContext.getString(R.string.site_id2))
            val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            @Suppress("DEPRECATION")
            putString("appVersion", packageInfo.versionCode.toString())
            putString("appVersionName", packageInfo.versionName)
            putBoolean("requestRenewToken", false)
        }
        // Restores the stored session; this object receives its status callbacks.
        tobitSession = SessionV2.getActiveSession(appContext, this, properties)
        // Posted, so the event bus registration runs on the main thread after construction, even
        // when getInstance is first called on another thread.
        mainHandler.post { EventBus.getInstance().register(this) }
    }

    /**
     * Only the LOGGED_IN status counts; any other status, or no session, means logged out.
     */
    val isLoggedIn: Boolean
        get() = tobitSession?.sessionStatus == SessionStatus.LOGGED_IN

    /**
     * Named isLoggedInFun for Java, since the property getter already takes isLoggedIn; the other
     * Fun functions below avoid the same clash.
     */
    @JvmName("isLoggedInFun")
    fun isLoggedIn() = isLoggedIn

    /**
     * Null without a login, even if the session still holds a short token.
     */
    val webToken: String?
        get() = if (isLoggedIn) tobitSession?.shortToken else null

    @JvmName("getWebTokenFun")
    fun getWebToken() = webToken

    private val tokenData: WebTokenData?
        get() = if (isLoggedIn) tobitSession?.shortTokenData else null

    /** True when the logged-in user's web token is missing or its expiry has passed; never without a login. */
    val isWebTokenExpired: Boolean
        get() = tokenData?.let { Parser.parseISO8601(it.exp) <= now() } ?: isLoggedIn

    val currentToken: String?
        get() = webToken

    @JvmName("getCurrentTokenFun")
    fun getCurrentToken() = currentToken

    val personID: String?
        get() = tokenData?.personID

    @JvmName("getPersonIDFun")
    fun getPersonID() = personID

    val currentPersonId: String?
        get() = personID

    @JvmName("getCurrentPersonIdFun")
    fun getCurrentPersonId() = currentPersonId

    val currentFirstName: String?
        get() = tokenData?.firstName

    val currentLastName: String?
        get() = tokenData?.lastName

    /**
     * Joins the non-null names with a space: a first name alone gives just that name, and no names
     * give an empty string, which becomes null.
     */
    val currentName: String?
        get() = listOfNotNull(currentFirstName, currentLastName).joinToString(" ").ifEmpty { null }

    /**
     * 0 without a login.
     */
    val tobitUserID: Int
        get() = tokenData?.tobitUserID ?: 0

    val currentTobitUserId: Int
        get() = tobitUserID

    val mainAccount: GuardedAccount?
        get() = tokenData?.let { GuardedAccount(it.firstName, it.lastName, it.personID, null, it, AccountType.MAIN) }

    /**
     * Read from the session without checking the login status; empty only when there is no
     * session.
     */
    val guardedAccountList: List<GuardedAccount>
        get() = tobitSession?.guardedAccounts ?: emptyList()

    val isFBLoggedIn: Boolean
        get() = isLoggedIn && tobitSession?.loginType == LoginTypes.Facebook

    @JvmName("isFBLoggedInFun")
    fun isFBLoggedIn() = isFBLoggedIn

    val FBAccessToken: String?
        get() = if (isFBLoggedIn) tobitSession?.accessToken else null

    /** The Facebook user, known only while the Facebook SDK runs. */
    val FBID: String?
        get() = if (isFBLoggedIn && FacebookSDKManager.isInitialized()) com.facebook.AccessToken.getCurrentAccessToken()?.userId else null

    val facebookProfilePicture: String?
        get() = FBID?.let { "https://graph.facebook.com/$it/picture?type=large" }

    /**
     * The clock that every expiry check uses: system time plus clockOffset, which stays 0 while
     * the system clock is validated.
     */
    private fun now() = System.currentTimeMillis() + clockOffset

    /**
     * Decodes the JWT and reads its JSON into WebTokenData; null gives null, and a decoded part
     * that is not JSON makes JSONObject throw JSONException.
     */
    fun deserializeToken(token: String?): WebTokenData? =
        token?.let { WebTokenData(JSONObject(JWTUtils.decoded(it))) }

    /**
     * Opens the session with a token from the login page: a user token directly, any other one as
     * the long-lived token the user tokens are requested with.
     */
    fun openTobitSession(token: String) {
        // Nothing happens without a session.
        val session = tobitSession ?: return
        if (session.getTokenType(token) == TobitLoginNetV2.TokenTypes.USER_TOKEN.value) {
            session.openShortSession(token)
        } else {
            session.openSession(LoginTypes.Tobit, token)
        }
    }

    fun openTobitSession(type: LoginTypes, longToken: String) {
        tobitSession?.openSession(type, longToken)
    }

    /**
     * The activity is not used.
     */
    fun openTobitSession(@Suppress("UNUSED_PARAMETER") activity: Activity?, token: String, alias: String, password: String) {
        tobitSession?.openSession(token, alias, password)
    }

    /**
     * Opens the login page. Facebook permissions go along for the page's Facebook login.
     */
    @JvmOverloads
    fun login(activity: Activity?, showDialog: Boolean, type: LoginTypes = LoginTypes.Tobit, permissions: ArrayList<String>? = null) {
        activity ?: return
        // Every type but Facebook sets the other login-type extra, so exactly one of the two flags
        // is sent; the permission list may be null.
        val intent = Intent(activity, TobitLoginActivity::class.java)
            .putExtra(TobitLoginActivity.INTENT_EXTRA_SHOW_DIALOG, showDialog)
            .putExtra(if (type == LoginTypes.Facebook) TobitLoginActivity.INTENT_EXTRA_LOGIN_TYPE_FACEBOOK else TobitLoginActivity.INTENT_EXTRA_LOGIN_TYPE_TOBIT, true)
            .putStringArrayListExtra(TobitLoginActivity.INTENT_EXTRA_PERMISSIONS, permissions)
        activity.startActivity(intent)
    }

    /** An ID token from the Google web sign-in. */
    fun login(idToken: String) {
        // Counts as a successful Google result and reaches a page only if authProviderLogin left a
        // pending callback.
        login(AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, idToken).apply {
            loginState = AuthProvidersLoginCall.LoginStates.Successful.value
        })
    }

    /** Hands the result of a sign-in service to the page that started it (once). */
    fun login(response: AuthLoginResponse) {
        val callback = authProviderCallback ?: return
        // Cleared before posting, so a second result for the same request is dropped.
        authProviderCallback = null
        // The callback always runs on the main thread.
        mainHandler.post { callback(response) }
    }

    /**
     * Signs in with an outside service; the result reaches [callback] through [login]. Services
     * this app has no sign-in for answer with an error.
     */
    fun authProviderLogin(activity: Activity?, forceWeb: Boolean, provider: AuthProvidersLoginCall.AuthProvider, callback: (Any) -> Unit) {
        // Stored before any check, so even the missing-activity error reaches the caller through
        // login.
        authProviderCallback = callback
        if (activity == null) return authProviderError(provider, "No activity")
        Log.i(TAG, "authProviderLogin", LogData().add("provider", provider.name).add("forceWeb", forceWeb))
        when (provider) {
            // With forceWeb, the OAuth2 page loads in a dialog's WebView with JavaScript on.
            // Otherwise the native Google sign-in asks for an ID token for the same web client id.
            AuthProvidersLoginCall.AuthProvider.Google -> if (forceWeb) {
                oAuth2Code = null
                val dialog = Dialog(activity)
                dialog.setContentView(R.layout.google_auth_dialog)
                val webView = dialog.findViewById<WebView>(R.id.google_auth_webview)
                webView.settings.javaScriptEnabled = true
                webView.webViewClient = GoogleLoginWebViewClient(dialog, this)
                webView.loadUrl(GoogleData.getAuthUrl())
                dialog.show()
            } else {
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(R.string.client_id_google_web)).requestEmail().build()
                // The native result returns to the activity's onActivityResult with
                // GOOGLE_RESULTCODE as the request code.
                activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, TobitLoginActivity.GOOGLE_RESULTCODE)
            }
            // The client is created asynchronously. The token is requested only after the listener
            // reports success; otherwise the caller gets an error.
            AuthProvidersLoginCall.AuthProvider.Azure ->
                PublicClientApplication.createMultipleAccountPublicClientApplication(activity, R.raw.msauth_config_release,
                    AzureClientCreatedListener(this) { created ->
                        if (created) acquireAzureToken(activity) else authProviderError(provider, "Azure client not created")
                    })
            AuthProvidersLoginCall.AuthProvider.Instagram -> activity.startActivity(
                Intent(activity, InstaActivity::class.java).putExtra(InstaActivity.INSTA_URL_EXTERN,
                    "https://api.instagram.com/oauth/authorize?client_id=$INSTAGRAM_CLIENT_ID&redirect_uri=${Uri.encode(REDIRECT_URI)}&scope=user_profile&response_type=code"))
            // PayPal's answer arrives as OnPaypalLoggedInEvent and is handled in
            // onPaypalLoginDone.
            AuthProvidersLoginCall.AuthProvider.PayPal -> activity.startActivity(
                Intent(activity, PaypalActivity::class.java).putExtra(PaypalActivity.PAYPAL_URL_EXTERN,
                    "https://www.paypal.com/connect?flowEntry=static&client_id=$PAYPAL_CLIENT_ID&scope=openid&redirect_uri=${Uri.encode(REDIRECT_URI)}"))
            else -> authProviderError(provider, "Sign-in with ${provider.name} is not available")
        }
    }

    /**
     * Errors take the same path as results: a response with no token, the message and the state
     * Error.
     */
    private fun authProviderError(provider: AuthProvidersLoginCall.AuthProvider, error: String) {
        login(AuthLoginResponse(provider, null).apply {
            this.error = error
            loginState = AuthProvidersLoginCall.LoginStates.Error.value
        })
    }

    private fun acquireAzureToken(activity: Activity) {
        // Asks interactively, from the activity, for the User.Read scope; success passes on the
        // access token as a Successful Azure result.
        azureClientApp?.acquireToken(AcquireTokenParameters.Builder().startAuthorizationFromActivity(activity)
            .withScopes(listOf("User.Read")).withCallback(object : AuthenticationCallback {
                override fun onSuccess(result: IAuthenticationResult) {
                    login(AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Azure, result.accessToken).apply {
                        loginState = AuthProvidersLoginCall.LoginStates.Successful.value
                    })
                }

                override fun onError(exception: MsalException) =
                    authProviderError(AuthProvidersLoginCall.AuthProvider.Azure, exception.message ?: "Azure sign-in failed")

                // A cancel answers with the state Canceled and no token.
                override fun onCancel() {
                    login(AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Azure, null).apply {
                        loginState = AuthProvidersLoginCall.LoginStates.Canceled.value
                    })
                }
            }).build())
    }

    @Subscribe
    fun onPaypalLoginDone(event: OnPaypalLoggedInEvent) {
        login(AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.PayPal, null).apply {
            authorizationCode = event.accessCode
            redirectURI = REDIRECT_URI
            // A canceled event gives the state Canceled with its null code; otherwise the state is
            // Successful, carrying the authorization code and REDIRECT_URI.
            loginState = if (event.canceled) AuthProvidersLoginCall.LoginStates.Canceled.value else AuthProvidersLoginCall.LoginStates.Successful.value
        })
    }

    /**
     * A token handed over by a link: it opens the session like a token from the login page.
     */
    fun handelAuthProviderToken(data: Uri?) {
        // Without the accessToken query parameter nothing happens.
        val accessToken = data?.getQueryParameter("accessToken") ?: return
        // Opened as a long token with the login type None.
        openTobitSession(LoginTypes.None, accessToken)
    }

    /**
     * Used by requestPermissions: a successful Facebook login reopens the session with the new
     * Facebook token and the session's location id; cancel and error are only logged.
     */
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            tobitSession?.openSession(LoginTypes.Facebook, result.accessToken.token, tobitSession!!.locationID, null)
        }

        override fun onCancel() {
            Log.i(TAG, "Facebook login canceled")
        }

        override fun onError(error: FacebookException) {
            Log.w(TAG, error, "Facebook login failed")
        }
    }

    /** Opens the session with the Facebook login the device already has (Facebook SDK only). */
    fun silentFacebookConnect(activity: Activity?, callbackManager: CallbackManager?, permissions: ArrayList<String>?, callback: LoginCallback<Boolean>?) {
        val token = if (FacebookSDKManager.isInitialized()) com.facebook.AccessToken.getCurrentAccessToken() else null
        // No SDK, no token or an expired one answers false without touching the session.
        if (token == null || token.isExpired) {
            callback?.callback(false)
            return
        }
        // Otherwise the callback goes to openSession together with the token.
        tobitSession?.openSession(LoginTypes.Facebook, token.token, tobitSession!!.locationID, callback)
    }

    /** Asks Facebook for more permissions (Facebook SDK only). */
    fun requestPermissions(activity: Activity?, callbackManager: CallbackManager?, permissions: ArrayList<String>) {
        if (activity == null || callbackManager == null || !FacebookSDKManager.isInitialized()) return
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
    }

    private var accessTokenTracker: com.facebook.AccessTokenTracker? = null

    /** Follows the Facebook token (Facebook SDK only), so a renewed one goes to the session. */
    fun registerTracker() {
        // At most one tracker exists; another call does nothing until stopTracking.
        if (!FacebookSDKManager.isInitialized() || accessTokenTracker != null) return
        accessTokenTracker = object : com.facebook.AccessTokenTracker() {
            override fun onCurrentAccessTokenChanged(oldAccessToken: com.facebook.AccessToken?, currentAccessToken: com.facebook.AccessToken?) {
                // Only while this session is a Facebook login does a changed token go to the
                // session; a removed token (null) is ignored.
                if (isFBLoggedIn && currentAccessToken != null) {
                    tobitSession?.openSession(LoginTypes.Facebook, currentAccessToken.token, tobitSession!!.locationID, null)
                }
            }
        }
    }

    fun stopTracking() {
        accessTokenTracker?.stopTracking()
        accessTokenTracker = null
    }

    /**
     * Logs out: the tokens are invalidated at the server and the session ends; with [onlyFB] only
     * the Facebook login ends.
     */
    fun logout(onlyFB: Boolean, sourceId: String?) {
        Log.i(TAG, "logout", LogData().add("onlyFB", onlyFB).add("source", sourceId).add("personId", personID))
        // Both tokens are read before the background work starts; with onlyFB both stay null and
        // the language step is skipped.
        val longToken = if (onlyFB) null else tobitSession?.longToken
        val shortToken = if (onlyFB) null else tobitSession?.shortToken
        // The server calls run on the IO dispatcher, and the caller does not wait for them.
        CoroutineScope(Dispatchers.IO).launch {
            invalidateChaynsTokens(onlyFB, longToken, shortToken)
            if (!onlyFB) logoutUserLanguage()
        }
    }

    /** After the session ended: no renewal, no web cookies of the old login, fresh data. */
    fun postLogout() {
        mainHandler.post {
            // Skipped if a login happened before the post ran.
            if (isLoggedIn) return@post
            checkedToken = false
            // Forced, so the clock offset returns to 0 as well.
            stopRenewLoop(true)
            RemoveCookiesThread(null).start()
            context?.startServiceIntent(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs))
            requestUserData()
        }
    }

    override fun onLogin(newStatus: SessionStatus, oldStatus: SessionStatus, message: String?) {
        Log.i(TAG, "onLogin", LogData().add("newStatus", newStatus.name).add("oldStatus", oldStatus.name).add("message", message))
        mainHandler.post {
            // A change from LOGGED_IN to LOGGED_IN reschedules the timer for the current token's
            // expiry and posts ALREADY_LOGGED_IN.
            if (newStatus == SessionStatus.LOGGED_IN && oldStatus == SessionStatus.LOGGED_IN) {
                startRenewLoop(true)
                EventBus.getInstance().post(OnLoggedInEvent(TobitLoginCall.STATES.ALREADY_LOGGED_IN))
            } else if (newStatus == SessionStatus.LOGGED_IN) {
                checkedToken = true
                startRenewLoop(true)
                // The login activity is closed unless it is showing its re-confirm dialog.
                TobitLoginActivity.instance?.takeIf { !it.isReConfrirmDialog }?.finish()
                EventBus.getInstance().post(OnLoggedInEvent(TobitLoginCall.STATES.SUCCESS))
                EventBus.getInstance().post(OnLoginDoneEvent(true))
                context?.startServiceIntent(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs))
                requestUserData()
            } else if (oldStatus == SessionStatus.LOGGED_IN && newStatus == SessionStatus.FORCE_LOGOUT) {
                postLogout()
            } else if (oldStatus != SessionStatus.LOGGED_IN) {
                EventBus.getInstance().post(OnLoginDoneEvent(false))
            }
        }
    }

    override fun onDeviceTokenLogin(newStatus: SessionStatus, oldStatus: SessionStatus, message: String?) {
        Log.i(TAG, "onDeviceTokenLogin", LogData().add("newStatus", newStatus.name).add("message", message))
    }

    /**
     * The server's clock: the system clock counts as validated while it differs by at most
     * [MAX_CLOCK_DIFFERENCE]; otherwise token expiry is judged by the server's time.
     */
    override fun onServerDate(serverDate: Long) {
        // Example: a server 7 minutes ahead gives 420000 ms, above the 300000 ms limit, so
        // clockOffset becomes 420000 and the preference false; 2 minutes ahead gives an offset of
        // 0 and true.
        val difference = serverDate - System.currentTimeMillis()
        val validated = abs(difference) <= MAX_CLOCK_DIFFERENCE
        clockOffset = if (validated) 0 else difference
        Preferences.setPreference(context, isSystemTimeValidatedPreference(), validated)
    }

    /** Asks the server whether the web token is still valid; an expired one is renewed at once. */
    @JvmOverloads
    fun checkTokenRenew(checkAgain: Boolean = false) {
        // No login, no check.
        val token = webToken ?: return
        // An expired token is renewed at once, without asking the server.
        if (isWebTokenExpired) return renewWebToken(true)
        logData = LogData().add("checkAgain", checkAgain)
        // The answer goes to TokenRenewCallback together with checkAgain and this manager.
        httpClient.newCall(Request.Builder().url(ServerURL.rest(VALIDATE_URL)).header("Authorization", "Bearer $token").get().build())
            .enqueue(TokenRenewCallback(checkAgain, this))
    }

    fun renewWebToken(force: Boolean) {
        // Asks the session for a new token when forced or when the current one has expired.
        if (force || isWebTokenExpired) tobitSession?.forceRenewToken()
    }

    /**
     * Same as renewWebToken.
     */
    fun renewTobitAccessToken(force: Boolean) = renewWebToken(force)

    /**
     * Renews the web token [RENEW_BEFORE_EXPIRY] before it expires, at the earliest after
     * [MIN_RENEW_DELAY] (so a failing renewal is not retried at once); [force] plans it anew.
     */
    @JvmOverloads
    fun startRenewLoop(force: Boolean = false) {
        // Without a login nothing is planned; a running timer is kept unless forced.
        if (!isLoggedIn || (renewLoopRunning && !force)) return
        // Removes the earlier post, so only one renewal is pending.
        mainHandler.removeCallbacks(renewRunnable)
        val expiry = Parser.parseISO8601(tokenData?.exp)
        // Example: an expiry in 30 minutes gives 30 - 5 = 25 minutes; an expiry in 3 minutes gives
        // -2 minutes, raised to 1 minute.
        mainHandler.postDelayed(renewRunnable, max(MIN_RENEW_DELAY, expiry - RENEW_BEFORE_EXPIRY - now()))
        renewLoopRunning = true
    }

    /** [force] also stops following the server's clock. */
    @JvmOverloads
    fun stopRenewLoop(force: Boolean = false) {
        mainHandler.removeCallbacks(renewRunnable)
        renewLoopRunning = false
        if (force) clockOffset = 0
    }

    /** Plans the renewal by the server's clock (the system clock is not validated). */
    fun startServerTimeLoop(serverTime: Long) {
        // Unlike in onServerDate, the offset is applied however small it is.
        clockOffset = serverTime - System.currentTimeMillis()
        startRenewLoop(true)
    }

    /** Requests new tokens for the guarded accounts whose token has expired. */
    fun checkCurrentGuardedToken() {
        val token = webToken ?: return
        // Compared with now(), so the server's clock applies here too. Each expired account gets
        // its own request, answered in GuardedPersonTokenCallback.
        guardedAccountList.filter { Parser.parseISO8601(it.webTokenData?.exp) <= now() }.forEach {
            httpClient.newCall(Request.Builder().url(ServerURL.rest(GUARDED_TOKEN_URL + it.personId))
                .header("Authorization", "Bearer $token").get().build())
                .enqueue(GuardedPersonTokenCallback(null, this, it.personId))
        }
    }

    /** The badges (suffixes) of the tapps, among them the smart client's. */
    fun updateSmartClientBadges() {
        context?.startServiceIntent(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes))
    }

    companion object {
        val TAG: String = LoginManager::class.java.simpleName
        private const val VALIDATE_URL = "https://auth.service.example/v2/token/validate"
        private const val GUARDED_TOKEN_URL = "https://auth.service.example/v2/token/guarded/"
        private const val REDIRECT_URI = "https://login.platform.example/redirect/v3/index.html"
        private const val INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID"
        private const val PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID"
        /**
         * 5 minutes.
         */
        private const val RENEW_BEFORE_EXPIRY = 5 * 60 * 1000L
        private const val MIN_RENEW_DELAY = 60 * 1000L
        /**
         * 5 minutes in either direction.
         */
        private const val MAX_CLOCK_DIFFERENCE = 5 * 60 * 1000L

        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
            private set
        private var INSTANCE: LoginManager? = null

        /**
         * Synchronized, so concurrent first calls create a single instance, built with the
         * application context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LoginManager =
            INSTANCE ?: LoginManager(context.applicationContext).also { INSTANCE = it }

        /**
         * Needs an earlier getInstance(context): with no instance and no context, context!! throws
         * NullPointerException.
         */
        @JvmStatic
        fun getInstance(): LoginManager = INSTANCE ?: getInstance(context!!)

        @get:JvmName("instance")
        val instance: LoginManager
            get() = getInstance()

        /** David servers by site id (the map SlitteApp keeps). */
        val serversMap: MutableMap<String, String>
            get() = com.Renrivo.android.slitte.SlitteApp.getServersMap() as MutableMap<String, String>

        /**
         * The boolean preference that onServerDate writes.
         */
        fun isSystemTimeValidatedPreference() = "PREF_IS_SYSTEM_TIME_VALIDATED"
    }
}
