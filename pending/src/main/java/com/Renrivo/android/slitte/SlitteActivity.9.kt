package com.Renrivo.android.slitte

import android.content.Intent
import android.hardware.SensorEventListener
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.ImageView
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import java.net.URLEncoder
import java.util.Locale

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener,
    SensorEventListener, KeyboardHeightObserver {
    private var centerIcon: ImageView? = null
    private var processIntentAsync = false
    private var pushUrl: String? = null
    private var pushUrlParam: String? = null
    private var queryBuilder: String? = null
    private var pushTabId = 0
    private var externalUrl: String? = null
    private var chaynsSiteBundle: Bundle? = null
    var startedWithIntent: Boolean = false
    private var pageListenerTypes: ArrayList<Int>? = null
    private var pageChangeListenerCallback: Callback<PageChangeListenerCall.PageChangeListenerResponse>? =
        null
    private var pageChangeListenerResponse: PageChangeListenerCall.PageChangeListenerResponse? = null

    /**
     * Handle dynamic link Protocol.
     *
     * @param intent the intent with link protocol
     */
    private fun handleDynamicLinkProtocol(intent: Intent) {
        val data = intent.data ?: return

        val host = data.authority ?: ""

        if (host == "chayns.cc") {
            handleSelectCCIntent(data)

            setIntent(null)
            return
        }
        if (host == "wmw-quiz.de") {
            handleQuizIntent(data)

            setIntent(null)
            return
        }
        if (host == "stadtquiz.de") {
            handleQuizIntent(data)

            setIntent(null)
            return
        }
        if (host.lowercase(Locale.ROOT).contains(".stadtquiz.de")) {
            handleQuizIntent(data)

            setIntent(null)
            return
        }

        var path = data.path ?: return
        val array = arrayOf<String?>(
            "/selecttapp",
            "/selectlocation",
            "/login",
            "/enforcelogin",
            "/default"
        )

        var i = 0
        while (i < array.size && !path.lowercase(Locale.ROOT).startsWith(array[i]!!)) {
            i++
        }
        if (i >= array.size) {
            i = array.size - 1
        }

        when (array[i]) {
            "/enforcelogin" -> {
                LoginManager.getInstance()
                    .handelAuthProviderToken(data)

                setIntent(null)
            }

            "/selecttapp" -> handleSelectTappIntent(data)
            "/selectlocation" -> handleSelectLocationIntent(intent, data)
            "/login" -> handleLoginIntent(data)
            else -> {}
        }
    }

    /**
     * Handles NFC discovered.
     */
    private fun handleNfcDiscovered(intent: Intent) {
        UIHandler?.postDelayed({ onNFCReceivedFromService(OnNFCReceivedFromSystemIntentEvent(intent)) }, 200)
    }

    /**
     * Handle a splash intent.
     *
     * @param intent the intent
     */
    private fun handleSplashIntentNotification(intent: Intent) {
        WebDialogWrapper.getInstance()?.dismissAll(null, false)

        if (NativeDialog.isDialogOpen()) {
            NativeDialog.dismiss()
        }

        if (intent.hasExtra("emailBundle")) {
            handleOpenEmail(intent)

            animateMainLayout()
            return
        }

        val type = if (intent.hasExtra("type")) intent.getStringExtra("type") else null

        if (intent.hasExtra("id") && intent.hasExtra("type")) {
            if (type != null && type.contains("rss-")) {
                val tappName = type.replace("rss-", "") // Tapp Name => Tapp IntrnalName

                showHideChaynsSiteView(false)
                UIHandler?.postDelayed({
                    EventBus.getInstance()
                        .post(OnSelectTapEvent(tappName, null, OnSelectTapEvent.TapEventType.NAME))
                }, 200)

                animateMainLayout()
                setIntent(null)
                return
            }

            if (intent.hasExtra("chaynsSite")) {
                chaynsSiteBundle = intent.getBundleExtra("chaynsSite")
            }

            if (chaynsSiteBundle != null) {
                if (TabManager.getINSTANCE().currentTappId != SlitteApp.firstTappId) {
                    selectFirstTapp()
                }

                if (chaynsSiteBundle != null) {
                    chaynsSiteBundle!!.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
                }
                if (processIntentAsync) {
                    processIntentAsync = false
                }

                Handler(Looper.getMainLooper()).postDelayed({
                    createChaynsSiteView(chaynsSiteBundle)
                    chaynsSiteBundle = null
                    setIntent(null)
                }, 200)

                return
            }
        }

        var tappId = -1
        val lastSelectedTapp =
            intent.getIntExtra("PREF_LAST_SELECTED_TAPP", -1)
        if (intent.hasExtra("tappId")) {
            try {
                tappId = intent.getStringExtra("tappId")?.toInt() ?: -1
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            if (tappId >= 0 && tappId != lastSelectedTapp) {
                chaynsSiteBundle = if (intent.hasExtra("chaynsSite")) {
                    intent.getBundleExtra("chaynsSite")
                } else {
                    null
                }

                if (chaynsSiteBundle != null) {
                    if (TabManager.getINSTANCE().currentTappId != SlitteApp.firstTappId) {
                        selectFirstTapp()
                    }

                    if (chaynsSiteBundle != null) {
                        chaynsSiteBundle!!.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
                    }
                    if (processIntentAsync) {
                        processIntentAsync = false
                    }

                    if (tappId > 0) {
                        switchingToMainAccount()
                    }

                    Handler(Looper.getMainLooper()).postDelayed({
                        animateMainLayout()
                        createChaynsSiteView(chaynsSiteBundle)
                        chaynsSiteBundle = null
                        setIntent(null)
                    }, 200)

                    return
                } else {
                    animateMainLayout()
                }

                pushUrl = null
                pushUrlParam = null

                val pushAction = if (intent.hasExtra("INTENT_EXTRA_PUSH_ACTION"))
                    intent.getStringExtra("INTENT_EXTRA_PUSH_ACTION")
                else
                    null

                if (intent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
                    pushUrl = intent.getStringExtra("INTENT_EXTRA_URL_EXTERN")
                    pushTabId = tappId
                    if (pushUrl != null && pushUrl!!.contains("?")) {
                        pushUrlParam = pushUrl!!.substring(pushUrl!!.indexOf("?") + 1)
                    }
                }

                pageChangeListenerResponse =
                    PageChangeListenerCall.PageChangeListenerResponse(
                        PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.value,
                        "pushNotification",
                        PageChangeListenerCall.PageChangeCallbackObject(
                            null,
                            tappId,
                            pushUrlParam,
                            resources.getInteger(R.integer.locationid),
                            pushAction,
                            pushUrl,
                            null
                        )
                    )

                if (pageListenerTypes != null && pageListenerTypes!!.size > 0 && pageListenerTypes!!.contains(
                        PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.value
                    )
                ) {
                    if (pageChangeListenerResponse != null && pageChangeListenerCallback != null) {
                        pageChangeListenerCallback!!.callback(
                            pageChangeListenerResponse!!
                        )
                    }
                    pageChangeListenerResponse = null
                }

                setIntent(null)
            } else {
                animateMainLayout()

                setIntent(null)
            }
        } else if (intent.hasExtra("type")) {
            animateMainLayout()

            if ("ShowTapp".equals(type, ignoreCase = true)) {
                val tappName = intent.getStringExtra("tappname")

                if (tappName != null) {
                    val currentTappId = tappName.toIntOrNull() ?: -1

                    if (currentTappId != lastSelectedTapp) {
                        if (navigationManager.isShowLocation) {
                            showHideChaynsSiteView(false)
                        }

                        if (currentTappId > 0) {
                            UIHandler?.postDelayed({
                                EventBus.getInstance()
                                    .post(
                                        OnSelectTapEvent(
                                            currentTappId,
                                            null,
                                            OnSelectTapEvent.TapEventType.TAPPID,
                                            false
                                        )
                                    )
                            }, 200)
                        } else {
                            UIHandler?.postDelayed(
                                { EventBus.getInstance().post(OnSelectTapEvent(tappName, null)) },
                                200
                            )
                        }
                        setIntent(null)
                    }
                }
            }
        }
    }

    /**
     * Handle login intent.
     *
     * @param data the data
     */
    private fun handleLoginIntent(data: Uri) {
        val accessToken = data.getQueryParameter("accessToken") ?: return

        LoginManager.getInstance()
            .openTobitSession(LoginTypes.None, accessToken)

        intent.replaceExtras(Bundle())
        intent.setAction("")
        intent.setData(null)
        intent.flags = 0
    }

    /**
     * handle location deep-link
     */
    private fun handleSelectLocationIntent(intent: Intent, data: Uri) {
        val additionalParams: MutableList<Triple<String, String, Boolean>> = ArrayList()

        var targetUri = data.getQueryParameter("targetUri")

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TARGETURI")) {
            targetUri = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TARGETURI")
        }

        var url: String? = null

        if (targetUri != null) {
            url = Uri.decode(targetUri)
        }

        var siteId = data.getQueryParameter("siteId")

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_SITEID")) {
            siteId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_SITEID")
        }

        var tappId = data.getQueryParameter("tapp")
        if (data.getQueryParameter("tappId") != null) {
            tappId = data.getQueryParameter("tappId")
        }

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPID")) {
            tappId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPID")
        }

        var tappAction = data.getQueryParameter("tappAction")

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPACTION")) {
            tappAction = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPACTION")
        }

        var mainColor: String? = null
        var colorMode = 0

        if (siteId != null) {
            if (url == null) {
                url = "https://chayns.net/$siteId"
                if (tappId != null) {
                    url += "/tapp/index/$tappId"
                }
            }

            val myTapp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId)

            if (myTapp != null) {
                mainColor = myTapp.color

                colorMode = myTapp.colorMode

                if (mainColor?.contains("#") != true) {
                    mainColor = "#$mainColor"
                }
            }
        }

        if (url == null) return

        if (tappAction != null) {
            additionalParams.add(Triple("tappAction", tappAction, false))
        }

        val additionalParamString = getQueryFromChaynsProtocol(data, additionalParams)

        var bundle: Bundle? = null

        if (intent.hasExtra("location_settings")) {
            bundle = intent.getBundleExtra("location_settings")
        }

        if (bundle == null) {
            bundle = Bundle()
            bundle.putString("INTENT_EXTRA_URL_EXTERN", url)
            bundle.putString("INTENT_EXTRA_TITLE", null)
            bundle.putString("INTENT_MAIN_COLOR", mainColor)
            bundle.putString("INTENT_COLOR_MODE", colorMode.toString())
            bundle.putString("INTENT_SITEID", siteId)
            bundle.putBoolean("INTENT_LOGIN", true)
            bundle.putString("TAPP_ID_URL", null)
            bundle.putString("TAPP_ID", tappId)
            bundle.putString("TAPP_ADDITIONAL_PARAM", additionalParamString)
            bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true)
            bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
            bundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false)
            bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true)
        }

        chaynsSiteBundle = bundle

        if (navigationManager.isChaynsLocationFragmentCreated) {
            navigationManager.showHideChaynsLocationFragment(SlitteApp.firstTappId, true)
            onLocationAnimationInStart()
            onLocationAnimationInEnd()
        } else {
            if (TabManager.getINSTANCE().currentTappId != SlitteApp.firstTappId) {
                selectFirstTapp()
            }
        }

        if (processIntentAsync) {
            processIntentAsync = false
        }

        if (chaynsSiteBundle != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                createChaynsSiteView(chaynsSiteBundle)
                chaynsSiteBundle = null
            }, 500)
        }

        setIntent(null)
    }

    /**
     * handle select tapp deep-link
     */
    private fun handleSelectTappIntent(data: Uri) {
        val tappPage = getQueryFromChaynsProtocol(data, null)
        var tappId = data.getQueryParameter("InternalName")
        if (tappId != null) {
            onSelectTabEvent(
                OnSelectTapEvent(
                    tappId,
                    tappPage,
                    OnSelectTapEvent.TapEventType.NAME
                )
            )
            setIntent(null)
            this.startedWithIntent = true
            return
        }
        tappId = data.getQueryParameter("ShowName")
        if (tappId != null) {
            onSelectTabEvent(
                OnSelectTapEvent(
                    tappId,
                    tappPage,
                    OnSelectTapEvent.TapEventType.TEXT
                )
            )
            setIntent(null)
            this.startedWithIntent = true
            return
        }
        var value = data.getQueryParameter("Position")
        if (data.getQueryParameter("Position") != null) {
            onSelectTabEvent(OnSelectTapEvent(value, tappPage, OnSelectTapEvent.TapEventType.POSITION))
            setIntent(null)
            this.startedWithIntent = true
            return
        }

        val tappAction: String? = data.getQueryParameter("tappAction")
        if (!TextUtils.isEmpty(tappAction) && tappAction.equals("scan_qr", ignoreCase = true)) {
            val delay = (if (SlitteActivity.isFirstStart) 2000 else 1000).toLong()

            Handler(Looper.getMainLooper()).postDelayed({
                setOpenScannerWithShortcut(true)
                openSlidingQRScanner()
                setIntent(null)
                this.startedWithIntent = true
            }, delay)

            return
        }

        var selectedTab = data.getQueryParameter("TappID")
        if (selectedTab == null) {
            selectedTab = data.getQueryParameter("tappId")
            if (selectedTab == null) {
                selectedTab = SlitteApp.firstTappId.toString() + ""
            }
        }
        selectedTab.toIntOrNull()?.also {
            selectTappJavascript(it, tappPage)
            setIntent(null)
            this.startedWithIntent = true
        }
    }

    private fun handleSelectCCIntent(data: Uri) {
        try {
            queryBuilder = "?tappAction=cc&ccUrl=" + URLEncoder.encode(data.toString(), "UTF-8")
            if (navigationManager.isShowLocation) {
                centerIcon?.setImageDrawable(null)
                externalUrl = null
            }
            onSelectTabEvent(
                OnSelectTapEvent(
                    SlitteApp.firstTappId,
                    queryBuilder,
                    OnSelectTapEvent.TapEventType.FIRSTTAPP,
                    false
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun handleQuizIntent(data: Uri) {
        try {
            queryBuilder = "?tappAction=quiz&quizUrl=" + URLEncoder.encode(data.toString(), "UTF-8")
            if (navigationManager.isShowLocation) {
                closeChaynsSiteView()
                centerIcon?.setImageDrawable(null)
                externalUrl = null
            }
            onSelectTabEvent(
                OnSelectTapEvent(
                    SlitteApp.firstTappId,
                    queryBuilder,
                    OnSelectTapEvent.TapEventType.FIRSTTAPP,
                    false
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        @JvmField
        var UIHandler: Handler? = null

        private var isFirstStart = false
    }
}
