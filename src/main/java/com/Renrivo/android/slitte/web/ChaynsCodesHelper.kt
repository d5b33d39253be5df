/*
 * Builds JavaScript that loads the chayns API script, a language resource script and the codes
 * script into a web view, then evaluates it there. Three URLs come from string resources, and the
 * codes URL switches between live and debug by a stored preference. prepareCodesAPI only loads the
 * scripts, while forwardChaynsCode also hands a JSON value to the page's
 * qrCodeScannerChaynsCallback after loading whatever is missing. Both post their work to the main
 * thread, and the empty result callback discards whatever the evaluation returns.
 */
package com.Renrivo.android.slitte.web

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.Renrivo.android.chayns.calls.action.base.ChaynsCallReturn
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson

internal class ChaynsCodesHelper {

    companion object {

        private val TAG = ChaynsCodesHelper::class.java.name

        const val CHAYNS_CODES_RESOLVE_URL = "https://webapi.example/ChaynsCodeAdministration/v1.0/Chaynscode/"

        @JvmStatic
        fun getChaynsAPIURL(context: Context): String {
            return context.resources.getString(R.string.chaynsapi_url_live)
        }

        fun getChaynsLangResUrl(context: Context): String {
            return context.resources.getString(R.string.chaynslangres_url)
        }

        /**
         * Reads the preference through the application context, not the passed one. It defaults to
         * true, so the live URL is used until the preference is stored as false.
         */
        fun getChaynsCodesAPIUrl(context: Context): String {
            return if (Preferences.getPreference(SlitteApp.getAppContext(), "CHAYNS_CODE_LIVE_URL", true))
                context.resources.getString(R.string.qrscanner_callback_url_live)
            else
                context.resources.getString(R.string.qrscanner_callback_url_debug)
        }

        /**
         * Posting through this handler keeps every evaluateJavascript call on the main thread,
         * which WebView requires, whichever thread calls these helpers.
         */
        private val mainLooper = Handler(Looper.getMainLooper())

        // JavaScript funcitons for injection
        private val CHAYNS_API_INJECTION_FUNCTION = """
            async function prepareChaynsAPI() {
                if (!window.chaynsAPIReady) {
                    window.chaynsAPIReady = new Promise(((resolve, reject) => {       
                        var script = document.createElement('script');
                        script.setAttribute('type', 'text/javascript');
                        document.body.appendChild(script);
                        script.onload = async () => {
                            resolve(!!(window.chayns && await window.chayns.ready))
                            window.chaynsAPIReady = null
                        }
                        script.onerror = () => {
                            resolve(false)
                            window.chaynsAPIReady = null
                        }
                        script.src = '%s'
                    }))
                }
                return window.chaynsAPIReady
            };
        """.trimIndent()

        /**
         * Like the chayns loader above, this loader stores its pending promise on window, so
         * overlapping calls share one load, and clears it once settled, so a later call loads
         * again. The chayns loader resolves true only when window.chayns exists and its ready
         * promise yields a truthy value, and a script error resolves false instead of rejecting.
         * Here the language script is appended only when chayns.utils.lang is missing, and it is
         * not awaited. The promise resolves true only if the codes script defined
         * qrCodeScannerChaynsCallback.
         */
        private val CHAYNS_CODES_INJECTION_FUNCTION = """
            async function prepareCodesAPI() {
                if (!window.codesAPIReady) {
                    window.codesAPIReady = new Promise(((resolve, reject) => {
                        if (!window.chayns.utils.lang) {
                            var langResScript = document.createElement('script');
                            langResScript.setAttribute('type', 'text/javascript');
                            document.body.appendChild(langResScript);
                            langResScript.src = '%s'
                        }
            
                        var script = document.createElement('script');
                        script.setAttribute('type', 'text/javascript');
                        document.body.appendChild(script);
                        script.onload = () => {
                            resolve(!!window.qrCodeScannerChaynsCallback)
                            window.codesAPIReady = null
                        }
                        script.onerror = () => {
                            resolve(false)
                            window.codesAPIReady = null
                        }
                        script.src = '%s'
                    }))
                }
                return window.codesAPIReady
            };
        """.trimIndent()

        // Script we need inject every time, since nothing will wait for resource being injected
        private val CHAYNS_CODES_PREPARE_SCRIPT = """
            var injectCodesAPI = (async () => {
                $CHAYNS_API_INJECTION_FUNCTION
            
                $CHAYNS_CODES_INJECTION_FUNCTION
            
                if ((window.chayns && await window.chayns.ready) || await prepareChaynsAPI())
                    prepareCodesAPI();
            });
            
            if (document.readyState === "complete") {
                injectCodesAPI();
            } else {
                window.addEventListener("DOMContentLoaded", injectCodesAPI);
                document.onreadystatechange = function () {
                   if (document.readyState == "complete") {
                       injectCodesAPI();
                   }
               }
            }
        """.trimIndent()

        // Script we need to inject to call chaynsCallback
        private val CHAYNS_CODES_SCRIPT = """
            (async () => {
                $CHAYNS_API_INJECTION_FUNCTION
            
                $CHAYNS_CODES_INJECTION_FUNCTION
    
                if (!window.chayns || !(await window.chayns.ready)) {
                    if (!(await prepareChaynsAPI()))
                        return 'No chayns environment found. Offline?'
                        
                    window.qrCodeScannerChaynsCallback = null
                }
    
                if (!window.qrCodeScannerChaynsCallback && !(await prepareCodesAPI()))
                    return 'Unable to append codes api. Offline?'
    
                qrCodeScannerChaynsCallback(%s)
            })();
        """.trimIndent()

        /**
         * Injects `window.codesAPI` into the web view, if
         * not yet available. This may include downloading
         * the chayns api script for your current
         * environment.
         *
         * @param context some context
         */
        @JvmStatic
        fun prepareCodesAPI(context: Context, webview: IChaynsWebView) {
            // The %s slots fill in text order: the chayns API src, then the language src, then the
            // codes src, matching the three format arguments. injectCodesAPI runs at once if the
            // document is already complete. Otherwise it runs on DOMContentLoaded and again when
            // readyState becomes complete, so it can run twice.
            mainLooper.post {
                webview.evaluateJavascript(
                    String.format(
                        CHAYNS_CODES_PREPARE_SCRIPT,
                        getChaynsAPIURL(context),
                        getChaynsLangResUrl(context),
                        getChaynsCodesAPIUrl(context)
                    )
                ) { }
            }
        }

        /**
         * Wraps value in a ChaynsCallReturn with null as its first argument and serializes it with
         * Gson. An argument whose static type is String goes straight to the other overload and is
         * not wrapped.
         */
        @JvmStatic
        fun forwardChaynsCode(context: Context, webview: IChaynsWebView, value: Any) {
            val json = Gson().toJson(ChaynsCallReturn(null, value))
            // json is typed String, so this resolves to the String overload instead of recursing.
            forwardChaynsCode(context, webview, json)
        }

        /**
         * Forwards given value as json within a chaynsAPI
         * valide value() call, which is invoked using promises.
         * Makes sure chaynsApi script present
         *
         * @param context context for resource lookup - urls
         * @param webview webview to forward the value to
         * @param code json value forwarded to codes api
         */
        @JvmStatic
        fun forwardChaynsCode(context: Context, webview: IChaynsWebView, code: String) {
            mainLooper.post {
                // The fourth %s inserts code as a raw JavaScript expression, so code must be valid
                // JSON or JS; for example, {"a":1} becomes qrCodeScannerChaynsCallback({"a":1}).
                // When chayns has to be loaded fresh, the old callback is reset to null so that
                // the codes script loads again. If either load fails, the script returns an error
                // text, which the empty callback discards.
                webview.evaluateJavascript(
                    String.format(
                        CHAYNS_CODES_SCRIPT,
                        getChaynsAPIURL(context),
                        getChaynsLangResUrl(context),
                        getChaynsCodesAPIUrl(context),
                        code
                    )
                ) { }
            }
        }

    }
}
