/*
 * A swipe-to-refresh container around a ChaynsWebView that reloads the page on pull and stays in
 * the refreshing state until callback() is invoked. The constructors choose which ChaynsWebView
 * constructor is used and pass this view along as an ICallback. The Tab kept in the web view's tag
 * decides whether a refresh reloads anything, and restoreState puts that Tab back after state
 * restoration.
 */
package com.Renrivo.android.slitte.web

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.utils.callbacks.ICallback
import com.Renrivo.android.slitte.web.IChaynsWebView.CallBridge
import com.Renrivo.android.slitte.widgets.BaseSwipeToRefresh
import com.Renrivo.android.slitte.widgets.CounterFab

class ChaynsSwipeToRefreshWebView : BaseSwipeToRefresh<ChaynsWebView, RelativeLayout?, ProgressBar?, CounterFab?, CallBridge?>, OnRefreshListener, ICallback {

    /**
     * Looked up once, on first access. If the container is still null at that moment, null stays
     * cached.
     */
    private val itvTappImage: ImageView? by lazy {
        rlTappPlaceholderContainer?.findViewById<ImageView>(R.id.itvTappBackground)
    }

    private var rlTappPlaceholderContainer: View? = null

    /**
     * Keeps the passed layout as the placeholder container, which is shown during a refresh and
     * hidden after a restore.
     */
    constructor(context: Context, view: RelativeLayout?, _progressbar: ProgressBar? = null, _fabButton: CounterFab? = null, callBridge: CallBridge? = null, tab: Tab? = null) : super(context, view, _progressbar, _fabButton, callBridge, tab) {
        rlTappPlaceholderContainer = view
        setOnRefreshListener(this)
    }

    /**
     * This path leaves the placeholder container null, so its visibility changes are skipped, and
     * it registers no refresh listener here.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {

    }

    override fun createRefreshableView(context: Context): ChaynsWebView {
        return ChaynsWebView(context)
    }

    override fun createRefreshableView(context: Context, view: RelativeLayout?, tab: Tab?): ChaynsWebView {
        // Passes this view, which implements ICallback, to the web view along with the tab.
        return ChaynsWebView(context, view, null, null, this, tab, null)
    }

    override fun createRefreshableView(context: Context, view: RelativeLayout?, view2: ProgressBar?, view3: CounterFab?, callBridge: CallBridge?, tab: Tab?): ChaynsWebView {
        return ChaynsWebView(context, view, view2, view3, this, tab, callBridge)
    }

    override fun createRefreshableView(context: Context, attrs: AttributeSet?): ChaynsWebView {
        return ChaynsWebView(context, attrs)
    }

    override fun onRefresh() {

        if(SlitteApp.isWebViewWithKnownCachingIssues()){
            SlitteApp.clearCache()
        }

        rlTappPlaceholderContainer?.visibility = View.VISIBLE //TODO why VISIBLE?

        // A reload happens only when the tag holds a Tab. Otherwise the refreshing state is
        // cleared.
        if (refreshView.tag is Tab && refreshView.tag != null) {
            val tab = refreshView.tag as Tab
            refreshView.reset()
            val parent: ViewParent = refreshView.parent
            if (parent is NestedScrollView) {
                val nestedScrollView = parent as NestedScrollView
                nestedScrollView.removeAllViews()
                nestedScrollView.addView(refreshView)
            }
            refreshView.setBackgroundColor(Color.TRANSPARENT)
            refreshView.chaynsWebView.startBleBeaconSearch(false, null, 0, null)
            // LOAD_NO_CACHE makes the reload fetch from the network rather than from the WebView
            // cache.
            refreshView.settings.cacheMode = WebSettings.LOAD_NO_CACHE //TODO why?
            tab.url
            // Reloads the web view's current URL, not the tab's URL. Afterwards it drops the tapp
            // URL parameter stored for this tab's tappID.
            val url = refreshView.url
            refreshView.loadUrl(url) {
                SlitteApp.removeTappURLParam(tab.tappID)
            }
            // Only callback() clears it.
            isRefreshing = true
        } else {
            // Nothing loads, so no callback() follows to clear the refreshing state.
            isRefreshing = false
        }
    }

    override fun callback() {
        isRefreshing = false
    }

    /**
     * Reports this container's enabled state, not the web view's.
     */
    fun getRefreshableViewEnabled(): Boolean = isEnabled

    /**
     * Sets isEnabled to the argument as is: true keeps pull-to-refresh on, and false turns it off.
     */
    fun disablePullToRefresh(_disablePullToRefresh: Boolean) {
        isEnabled = _disablePullToRefresh
    }

    fun restoreState(_bundle: Bundle) {
        refreshView.restoreState(_bundle)
        refreshView.visibility = VISIBLE
        refreshView.isRestoredState = true
        // A bundle without TAB_ARGS_PARCEL leaves a null tag, so a later onRefresh only clears the
        // refreshing state.
        val tab = _bundle.getParcelable("TAB_ARGS_PARCEL") as Tab?
        refreshView.setTag(tab)
        rlTappPlaceholderContainer?.visibility = GONE
    }
}
