/*
 * Sends a print job, with HTML or image content and printer settings, to execute and returns the
 * result to JavaScript under the callback name. PrintJobResult describes the outcome as printer
 * address, state, status and an optional error with type, code and exception text.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BarforcePrintCall : BaseChaynsCall() {

    private lateinit var printJob: BarforcePrintJob
    private lateinit var callback: String

    override fun filterRequiredParameters() = arrayOf(callback, printJob)

    override fun call() {
        execute(printJob, { it: Any? ->
            injectJavascript(callback, it)
        })
    }

    /**
     * HTMLPrint, ImagePrint and BarforcePrintJob are inner classes, so each instance is tied to an
     * enclosing BarforcePrintCall.
     */
    inner class HTMLPrint {

        val text: String? = null
        val marginBottomPx: Int? = null
        val createBitmapTimeoutMs: Int? = null
        val width: Int? = null

    }

    inner class ImagePrint {

        val base64: String? = null
        val bitmapWidth: Int? = null

    }

    inner class BarforcePrintJob {

        val printerAddress: String? = null
        /**
         * Defaults to the Integrated printer type code defined by BarforcePrintStatusCall, and the
         * connect timeout below defaults to 10000 ms, which is 10 seconds.
         */
        val printerType: Int = BarforcePrintStatusCall.PrinterType.Integrated.value
        val connectTimeoutMs: Int = 10000
        val nfcScanDurationMs: Int? = null
        val html: HTMLPrint? = null
        val image: ImagePrint? = null
        val printWidth: Int? = null
        val useLastPrinter: Boolean = false
        val executionTimeoutMs: Int? = null
        val cutPaperType: Int? = null
        val checkPrinterStatusAfterPrint: Boolean? = null
        val keepConnection: Boolean = false
        val quality: Int? = null

    }

    class PrintJobResult(
            private val printerAddress: String?,
            private val state: Int?,
            private val status: Int?,
            private val error: PrintJobError?
    ) {
        class PrintJobError(private val errorType: Int?, private val errorCode: Int?, private val exception: String?)

    }

}
