/*
 * Builds a listener for the error-screen animation that ignores start and repeat, and when the
 * animation ends restores the page of the WebView's tab.
 */
package com.Renrivo.android.slitte.web

import android.view.View
import android.view.animation.Animation
import android.webkit.WebView
import com.Renrivo.android.slitte.data.model.Tab

// Hides the error content and loads the tab's URL once the animation has ended
fun ChaynsWebViewClient.errorScreenAnimationListener(webView: WebView): Animation.AnimationListener =
        object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The WebView's tag must hold a Tab, because any other tag makes this cast throw.
                val tab = webView.tag as Tab
                if (clErrorContent != null) {
                    clErrorContent!!.visibility = View.GONE
                }
                webView.loadUrl(tab.url)
            }

        }
