package com.Renrivo.android.slitte

import android.content.Intent
import android.hardware.SensorEventListener
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.webkit.CookieManager
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.Preferences.setPreference
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renrivo.loggerInterface.LogData
import java.util.Locale

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {
    private var accountsMenu: AccountsMenu? = null

    private var bottomTabs: ArrayList<Tab?>? = null
    private var isSlidingQRScannerRegistered: Boolean = false
    private var processIntentAsync: Boolean = false
    private var qrScannerTapps: ArrayList<Int> = arrayListOf()

    private fun setCookies() {
        try {
            val cookieManager: CookieManager = CookieManager.getInstance()
            // Each cookie for this URL is overwritten with an empty value and an expiry in the
            // past, which deletes it. The loop never sees a cookie that does not belong to this
            // URL.
            val cookieString: String? = cookieManager.getCookie("https://app-site.example")
            if (cookieString == null) {
                return
            }
            for (cookie in cookieString.split(";".toRegex())
                .toTypedArray()) {
                val cookies: Array<String> = cookie.split("=".toRegex())
                    .toTypedArray()

                // trim whitespace around the cookie name
                var start = 0
                // Trims characters up to and including space from both ends of the name. For
                // example, " sid=abc" gives key "sid". An empty entry gives end = -1, the loop
                // does not run and the key is "".
                var end = cookies[0].length - 1
                var startHit = false

                while (start <= end) {
                    val endOfString = if (startHit) end else start
                    val character = cookies[0][endOfString]

                    if (!startHit) {
                        if (character <= ' ') {
                            start++
                        } else {
                            startHit = true
                        }
                    } else {
                        if (character <= ' ') {
                            end--
                        } else {
                            break
                        }
                    }
                }

                val key: String = cookies[0].subSequence(start, end + 1).toString()
                val settedCookie: String =
                    String.format("%s=; Expires=Sun, 31 Dec 2000 23:59:59 GMT", key)
                cookieManager.setCookie("https://app-site.example", settedCookie)
            }
            // Writes the deletions to persistent storage so they still hold if the process dies.
            cookieManager.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            com.renrivo.javaLogger.Log.e(TAG, e, "cookies exception")
        }
    }

        /**
         * Is user is not already logged in we ensure that.
         */
    private fun ensureLogin() {
        val i: Intent = Intent(this, StartLoginActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            // Clears any reset-password params left from an earlier launch before this intent can
            // store new ones.
            setPreference(
                SlitteApp.Companion.appContext, "PREF_RESET_PASSWORD_PARAM",
                null
            )
            //restore params
            if (!TextUtils.isEmpty(getIntent()?.getAction())) {
                if (getIntent().getAction() == "INTENT_ACTION_CHAYNS_PROTOCOL") {
                    val uri: Uri? = getIntent().getData()
                    // The "restore" match ignores case and may appear anywhere in the URI,
                    // including the query.
                    if (uri != null && uri.toString().contains("restore", true)) {
                        setAuthorityPreference(uri)
                        checkQueryParams(uri)

                        val restoreIntent: Intent = Intent(Intent.ACTION_VIEW, uri)
                        restoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        restoreIntent.setPackage(SlitteApp.Companion.defaultBrowser)
                        // The restore link is handed to the default browser, and this task is
                        // removed 100 ms later. The early return skips the forced-login check.
                        startActivity(restoreIntent)
                        val handler: Handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(Runnable { this@SlitteActivity.finishAndRemoveTask() }, 100)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (SettingsManager.getINSTANCE(this).isForceLogin() && !LoginManager.getInstance()
                .isLoggedIn()
        ) {
            val i3 = Intent(this, ForceLoginActivity::class.java)
            startActivity(i3)
        }
    }

    private fun setAuthorityPreference(data: Uri) {
        val authority: String? = data.getAuthority()
        if (authority != null) {
            // Locale.ROOT keeps the lowercasing independent of the device locale. Exact hosts are
            // matched with ==, and subdomains through contains.
            val link: String = authority.lowercase(Locale.ROOT)
            if (link == "short-links.example") {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_CC_LINK_PARAM",
                    data.toString()
                )
            } else if (link == "town-trivia.example") {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_STADTQUIZ_LINK_PARAM",
                    data.toString()
                )
            } else if (link.contains(".town-trivia.example")) {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_STADTQUIZ_LINK_PARAM",
                    data.toString()
                )
            } else if (link.contains("world-trivia.example")) {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_STADTQUIZ_LINK_PARAM",
                    data.toString()
                )
            }
        }
    }

    private fun checkQueryParams(data: Uri) {
        // All three parameters are required. If any one is missing, nothing is stored and any
        // earlier value is kept.
        val code: String = data.getQueryParameter("code") ?: return
        val restore: String = data.getQueryParameter("restore") ?: return
        val email: String = data.getQueryParameter("email") ?: return

        // For example, code=1, restore=x and email=a@b give "&code=1&restore=x&email=a@b".
        val queryParams: String = String.format("&code=%s&restore=%s&email=%s", code, restore, email)

        setPreference(
            SlitteApp.Companion.appContext,
            "PREF_RESET_PASSWORD_PARAM",
            queryParams
        )
    }

    /**
     * Setup for bottomNavigationView
     */
    private fun setupBottomNavigationView() {
        bottomNavigationView.setElevation(3.0f)

        bottomNavigationView.setOnNavigationItemReselectedListener({ item ->
                com.renrivo.javaLogger.Log.v(
                    TAG,
                    "setOnNavigationItemReselectedListener",
                    LogData().add("onNavigationItemReselected", item.title)
                )
                val menu: Menu = bottomNavigationView.getMenu()
                val lastItem: MenuItem? = menu.findItem(TabManager.INSTANCE.currentTappId)

                var tab: Tab? = null

                if (item.titleCondensed != null) {
                    // titleCondensed carries a number as text. A non-numeric value makes toInt
                    // throw NumberFormatException.
                    val position: Int = item.titleCondensed.toString().toInt()

                    tab = getBottomTabById(position)
                }

                if (tab == null) {
                    return@setOnNavigationItemReselectedListener
                }

                // A reload only happens when the reselected item maps to a known tab and the
                // current tapp still has a menu item.
                if (lastItem != null) {
                    forceReloadTapp()
                }
            })

        bottomNavigationView.setOnNavigationItemSelectedListener(BottomNavigationView.OnNavigationItemSelectedListener { item ->
            val tmpItemPosition: Int = getMenuItemPosition(item)
            val menu: Menu = bottomNavigationView.getMenu()
            val lastItem: MenuItem? = menu.findItem(TabManager.INSTANCE.currentTappId)

            hideMoreTabsView()

            menu.setGroupCheckable(0, true, true)
            adjustBottomTabsPadding()

            var tab: Tab? = null
            var position: Int = 0

            if (item.titleCondensed != null) {
                position = item.titleCondensed.toString().toInt()

                // tmpItemPosition indexes bottomTabs by menu position, while position (from
                // titleCondensed) is used for URL params and the web dialog. An index out of range
                // leaves tab null and the selection is refused.
                if (tmpItemPosition < ((if (bottomTabs != null) bottomTabs!!.size else 0))
                    && tmpItemPosition > -1 && bottomTabs != null
                ) {
                    tab = bottomTabs!!.get(tmpItemPosition)
                }
            }

            // Item id 5 is never left checked. The check goes back to the previously current
            // tapp's item.
            if (item.getItemId() == 5) {
                item.setChecked(false)

                if (lastItem != null) {
                    lastItem.setChecked(true)
                }
                return@OnNavigationItemSelectedListener false
            }

            if (tab == null) {
                return@OnNavigationItemSelectedListener false
            }

            // The listener always returns false, so the checked state is set here by hand instead
            // of by BottomNavigationView.
            item.setChecked(true)

            var params: String? = SlitteApp.getTappURLParam(position)

            selectTappJavascript(tab.tappID, params)

            if (WebDialogWrapper.getInstance() != null
                && WebDialogWrapper.getInstance()!!.isWebDialogShown
            ) {
                // With a web dialog open, true is passed when the dialog belongs to the selected
                // position and false otherwise.
                if (WebDialogWrapper.getInstance() != null &&
                    WebDialogWrapper.getInstance()!!.getCurrentTappId() == position
                ) {
                    if (WebDialogWrapper.getInstance() != null) {
                        WebDialogWrapper.getInstance()!!.hideShowWebDialog(true)
                    }
                } else {
                    if (WebDialogWrapper.getInstance() != null) {
                        WebDialogWrapper.getInstance()!!.hideShowWebDialog(false)
                    }
                }
            }
            false
        })
    }

    /**
     * Register the SlidingQRCodeScanner. Show it if
     * [SlitteApp.isEnableSlidingQrScanner] is true
     */
    fun registerSlidingQRScanner() {
        // Runs at most once per activity instance. Later calls neither re-register nor record
        // another tapp id.
        if (isSlidingQRScannerRegistered) {
            return
        }

        isSlidingQRScannerRegistered = true

        if (SlitteApp.isEnableSlidingQrScanner == true) {
            showSlidingQRScanner()
        } else {
            hideSlidingQRScanner()
        }

        val id: Int = TabManager.INSTANCE.currentTappId
        // Keeps qrScannerTapps free of duplicates.
        if (!qrScannerTapps.contains(id)) {
            qrScannerTapps.add(id)
        }
    }

    private fun checkReloadTapp() {
        if (!getIntent().getBooleanExtra("INTENT_ACTION_RELOAD_TAPP", false)) {
            return
        }

        val selectedTabId: Int = TabManager.INSTANCE.currentTappId

        // Acts only when the intent asked for a reload and the current fragment is a
        // NewURLFragment. Otherwise nothing changes.
        if (navigationManager.currentFragment !is NewURLFragment) {
            return
        }

        val newSiteFragment: NewURLFragment? =
            navigationManager.currentFragment as NewURLFragment
        val webView: ChaynsWebView? = newSiteFragment?.webView ?: return

        // The page is reloaded first, then the WebView and its timers are resumed and the page is
        // told it has focus.
        webView!!.reload()

        webView.onResume()
        webView.resumeTimers()

        webView.chaynsWebView.tappVisibilityChanged("onFocus")
        setSelectedTabItem(selectedTabId)
    }

    private fun initLocationApp() {
        ColorManager.getINSTANCE().getMode()

        val bundle: Bundle = Bundle()

        val siteId1: String = SlitteApp.Companion.appContext?.getResources()?.getString(R.string.site_id1) ?: ""
        val siteId2: String? = SlitteApp.Companion.appContext?.getResources()?.getString(R.string.site_id2)

        // For example, site_id1 "12" and site_id2 "345" give "12-345" and the URL ".../12-345". A
        // missing site_id2 gives "12-".
        val locId: String = String.format(
            "%s-%s", siteId1,
            siteId2 ?: ""
        )

        if (bottomTappsPref != null && bottomTappsPref!!.size > 0) {
            setBottomNavigationItems(bottomTappsPref!!, selectedTappPref, tappsStylePref)
        }

        bundle.putString("INTENT_EXTRA_TITLE", null)
        bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true)
        bundle.putBoolean("INTENT_LOGIN", true)
        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false)
        bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true)
        bundle.putString("INTENT_SITEID", locId)
        bundle.putString("INTENT_EXTRA_URL_EXTERN", "https://app-site.example/$locId")

        createChaynsSiteView(bundle)
    }

    /**
     * handles the ON_RESUME action were called
     *
     * @param intent
     * @param action
     */
    fun handleOnResumeAction(intent: Intent?, action: String?) {
        // An intent or action that is null is ignored entirely, including the login and
        // account-switch handling.
        if (intent == null || action == null) {
            return
        }

        val data: Uri? = intent.getData()
        val authority: String? = data?.getAuthority()

        if (authority != null &&
            (authority.equals("login", ignoreCase = true) ||
                    authority.equals("enforcelogin", ignoreCase = true))
        ) {
            if (TobitLoginActivity.Companion.getInstance() != null) {
                // While a reconfirm dialog is showing, a login link either confirms with its
                // accessToken or closes the login activity. The return skips action dispatch.
                if (TobitLoginActivity.Companion.getInstance()!!.isReConfrirmDialog) {
                    val data: Uri? = intent.getData()
                    var accessToken: String? = null
                    if (data != null) {
                        accessToken = data.getQueryParameter("accessToken")
                    }
                    if (accessToken != null) {
                        sendConfirmLogin(accessToken)
                    } else {
                        if (TobitLoginActivity.Companion.getInstance() != null) {
                            TobitLoginActivity.Companion.getInstance()!!.finish()
                        }
                    }
                    return
                }
            }
        }

        // Every other resume closes any open login activity.
        if (TobitLoginActivity.Companion.getInstance() != null) {
            TobitLoginActivity.Companion.getInstance()!!.finish()
        }

        val id: String? = LoginManager.getInstance().getPersonID()
        // A person id that differs from the current one counts as an account switch. The menu goes
        // back to the main account before the reload.
        if (id != null && id != LoginManager.getInstance()
                .getCurrentPersonId()
        ) {
            if (accountsMenu != null) {
                accountsMenu!!.setToMainAccountPosition()
            }

            reloadOnSwitchedAccount()
        }

        when (action) {
            NfcAdapter.ACTION_TECH_DISCOVERED -> handleNfcDiscovered(intent)
            NfcAdapter.ACTION_TAG_DISCOVERED -> handleNfcDiscovered(intent)
            Intent.ACTION_SEND -> {
                shareExtensionManager!!.handleShareIntent(intent)
                // Clears the stored intent so later getIntent() reads in this activity do not see
                // the share again.
                setIntent(null)
            }

            "INTENT_ACTION_CHAYNS_PROTOCOL" -> handleChaynsProtocol(intent)
            "INTENT_ACTION_DYNAMIC_LINK_PROTOCOL" -> handleDynamicLinkProtocol(intent)
            Intent.ACTION_SEND_MULTIPLE -> {
                shareExtensionManager!!.handleShareIntent(intent)
                setIntent(null)
            }

            "INTENT_ACTION_OPEN_EMAIL" -> handleOpenEmail(intent)
            "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION" -> {
                handleSplashIntentNotification(intent)
                shareExtensionManager!!.removeLastSavedAttachments()
            }

            // NDEF tags return straight after handling, while the other NFC actions fall through
            // to the final return.
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                handleNfcDiscovered(intent)
                return
            }
        }
        return
    }

    private fun handleChaynsProtocol(intent: Intent) {
        val data: Uri = intent.getData() ?: return
        val authority: String? = data.getAuthority()
        if (authority == null) {
            return
        }

        val link: String = authority.lowercase(Locale.ROOT)
        // Every branch animates the main layout first when processIntentAsync is set.
        when (link) {
            "selecttapp" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleSelectTappIntent(data)
            }

            "selectlocation" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleSelectLocationIntent(intent, data)
            }

            "login" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleLoginIntent(data)
            }

            "enforcelogin" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                LoginManager.getInstance().handelAuthProviderToken(data)
                setIntent(null)
            }

            "short-links.example" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleSelectCCIntent(data)
                setIntent(null)
            }

            "portal-site.example" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleChaynsDeRedirectIntent(data)
                setIntent(null)
            }

            "world-trivia.example", "town-trivia.example" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleQuizIntent(data)
                setIntent(null)
            }

            else -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                setIntent(null)
            }
        }

        // Subdomains of the quiz host reach the else branch above and are handled here. The bare
        // host does not contain the leading dot, so it is not handled twice.
        if (authority.lowercase(Locale.ROOT).contains(".town-trivia.example")) {
            handleQuizIntent(data)
            setIntent(null)
        }

        val resetPassword: String? = Preferences.getPreference(
            SlitteApp.Companion.appContext,
            "PREF_RESET_PASSWORD_PARAM", null
        )
        // The reset-password params are used only once. They are cleared before the tapp event is
        // sent, so a later protocol intent does not open it again.
        if (resetPassword != null) {
            setPreference(
                SlitteApp.Companion.appContext,
                "PREF_RESET_PASSWORD_PARAM", null
            )
            val onSelectTapEvent: OnSelectTapEvent =
                OnSelectTapEvent(552789, "?accordion=accessEMail", OnSelectTapEvent.TapEventType.TAPPID, false)
            onSelectTabEvent(onSelectTapEvent)
        }
    }

    companion object {
        private var instance: SlitteActivity? = null
        lateinit var TAG:String

        init {
            // TAG is assigned once, when the companion object is initialised, from the class's
            // simple name.
            TAG = SlitteActivity::class.java.simpleName
            instance = null
        }
    }
}
