/*
 * Handles the login-related calls that a chayns web view issues. initFactory maps call numbers to
 * the public methods here, and those methods hand the work to LoginManager, the hosting activity,
 * SettingsManager or MyChaynsPushManager. The asynchronous flows first register a result callback
 * on the web view under a ChaynsWebViewCallback key (LOGIN, RECONFIRMLOGIN or ACCESS_TOKEN_CHANGE)
 * and only then start the login action, so the result comes back through that web view callback.
 * Many methods act only when the web view's activity is of a specific type and otherwise do
 * nothing. The class keeps no state of its own beyond the web view.
 */
package com.Renrivo.android.slitte.web.call

import android.content.Intent
import android.text.TextUtils
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.extensions.getSourceId
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.TobitLoginActivity
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.data.model.AccessToken
import com.Renrivo.android.slitte.data.model.CurrentAccounts
import com.Renrivo.android.slitte.data.model.MyChaynsPushData
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import kotlin.reflect.KFunction

class ChaynsLoginFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    companion object {
        private val TAG = ChaynsLoginFactory::class.java.name
    }

    /**
     * Answers synchronously by passing a newly created CurrentAccounts to the callback.
     */
    fun getGuardedAccounts(callback: (Any) -> Unit) = callback(CurrentAccounts())

    fun switchAccount(personId: String, isIncognito: Boolean) {
        val activity = webView.getActivity()
        // Does nothing unless the web view is hosted by a SlitteActivity.
        if (activity is SlitteActivity) activity.switchAccount(personId, isIncognito)
    }

    fun registerDavidServerChange(callback: (Any) -> Unit) {
        webView.setCallback(ChaynsWebViewCallback.DAVID_SERVER_CHANGE, IValueCallback<Any?> { })
    }

    fun notifyAutoLoginResult(enabled: Boolean) {
        val activity = SlitteActivity.getInstance()
        // The site ID is null when no SlitteActivity instance exists, and the isEmpty check below
        // then returns early.
        val currentSiteId = activity?.currentSiteId

        if (TextUtils.isEmpty(currentSiteId)) {
            return
        }

        // Adds an enabled push entry for the current site only if none exists yet. A false value
        // changes nothing, so no entry is ever disabled or removed here.
        if (enabled && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(currentSiteId)) {
            val myChaynsPushContents = MyChaynsPushContents()
            myChaynsPushContents.setEnabled(true)
            myChaynsPushContents.setSiteId(currentSiteId)
            MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(MyChaynsPushData(myChaynsPushContents), null)
        }
    }

    fun handleTobitWebtokenLoginCall(tobitAccessToken: String, alias: String?, password: String?) {
        // In a reconfirm login activity, the token goes to SlitteActivity as a confirmation and no
        // session is opened.
        if ((webView.getActivity() as? TobitLoginActivity)?.isReConfrirmDialog == true) {
            SlitteActivity.getInstance()?.sendConfirmLogin(tobitAccessToken)
            return
        }

        // An existing Facebook login is ended first through logout, which tags its source with the
        // call 52 prefix.
        if (isFBLoggedIn()) {
            logout()
        }

        // The credential overload is used only when alias and password are both non-null. If
        // either one is missing, only the token is used.
        if (null != alias && null != password) {
            openTobitSession(tobitAccessToken, alias, password)
        } else {
            openTobitSession(tobitAccessToken)
        }
    }

    fun openTobitSession(tobitAccessToken: String, alias: String, password: String) {
        // Both openTobitSession overloads act only when the hosting activity is a
        // TobitLoginActivity and otherwise do nothing.
        if (webView.getActivity() is TobitLoginActivity) {
            LoginManager.getInstance().openTobitSession(webView.getActivity(), tobitAccessToken, alias, password)
        }
    }

    fun openTobitSession(tobitAccessToken: String) {
        if (webView.getActivity() is TobitLoginActivity) {
            LoginManager.getInstance().openTobitSession(tobitAccessToken)
        }
    }

    fun silentFacebookConnect() {
        if (webView.getActivity() != null && webView.getActivity() is TobitLoginActivity) {
            LoginManager.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), webView.getFBPermissions(), null)
        }
    }

    fun handleTobitLoginCall(urlParam: String, fbPermissions: ArrayList<String>?, confirmLogin: Boolean, callback: (Any) -> Unit) {
        // A confirm request skips the state checks below and reports through the RECONFIRMLOGIN
        // callback instead.
        if (confirmLogin) {
            openLoginDialog(callback)
            return
        }

        // There is no return here. If fbPermissions is non-empty, a branch below can still start a
        // Facebook login or a permission request, and it reports a second result through the same
        // callback.
        if (isLoggedIn()) {
            callback.invoke(TobitLoginCall.TobitLoginCallResponse(TobitLoginCall.STATES.ALREADY_LOGGED_IN))
        }

        // Null permissions count as size 0. Example: not logged in with null permissions gives a
        // plain login; ["email"] while not Facebook-logged-in gives facebookLogin; ["email"] while
        // Facebook-logged-in gives requestPermissions.
        if (!isLoggedIn() && (fbPermissions?.size ?: 0) == 0) {
            login(urlParam) { callback.invoke(it) }
        } else if (!isFBLoggedIn() && null != fbPermissions && fbPermissions.size > 0) {
            facebookLogin(urlParam, fbPermissions) { callback.invoke(it) }
        } else if (isFBLoggedIn() && null != fbPermissions && fbPermissions.size > 0) {
            requestPermissions(urlParam, fbPermissions) {
                // A refused permission request reports CANCEL. A granted one reports FACEBOOK or
                // TOBIT depending on the Facebook login state at the time of the answer.
                if (!it) {
                    callback.invoke(TobitLoginCall.TobitLoginCallResponse(TobitLoginCall.STATES.CANCEL))
                } else if (isFBLoggedIn()) {
                    callback.invoke(TobitLoginCall.TobitLoginCallResponse(TobitLoginCall.STATES.FACEBOOK))
                } else {
                    callback.invoke(TobitLoginCall.TobitLoginCallResponse(TobitLoginCall.STATES.TOBIT))
                }
            }
        }
    }

    private fun openLoginDialog(callback: (Any) -> Unit) {
        var activity = webView.getActivity() ?: return

        // The callback is registered before the instance check below, so an already open
        // TobitLoginActivity also reports its result to this caller.
        webView.setCallback(ChaynsWebViewCallback.RECONFIRMLOGIN, IValueCallback<Any> { callback(it) })

        // A new login activity is started only when none exists yet.
        if (TobitLoginActivity.getInstance() != null) return

        val loginIntent = Intent(activity, TobitLoginActivity::class.java)
        loginIntent.putExtra("INTENT_EXTRA_RECONFIRM_DIALOG", true)
        activity.startActivity(loginIntent)
    }

    fun renewTobitAccessToken() {
        LoginManager.getInstance().renewTobitAccessToken(true)
    }

    fun logoutUser() {
        // Logging is wrapped in try so that a failure while building or writing the log entry
        // cannot stop the logout below.
        try {
            val logstashData = LogstashData()
            val personId = LoginManager.getInstance().getPersonID()
            if (null != personId) {
                logstashData.setPersonId(personId)
            } else {
                logstashData.add("PersonId", null)
            }

            Log.i(TAG, "logoutUser", logstashData)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "logoutUser Log exception")
        }

        // The source prefix matches this method's call number, 56, in initFactory.
        val sourceId = webView.getSourceId("Call 56 - ")
        LoginManager.getInstance().logout(false, sourceId)
    }

    fun handleAccessTokenChangeCall(enabled: Boolean, callback: (Any?) -> Unit) {
        // true registers an access token listener that reports on every change, and false removes
        // it.
        if (enabled) {
            registerAccessTokenChange { callback.invoke(it) }
        } else {
            unregisterAccessTokenChange()
        }
    }

    fun openOPMTapp(@Suppress("UNUSED_PARAMETER") params: ArrayList<String>?) {
        // The params argument is ignored, and the event is the same on every call.
        EventBus.getInstance().post(OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false))
    }

    fun authProviderLogin(provider: AuthProvidersLoginCall.AuthProvider, callback: (Any) -> Unit, scopes: Array<String>?, forceWeb: Boolean) {
        // Returns silently if there is no activity or if the activity is not one of the three
        // supported types.
        if (webView.getActivity() == null || !(webView.getActivity() is TobitLoginActivity || webView.getActivity() is SlitteActivity || webView.getActivity() is WebActivity)) return

        // Adds the requested scopes, or else the location's default ones, to the web view's Facebook permissions
        webView.getFBPermissions()?.let { fbPermissions ->
            if (!scopes.isNullOrEmpty()) {
                fbPermissions.addAll(scopes.asList())
            } else {
                val settings = SettingsManager.getINSTANCE(webView.getActivity()).locationSettings
                if (null != settings && settings.getFbPermissions().size > 0) {
                    fbPermissions.addAll(settings.getFbPermissions())
                }
            }
        }

        // The login starts even when the web view returns no permission list to extend.
        LoginManager.getInstance().authProviderLogin(webView.getActivity(), forceWeb, provider, callback)
    }

    fun chaynsLocationBrowserLogin() {
        val activity = webView.getActivity()
        if (activity is SlitteActivity) activity.reLoginOnChaynsLocation()
    }

    private fun registerAccessTokenChange(callback: Callback<Any?>) {
        webView.setCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE, IValueCallback<Any?> {
            // Each change reports the current LoginManager token wrapped in AccessToken, or null
            // when there is no token.
            if (null != LoginManager.getInstance().getCurrentToken()) {
                callback.callback(AccessToken(LoginManager.getInstance().getCurrentToken()!!))
            } else {
                callback.callback(null)
            }
        })
    }

    private fun unregisterAccessTokenChange() {
        webView.removeCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE)
    }

    fun logout() {
        // Uses the same guarded logging as logoutUser, but the exception is not passed to Log.e
        // here.
        try {
            val logstashData = LogstashData()
            val personId = LoginManager.getInstance().getPersonID()
            if (null != personId) {
                logstashData.setPersonId(personId)
            } else {
                logstashData.add("PersonId", null)
            }

            Log.i(TAG, "logout", logstashData)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "logout Log exception")
        }

        // This is reached from handleTobitWebtokenLoginCall, call 52, which explains the prefix.
        // Unlike logoutUser, it passes true to LoginManager.logout.
        val sourceId = webView.getSourceId("Call 52 - ")
        LoginManager.getInstance().logout(true, sourceId)
    }

    private fun isLoggedIn() = LoginManager.getInstance().isLoggedIn()


    private fun isFBLoggedIn() = LoginManager.getInstance().isFBLoggedIn()


    private fun login(urlParam: String, callback: Callback<Any>) {
        // The URL parameters and the LOGIN callback are set before the login starts, so the result
        // can reach this caller.
        webView.setTobitLoginExtraParams(urlParam)
        webView.setCallback(ChaynsWebViewCallback.LOGIN, IValueCallback<Any> { callback.callback(it) })

        // When the location forces login, only the parameters and callback are registered, and no
        // login is started here.
        if (!SettingsManager.getINSTANCE(webView.getActivity()).isForceLogin) {
            LoginManager.getInstance().login(webView.getActivity(), false)
        }
    }

    private fun facebookLogin(urlParam: String, permissions: ArrayList<String>, callback: Callback<Any>) {
        webView.setTobitLoginExtraParams(urlParam)
        webView.setCallback(ChaynsWebViewCallback.LOGIN, IValueCallback<Any> { callback.callback(it) })
        // Starts a Facebook-type login with the requested permissions and reports through the same
        // LOGIN callback as a plain login.
        LoginManager.getInstance().login(webView.getActivity(), false, LoginTypes.Facebook, permissions)
    }

    private fun requestPermissions(urlParam: String, permissions: ArrayList<String>, callback: Callback<Boolean>) {
        webView.setTobitLoginExtraParams(urlParam)
        webView.setCallback(ChaynsWebViewCallback.LOGIN, IValueCallback<Boolean> { callback.callback(it) })
        // This uses the LOGIN key with a Boolean result, which handleTobitLoginCall reads as
        // permission granted or refused.
        LoginManager.getInstance().requestPermissions(webView.getActivity(), webView.getFacebookCallbackManager(), permissions)
    }

    /**
     * Maps each numeric call ID to the member function that handles it. The getSourceId prefixes
     * in logoutUser and logout use these same numbers.
     */
    override fun initFactory(): Map<Int, KFunction<*>> = mapOf(
        52 to this::handleTobitWebtokenLoginCall,
        53 to this::silentFacebookConnect,
        54 to this::handleTobitLoginCall,
        55 to this::renewTobitAccessToken,
        56 to this::logoutUser,
        66 to this::handleAccessTokenChangeCall,
        58 to this::openOPMTapp,
        160 to this::authProviderLogin,
        165 to this::chaynsLocationBrowserLogin,
        256 to this::notifyAutoLoginResult,
        270 to this::registerDavidServerChange,
        285 to this::getGuardedAccounts,
        286 to this::switchAccount
    )

}
