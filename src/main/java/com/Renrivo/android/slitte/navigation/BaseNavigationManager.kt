/*
 * Coordinates which tapp fragment is selected and forwards activity lifecycle, back-press,
 * QR-result and pull-to-refresh events to that fragment's web view. Subclasses supply the fragment
 * store through the abstract members, chiefly getFragmentNew, which every shared method uses to
 * look up the fragment for lastSelectedTappId. Selection runs through selectTapp or
 * closeChaynsLocation into onPageSelectedNew-style logic that updates lastSelectedTappId and then
 * notifies the OnPageChanged listener. The Tab stored under "TAB_ARGS_PARCEL" in fragment
 * arguments is the shared state that onStop and onDestroy mark for reloading.
 */
package com.Renrivo.android.slitte.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.slitte.ExclusiveActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseNavigationManager {
    /**
     * Listener that closeChaynsLocation and onPageSelectedNew call after a selection, and only
     * when a current fragment was found and a listener is set.
     */
    interface OnPageChanged {
        fun onPageChanged(_current: Fragment?, _last: Fragment?, _lastPosition: Int, _currentPosition: Int)
    }
    enum class LAYOUT_MODE(){TITLE_IMAGE, WITHOUT_TITLE_IMAGE}
    enum class NAVIGATION_MODE{NORMAL}

    /**
     * Starts at 0; within this class only closeChaynsLocation and onPageSelectedNew change it, and
     * every lifecycle method, currentFragment and currentTappId read it to find the active
     * fragment.
     */
    var lastSelectedTappId: Int = 0
    protected var onPageChanged: OnPageChanged? = null

    /**
     * Only a NewURLFragment with a web view gets facebookReload; any other fragment type is left
     * alone.
     */
    fun onResume() {
        val fragment = getFragmentNew(lastSelectedTappId)
        if (fragment is NewURLFragment) {
            fragment.webView?.facebookReload()
        }
    }

    /**
     * Tells the page it regained focus and restarts the web view timers, mirroring what onDestroy
     * does for an attached web view.
     */
    fun onRestart(){
        if(getFragmentNew(lastSelectedTappId) is NewURLFragment){
            (getFragmentNew(lastSelectedTappId) as NewURLFragment).webView?.let {
                it.chaynsWebView.tappVisibilityChanged("onFocus")
                it.resumeTimers()
            }
        }
    }

    /**
     * Live geolocation is stopped and its callback removed only while GPS scanning is active, so a
     * backgrounded tapp does not keep tracking position.
     */
    fun onBackground() {
        (getFragmentNew(lastSelectedTappId) as? NewURLFragment)?.let {
            if (it.webView?.chaynsWebView?.isGPSScanning == true) {
                (it.webView as? ChaynsWebView)?.let { chaynsWebView ->
                    chaynsWebView.chaynsWebView.stopLiveGeoLocation()
                    chaynsWebView.chaynsWebView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION)
                }
            }
        }
    }

    /**
     * Marks the tab to load on its next show and writes it back into the fragment arguments, then
     * stores the tapp id as the last selected tapp so it can be read from preferences later.
     */
    fun onStop() {
        val fragment: Fragment? = getFragmentNew(lastSelectedTappId)
        if (fragment is NewURLFragment) {
            val webView: ChaynsWebView? = fragment.webView
            if (webView != null) {
                webView.chaynsWebView.tappVisibilityChanged()
                val tab: Tab? = (fragment.arguments?.getParcelable("TAB_ARGS_PARCEL"))
                if (tab != null) {
                    tab.setLoadOnFirstShow(true)
                    val bundle = Bundle()
                    bundle.putParcelable("TAB_ARGS_PARCEL", tab)
                    // The copied bundle is merged only when arguments exist, because
                    // requireArguments would throw on a fragment without them.
                    if (fragment.arguments != null) fragment.requireArguments().putAll(bundle)
                }
            }
        }
        // Runs for any fragment type, not only NewURLFragment, as long as its arguments hold a
        // Tab.
        fragment?.let {
            val tab: Tab? = (fragment.arguments?.getParcelable("TAB_ARGS_PARCEL"))
            if (tab != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LAST_SELECTED_TAPP", tab.tappID)
            }
        }
    }

    fun onDestroy() {
        val fragment: Fragment? = getFragmentNew(lastSelectedTappId)
        if (fragment is NewURLFragment) {
            val webView: ChaynsWebView? = fragment.webView
            // Only a web view still attached to a window is handled; the tab is flagged as not
            // loaded so it loads again when shown.
            if (webView != null && webView.isAttachedToWindow()) {
                val tab: Tab? = (fragment.arguments?.getParcelable("TAB_ARGS_PARCEL"))
                if (tab != null) {
                    tab.setUrlLoaded(false)
                    tab.setLoadOnFirstShow(true)
                }
                webView.chaynsWebView.tappVisibilityChanged("onFocus")
                webView.resumeTimers()
            }
        }
    }

    /**
     * Always answers the codes web view when one exists: the scanned string if the intent carries
     * the QR extra, otherwise null so the page still gets a result for a cancelled or empty scan.
     */
    fun onActivityResult(data: Intent?, addJSONParam: Any?) {
        chaynsCodesWebView?.let {
            if (data != null && data.hasExtra(CameraPreview.intentQrCodeResult)) {
                it.fireQRCodeResult(data.getStringExtra(CameraPreview.intentQrCodeResult), null, addJSONParam)
            } else {
                it.fireQRCodeResult(null, null, addJSONParam)
            }
        }
    }

    fun clearQRScannerCallback() {
        (getFragmentNew(lastSelectedTappId) as? NewURLFragment)?.let {
            if (it.webView != null) {
                (it.webView as? ChaynsWebView)?.clearQRScannerCallback()
            }
        }
    }

    /**
     * Handles behavior of ui on back pressed from Activity
     * @return true if the web view of the current tapp navigated back
     */
    fun onBackPressed(): Boolean {
        // Only a NewURLFragment whose web view has history consumes the press; every other case
        // returns false so the activity handles it.
        val fragment: Fragment? = getFragmentNew(lastSelectedTappId)
        if (fragment is NewURLFragment) {
            val webView: ChaynsWebView? = fragment.webView
            if (fragment.webView != null && webView!!.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return false
    }

    fun openChaynsLocation(bundle: Bundle, show: Boolean) {
        setChaynsLocationFragment(bundle, show)
    }

    fun closeChaynsLocation(tappId: Int) {

        // The local copy keeps the previously selected id, because the field is overwritten below
        // and the old id is still needed for lastFragment.
        val lastSelectedTappId = lastSelectedTappId
        // A running camera preview is stopped and stashed with false, unlike selectTapp, which
        // stashes with true.
        if (TransparencyBarcodeScannerDialog.instance?.isCameraStarted() == true) {
            TransparencyBarcodeScannerDialog.instance?.stopCameraPreview()
            TransparencyBarcodeScannerDialog.instance?.stashCameraPreview(false)
        }
        // The tab position is reset to 0 and the camera stopped even when the lookup below fails
        // and the method returns early.
        SlitteActivity.getInstance()?.setSelectedTabPosition(0)
        // The result is used only as a guard: an id found neither in TabManager nor among the
        // bottom tabs ends the method without changing the selection.
        val tapp = TabManager.INSTANCE.getTapp(tappId) ?: (SlitteActivity.getInstance()?.getBottomTabById(tappId))
        ?: return
        WebDialogWrapper.getInstance()?.setWebViewDialogServerUrl()
        this.lastSelectedTappId = tappId
        var currentFragment: Fragment? = closeChaynsLocationFragment(tappId)
        // Falls back to the tapp's own fragment when closing the location fragment returns null.
        if (currentFragment == null) currentFragment = getFragmentNew(tappId)
        val lastFragment: Fragment? = getFragmentNew(lastSelectedTappId)
        // Passes the new tapp id and then the previous one as the two position arguments.
        if (currentFragment != null && onPageChanged != null) onPageChanged!!.onPageChanged(currentFragment, lastFragment, this.lastSelectedTappId, lastSelectedTappId)
    }


    /**
     * Starts new Tapp Action and fires Lifecycle Events accordingly
     * @param tab tapp to be selected
     * @param params additional url params for the tapp
     * @param forceReload whether the tapp should be reloaded
     */
    fun selectTapp(tab: Tab?, params: String?, forceReload: Boolean) {
        // A null tab is ignored entirely, so neither the camera nor the selection changes.
        if (tab == null) return
        //stop camera preview if necessary
        if (TransparencyBarcodeScannerDialog.instance?.isCameraStarted() == true
                && (SlitteActivity.getInstance()?.isChaynsSiteViewVisible == true || tab.getTappID() == 552789 || tab.getTappID() == 394940)) {
            // Stops the preview when the chayns site view is visible or one of two specific tapp
            // ids is selected.
            TransparencyBarcodeScannerDialog.instance?.stopCameraPreview()
            TransparencyBarcodeScannerDialog.instance?.stashCameraPreview(true)
        }
        val currentFragment: Fragment? = getFragmentNew(tab.getTappID())
        //handle Lifecycle fire on re-start and stop
        if (currentFragment !is NewURLFragment) {
            //no Lifecycle event possible
            onPageSelectedNew(tab.getTappID())
        } else {
            val webView: ChaynsWebView? = currentFragment.webView
            // Without a web view or a loaded URL there is nothing to send a tapp action to, so
            // only the page switch happens.
            if (webView == null) {
                onPageSelectedNew(tab.getTappID())
            } else if (webView.url == null) {
                onPageSelectedNew(tab.getTappID())
            } else {
                // Passed params count as a reload request; for example forceReload false with
                // params "?a=1" gives reloadTapp true.
                val hasParams: Boolean = params != null
                val reloadTapp: Boolean = forceReload || hasParams
                // A null params value is stored as an empty string, so earlier additional params
                // are cleared.
                webView.additionalParams = if (params != null) params else ""
                //fire tapp action callback with the additional params
                try {
                    val current: Uri? = Uri.parse(webView.url)
                    var additionalParams = params
                    if (additionalParams != null) {
                        // One leading "?" or "&" is removed so the text fits encodedQuery, for
                        // example "?a=1" becomes "a=1".
                        if (additionalParams.startsWith("?") || additionalParams.startsWith("&")) additionalParams =
                            additionalParams.substring(1)
                    }
                    // Rebuilds the current URL with the same scheme, authority, path and fragment
                    // but replaces its query with the new params. A result of true means the page
                    // handled the action itself.
                    val lifeCycleFired: Boolean =
                        webView.executeTappActionCallBack(Uri.Builder().scheme(current!!.scheme).authority(current.authority).path(current.path).encodedQuery(additionalParams).fragment(current.fragment).build())
                    // If the page did not handle the action, the next load is forced to reload
                    // when reloadTapp is set; if it did, the stored URL param for this tapp is
                    // dropped because it has been delivered.
                    if (!lifeCycleFired) {
                        webView.setForceReloadOnNextLoad(reloadTapp)
                    } else {
                        SlitteApp.removeTappURLParam(tab.getTappID())
                    }
                    onPageSelectedNew(tab.getTappID())
                    // The reload comes after onPageSelectedNew, so the tapp is already selected
                    // when it reloads with its params.
                    if (!lifeCycleFired && hasParams) webView.reload()
                } catch (e: Exception) {
                    // A parse or callback failure still selects the page, so the user always ends
                    // up on the requested tapp.
                    onPageSelectedNew(tab.getTappID())
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Handle Page changes(visual and logical) of current active tapp
     * @param tappId id of the selected tapp
     */
    protected fun onPageSelectedNew(tappId: Int) {
        // Same pattern as closeChaynsLocation: the local copy holds the previous id for
        // lastFragment, and unknown ids return early.
        val lastSelectedTappId = lastSelectedTappId
        val tapp = TabManager.INSTANCE.getTapp(tappId) ?: (SlitteActivity.getInstance()?.getBottomTabById(tappId))
        ?: return
        this.lastSelectedTappId = tappId
        // While a location fragment exists, the listener is given it as the current fragment
        // instead of the tapp's fragment.
        var currentFragment: Fragment? = chaynsLocationFragment
        if (currentFragment == null) currentFragment = getFragmentNew(tappId)
        val lastFragment: Fragment? = getFragmentNew(lastSelectedTappId)
        if (currentFragment != null && onPageChanged != null) onPageChanged!!.onPageChanged(currentFragment, lastFragment, this.lastSelectedTappId, lastSelectedTappId)
    }

    fun pullToRefresh(
            _on: Boolean,
            webviewType: ChaynsUIFactory.WebviewType?,
            tappId: Int,
    ) {
        // The location branch ignores tappId and only toggles the location fragment's swipe
        // layout.
        if (webviewType == ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW) {
            // The change is posted to the main dispatcher, so callers on other threads can use
            // this method.
            CoroutineScope(Dispatchers.Main).launch {
                chaynsLocationFragment?.swipeRefreshLayout?.apply { isEnabled = _on }
            }
        } else {
            // Uses getFragmentById rather than getFragmentNew; only a NewURLFragment is logged and
            // toggled.
            getFragmentById(tappId)?.let {
                if (it is NewURLFragment) {
                    Log.d(TAG, "pullToRefresh", LogData().apply {
                        add("on", _on)
                        add("type", webviewType)
                        add("tappid", tappId)
                    })
                    CoroutineScope(Dispatchers.Main).launch {
                        it.refreshableView?.apply { isEnabled = _on }
                    }
                }
            }
        }
    }

    /**
     * False when there is no current fragment, it is not a NewURLFragment, or it has no
     * refreshable view.
     */
    val isPTREnabled: Boolean
        get() {
            val fragment: Fragment? = getFragmentNew(lastSelectedTappId)
            if (fragment is NewURLFragment) {
                return fragment.refreshableView != null && fragment.refreshableView!!.getRefreshableViewEnabled()
            }
            return false
        }

    /**
     * Builds a shortcut from the Tab in the current fragment's arguments; nothing happens when
     * there is no fragment or no Tab.
     */
    fun createShortcut() {
        val currentFragment: Fragment? = getFragmentNew(lastSelectedTappId)
        if (currentFragment != null) {
            (currentFragment.arguments?.getParcelable<Tab>("TAB_ARGS_PARCEL"))?.let {
                ShortcutBuilder.createShortcut(it)
            }
        }
    }

    /**
     * Returns true only when both arguments are non-null, the tapp's view mode is EXCLUSIVE and
     * starting ExclusiveActivity did not throw. Any exception is swallowed and gives false.
     */
    fun startExclusiveView(_activity: Activity?, _tapp: Tab?): Boolean {
        if (_activity != null && _tapp != null && _tapp.getLayoutOptions().viewMode == LayoutOptions.ViewModes.EXCLUSIVE) {
            try {
                val intent = Intent(_activity, ExclusiveActivity::class.java)
                intent.putExtra("INTENT_EXTRA_TAPP", _tapp)
                _activity.startActivity(intent)
                return true
            } catch (e: Exception) {

            }
        }
        return false
    }

    abstract fun init(_activity: AppCompatActivity, _container: Int, _onPageChangeListener: OnPageChanged?)
    abstract fun clearAllFragments()
    abstract fun clearNavigationManager()
    /**
     * Retrieve all fragments mapped to tapp ids
     */
    abstract val fragmentsList: SparseArray<Fragment>?
    abstract fun setFragmentsColorMode()

    /**
     * @param tappId Id of fragment
     * @return fragment as it can be used for most cases
     */
    protected abstract fun getFragmentNew(tappId: Int): Fragment?
    abstract fun getFragmentById(tappId: Int): Fragment?
    /**
     * Raises the fragment of the given tapp
     */
    abstract fun setFragmentNew(tappId: Int, show: Boolean): Fragment?

    /**
     *
     * @param tappID tappId of tapp to remove
     */
    abstract fun removeFragment(tappID: Int)
    /**
     * Raises the chayns location
     * @param locationBundle Bundle with data for constructor
     */
    abstract fun setChaynsLocationFragment(locationBundle: Bundle, show: Boolean): Fragment?
    abstract fun createChaynsLocation(locationBundle: Bundle): Fragment?
    /**
     * Raises a sticky chayns location
     *
     * @param locationBundle Bundle with data for constructor
     * @param show  should the new layout automatically be focused?
     * @return Fragment
     */
    abstract fun setChaynsStickyLocationFragment(locationBundle: Bundle, show: Boolean): Fragment?

    /**
     * close Chayns location layout and change back to tapps
     * @param tappID id of the tapp to change back to
     */
    abstract fun closeChaynsLocationFragment(tappID: Int, selectFirstTab: Boolean = true): Fragment?

    /**
     * On open/close chaynslocation
     */
    abstract fun showHideChaynsLocationFragment(tappId: Int, show: Boolean)

    /**
     * The codes web view that onActivityResult sends scan results to; null means the results are
     * dropped.
     */
    abstract val chaynsCodesWebView: ChaynsCodesWebView?
    abstract val allFragments: List<Fragment?>
    abstract val openChaynsLocationFragment: ChaynsLocationFragment?
    abstract val chaynsLocationFragment: ChaynsLocationFragment?
    abstract val infoCenterTappId: Int
    abstract fun showFragment(fragment: Fragment)
    protected abstract fun reattachFragment(currentFragment: Fragment)
    abstract fun detachFragment(fragment: Fragment)
    abstract fun hideInfoCenterFragment()
    abstract var isShowLocation: Boolean
    abstract val isChaynsLocationFragmentCreated: Boolean

    /**
     * Resolved on each access from lastSelectedTappId, so it follows every selection change.
     */
    val currentFragment: Fragment?
        get() = getFragmentNew(lastSelectedTappId)

    val currentTappId: Int
        get() = lastSelectedTappId

    /**
     * Holds the log tag used by pullToRefresh and exposes the shared instance to Java callers
     * through getInstance.
     */
    companion object {
        private const val TAG = "BaseNavigationManager"

        /**
         * Evaluated on every access; the first access creates the NormalNavigationManager.
         */
        private val INSTANCE: BaseNavigationManager
            get() = NormalNavigationManager.getINSTANCE()

        @JvmStatic
        fun getInstance(): BaseNavigationManager = INSTANCE
    }
}
