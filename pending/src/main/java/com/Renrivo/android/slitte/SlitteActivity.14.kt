package com.Renrivo.android.slitte

import android.content.Intent
import android.hardware.SensorEventListener
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.web.IChaynsWebView
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener, SensorEventListener,
    KeyboardHeightObserver {

    lateinit var cameraPreview: CameraPreview
    private var chaynsSiteColorMode: ColorManager.MODE? = null
    var customBottomNavigationView: CustomBottomNavigationView? = null
    private var externalUrl: String? = null
    var lastTapps: ArrayList<Int>? = null
    private var geoLocationCallback: GeolocationPermissions.Callback? = null
    var geoLocationString: String? = null
    private var isSensorForLocation = false
    private var permissions: ArrayList<String>? = null
    var orientationListenerCallback: Callback<OrientationListenerCall.OrientationInfo>? = null
    private var scanBleCallback: Callback<Int>? = null
    var davidMenuCustomView: CustomBottomNavigationView? = null
    private var centerIcon: ImageView? = null

    fun onLocationAnimationOutEnd() {
        setSelectedTabItem(TabManager.INSTANCE.currentTappId)
        currentQrCode = null

        rlChaynsContent.post {
            runOnUiThread {
                currentSiteId = null
                if (navigationManager.isShowLocation) {
                    centerIcon?.setImageDrawable(null)
                    externalUrl = null
                    startBleServer(false, null, scanBleCallback)
                    customBottomNavigationView?.refreshSelection()
                }
                if (TabManager.INSTANCE.currentTappId != SlitteApp.firstTappId) {
                    customBottomNavigationView?.selectTapp(TabManager.INSTANCE.currentTappId)
                } else {
                    customBottomNavigationView?.setSelectionIndex(0)
                }
                if (navigationManager.chaynsLocationFragment == null) {
                    setStatusBarColor(true)
                }
                if (cameraPreview.preventCameraStop) {
                    cameraPreview.invokeLastSavedToggleAction()
                }
            }
        }
        chaynsSiteColorMode = null
        resetPanelContainerBackground()
        val fragment = navigationManager.currentFragment
        if (fragment is NewURLFragment) {
            fragment.webView?.onResume()
        }
        if (isSensorForLocation) {
            orientationListenerCallback = null
        }
    }

    fun setChaynsWebviewSettings() {
        if (navigationManager.chaynsLocationFragment?.webView == null) {
            return
        }
        navigationManager.chaynsLocationFragment?.webView?.webViewClient = MyWebViewClient()

        navigationManager.chaynsLocationFragment?.webView?.webChromeClient = object : ChaynsLocationWebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams)
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                geoLocationCallback = callback
                geoLocationString = origin
                PermissionManager.checkPermission(
                    this@SlitteActivity,
                    PermissionManager.PERMISSIONS.LOCATION
                ) { granted ->
                    geoLocationCallback!!.invoke(geoLocationString, true, granted!!)
                }
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                runOnUiThread { request.grant(request.resources) }
            }
        }
        navigationManager.chaynsLocationFragment?.webView?.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (url!!.startsWith("blob:")){
                return@DownloadListener
            }
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        })
        setChaynsLocationColors()
    }

    var chaynsSiteViewInAnimation: Animation? = null
    var chaynsSiteViewCreated = false

    private fun setupChaynsSiteAnimations() {
        //Create Scaling Animations
        this.chaynsSiteViewInAnimation =
            AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_up)
        this.chaynsSiteViewInAnimation?.interpolator = DecelerateInterpolator()

        this.chaynsSiteViewInAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {
                val fragment = navigationManager.currentFragment
                if (fragment is NewURLFragment) {
                    fragment.webView?.onPause()
                }
                chaynsSiteViewCreated = true
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    runOnUiThread {
                        centerIcon?.visibility = View.GONE
                    }
                }, 10000)
            }

            override fun onAnimationEnd(arg0: Animation) {
                rlChaynsContent.post {
                    runOnUiThread {
                        customBottomNavigationView?.clearSelection()
                        chaynsSiteColorMode = ColorManager.getINSTANCE().mode
                    }
                }
            }

            override fun onAnimationRepeat(arg0: Animation) {}
        })

    }


    /**
     * Checks if the location view is shown
     * @return True if Location view is shown, false if not
     */
    fun isChaynsSiteView(): Boolean {
        return navigationManager.isChaynsLocationFragmentCreated()
    }

    fun forceReloadTapp(tappId: Int = SlitteApp.currentTappId) {
        navigationManager.chaynsLocationFragment?.webView?.reload()
    }

    /**
     * Handle our location view (chaynssite)
     */
    fun checkChaynsSiteView(tabID: Int) {
        when {
            tabID != SlitteApp.firstTappId -> {
                showHideChaynsSiteView(false)
                customBottomNavigationView?.setSelectionIndex(0)
                setStatusBarColor()
            }
            tabID == SlitteApp.firstTappId -> {
                if (navigationManager.isShowLocation) {
                    if (slidingUpPanelLayout.currentSlidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                        closeSlidingQRScanner()
                    } else {
                        closeChaynsSiteView()
                    }
                    customBottomNavigationView?.setSelectionIndex(-1)
                } else {
                    showHideChaynsSiteView(true)
                }
            }
        }
    }

    fun handleWebViewOnShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams
    ) {
        val activity = IntercomThreadActivity.instance ?: this
        PermissionManager.checkPermission(
            activity,
            PermissionManager.PERMISSIONS.PHOTO
        ) { granted ->
            if (granted == true) {
                activity.requestStoragePermission(
                    FileChooserStorageAction(
                        this@SlitteActivity,
                        filePathCallback,
                        fileChooserParams
                    )
                )
            } else {
                filePathCallback?.onReceiveValue(null)
            }
        }
    }

    fun selectSmartClient(addToHistory: Boolean = true, tab: Tab?) {
        updateFragmentBottomMargin()
        if (isSmartClientVisible) {
            ((navigationManager.getFragmentById(smartClientTappId) as NewURLFragment).webView)?.let { webView ->
                if (tab?.tappID == smartClientTappId) {
                    forceReloadTapp()
                } else {
                    webView.loadUrl(
                        "javascript:window.handleSetSelection({folderId: \"${tab?.url}\",davidSiteId: \"${SlitteApp.defaultServer}\"});"
                    )
                }
            }
        }

        animateDavidMenu(true)
        navigationManager.lastSelectedTappId = TabManager.INSTANCE.currentTappId
        openDavid3Location()

        //Handle Tapp History
        val id = smartClientTappId
        if (addToHistory) {
            if (lastTapps != null && lastTapps?.contains(id) == true) {
                lastTapps?.remove(id)
            }
            lastTapps?.add(id)
        }
        //Set new Tapp
        TabManager.INSTANCE.currentTappId = id
        renewTokenActions()
        customBottomNavigationView?.selectTapp(id)
        hideChaynsLogo()
    }

    fun selectSmartClientEntry(entry: String) {
        davidMenuCustomView?.let { customBottomNavigationView ->
            customBottomNavigationView.findTabIndexByName(entry)?.let { index: Int ->
                CoroutineScope(Dispatchers.Main).launch { SelectSmartClientEntryAction(index, this@SlitteActivity) }
            }
        }
    }


    private fun showHideChaynsSiteView(show: Boolean) {
        navigationManager.showHideChaynsLocationFragment(SlitteApp.firstTappId, show)
    }


    var currentSiteId: String? = null
    private var currentQrCode: String? = null

    private fun getChaynsViewIcon(siteId: String) {
        val logoUrl = "https://sites.example/storage/${siteId}/Images/icon-120.png"
        centerIcon?.let { imageView ->
            Coil.imageLoader(imageView.context).enqueue(
                ImageRequest.Builder(imageView.context)
                    .data(logoUrl)
                    .target(imageView)
                    .apply {
                        diskCachePolicy(CachePolicy.DISABLED)
                        memoryCachePolicy(CachePolicy.DISABLED)
                        listener(onError = { _, _ -> pbChaynsWebview?.visibility = View.GONE })
                    }
                    .build()
            )
        }
        pbChaynsWebview?.visibility = View.GONE
    }

    /**
     * Truncate ? & parameter out of Uri
     */
    private fun removeUriParameter(url: String, key: String): String {
        val newUrl: String
        try {
            val uri = Uri.parse(url)

            val queryParameterNames = uri.queryParameterNames

            val uriBuilder = uri.buildUpon()
            uriBuilder.clearQuery()
            for (param in queryParameterNames) {
                if (!(param.equals(key, ignoreCase = false) || TextUtils.isEmpty(
                        param
                    ))
                ) {
                    uriBuilder.appendQueryParameter(param, uri.getQueryParameter(param))
                }
            }
            newUrl = uriBuilder.build().toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return url
        }
        return newUrl
    }
}
