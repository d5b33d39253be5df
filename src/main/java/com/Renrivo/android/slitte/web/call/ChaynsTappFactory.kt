package com.Renrivo.android.slitte.web.call

import android.graphics.Color
import android.view.View
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged.TappEvent
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import kotlin.reflect.KFunction

/**
 * Call Factory, speichert alle Methoden, mit denen interagiert werden kann
 *
 * @param webView Reverenz auf WebView damit Befehle auch ausgeführt werden können
 */
class ChaynsTappFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    /**
     * Wird benutzt, um den Status des Tapps zu speichern.
     * Wird benötigt, um doppelte Events zu vermeiden wo der Status bereits gleich ist
     */
    private var currentTappStatus: OnTappVisibilityChanged.TappEvent? = null

    /**
     * Setzt [callback] als WebView Callback damit das Event an die Methode im Call gemapped wird
     */
    fun registerTappVisibilityChange(callback: (OnTappVisibilityChanged.TappEvent) -> Unit) {
        // A null visibility is ignored and leaves the stored status unchanged.
        webView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED) { visibility ->
            if (visibility !is String) return@setCallback

            /**
             * Aktuell wird auf folgendes Result geprüft:
             * - [OnTappVisibilityChanged.TappEvent.ON_REFRESH]
             * - [OnTappVisibilityChanged.TappEvent.ON_SHOW]
             * - [OnTappVisibilityChanged.TappEvent.ON_OPEN_CC_SCANNER]
             * - [OnTappVisibilityChanged.TappEvent.ON_CLOSE_CC_SCANNER]
             * - [OnTappVisibilityChanged.TappEvent.ON_HIDE] WeiterHin Fallback
             */
            val event = when {
                // onLoad plus onFocus must be tested before onFocus alone, or a refresh would be
                // reported as a show. Matching uses contains, so the key may appear anywhere in
                // the string, and strings without any known key map to ON_HIDE.
                visibility.contains("onLoad") && visibility.contains("onFocus") -> {
                    TappEvent.ON_REFRESH
                }
                visibility.contains("onFocus") -> {
                    TappEvent.ON_SHOW
                }
                visibility.contains("onOpenScanner") -> {
                    TappEvent.ON_OPEN_CC_SCANNER
                }
                visibility.contains("onCloseScanner") -> {
                    TappEvent.ON_CLOSE_CC_SCANNER
                }
                else -> TappEvent.ON_HIDE
            }

            /**
             * Das Event wird nur weitergegeben und gespeichert, wenn es sich vom aktuellen Status unterscheidet
             */
            if (currentTappStatus != event) {
                // The callback runs before the status is stored. The first non-null event always
                // passes, because the status starts as null, and a repeat of the same event is
                // dropped.
                callback(event)
                currentTappStatus = event
            }

        }
    }

    /**
     * Setzt [callback] als WebView Callback damit das Event über eine Methode im Call gemapped werden kann
     */
    fun registerJSErrorListener(
        filter: String,
        callback: (AddErrorListenerCall.AddErrorListenerCallResponse) -> Unit
    ) {
        webView.addErrorListener(filter) { response ->
            callback(response)
        }
    }

    /**
     * [webViewBackgroundColor] setzt die Hintergrundfarbe des Tapps
     * [webViewBounces] steuert den OverScrollMode des WebViews
     */
    fun handleSetWebViewOptionsCall(webViewBackgroundColor: String?, webViewBounces: Boolean) {
        // The scroll mode is posted before the color is parsed, so it still applies when the color
        // string is invalid.
        setWebViewOverScrollMode(if (webViewBounces) View.OVER_SCROLL_IF_CONTENT_SCROLLS else View.OVER_SCROLL_NEVER)

        webViewBackgroundColor?.let { color ->
            val parsedColor = try {
                // Accepts forms such as "#RRGGBB" or "#AARRGGBB", for example "#FF0000" gives
                // 0xFFFF0000. Unknown strings throw.
                Color.parseColor(color)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // This returns from handleSetWebViewOptionsCall itself and leaves the background
                // color unchanged.
                return
            }
            setWebViewBackgroundColor(parsedColor)
        }
    }

    /**
     * Gibt an den Call zurück:
     * - WebView Background Color
     * - WebView Bounce
     */
    fun handleGetWebViewOptionsCall(): Pair<Int, Int> {
        val webViewBackgroundColor = getWebViewBackgroundColor()
        val webViewOverScrollMode = getWebViewScrollMode()

        // The first value is the ARGB background color and the second is a View.OVER_SCROLL_*
        // constant.
        return Pair(webViewBackgroundColor, webViewOverScrollMode)
    }

    /**
     * Setzt [callback] als WebView Callback damit das Event über eine Methode im Call gemapped werden kann
     */
    fun setTappActionCallback(callback: (Map<String, Any>) -> Unit) {
        webView.setTappActionCallback(Callback(callback))
    }

    /**
     * Setzt [callback] als WebView Callback damit das Event über eine Methode im Call gemapped werden kann
     */
    fun setActionCallback(callback: (Map<String, Any>) -> Unit, actionType: SetActionCallbackCall.ActionTypes) {
        webView.setActionCallback(Callback(callback), actionType)
    }

    /**
     * Im Fall showCCButton == true wird die Activity als [SlitteActivity] gemapped und ShowSlidingQRScanner ausgeführt
     */
    fun setLocationSettings(showCCButton: Boolean) {
        // For any other activity this does nothing, and the SlitteApp flag stays unchanged.
        if (webView.activity is SlitteActivity) {
            SlitteApp.setEnableSlidingQrScanner(showCCButton)
            if (showCCButton) {
                (webView.activity as SlitteActivity).showSlidingQRScanner()
                // Only runs when the scanner is shown. Hiding the scanner does not undo it.
                webView.injectChaynsCodeAPI()
            } else (webView.activity as SlitteActivity).hideSlidingQRScanner()
        }
    }

    /**
     * Wird nur durchgemapped --> keine Verarbeitung notwendig
     */
    fun registerDesignSettingsChanged(callback: (Any) -> Unit) {
        webView.setCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE) {
            /**
             * Extra Callback Lambda weil Parameter in callback != Parameter in Callback setCallback
             */
        }
    }

    /**
     * Get background color of chayns web page
     */
    private fun getWebViewBackgroundColor(): Int = webView.backgroundColor

    /**
     * Set background color of chayns web page
     */
    private fun setWebViewBackgroundColor(color: Int) {
        // The color is applied later on the view's thread, so a get call made right after a set
        // may still return the old color.
        webView.post {
            webView.setBackgroundColor(color)
        }
    }

    /**
     * Get bounce of WebView
     */
    private fun getWebViewScrollMode(): Int = webView.overScrollMode

    /**
     * Set bounce of WebView
     */
    private fun setWebViewOverScrollMode(overScrollMode: Int) {
        // The mode is applied later on the view's thread, so getWebViewScrollMode may still return
        // the old mode for a short time.
        webView.post {
            webView.overScrollMode = overScrollMode
        }
    }

    /**
     * Mapped Call Enum an Funktion im WebView welche ausgeführt werden soll
     */
    override fun initFactory(): Map<Int, KFunction<*>> = mapOf(
        60 to ::registerTappVisibilityChange,
        68 to ::registerJSErrorListener,
        99 to ::handleSetWebViewOptionsCall,
        100 to ::handleGetWebViewOptionsCall,
        216 to ::setTappActionCallback,
        226 to ::setActionCallback,
        246 to ::setLocationSettings,
        254 to ::registerDesignSettingsChanged,
    )
}
