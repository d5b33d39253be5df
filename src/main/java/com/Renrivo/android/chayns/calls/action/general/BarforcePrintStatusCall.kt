package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BarforcePrintStatusCall : BaseChaynsCall() {
    /**
     * Required; reading it before it is assigned throws UninitializedPropertyAccessException,
     * including in filterRequiredParameters.
     */
    private lateinit var callback: String

    // Defines the type of the printer to use.
    val printerType: Int = PrinterType.Integrated.value

    // If set to true (the default-value), the NFC-Service will try to connect to the printer again, if necessary.
    val connectIfNecessary: Boolean = true

    // Specifies the Timeout for the process of reconnecting to the printer in milliseconds.
    val connectTimeoutMs: Int = 10000

    // If set to true, the method will try to retrieve a specific printer-address from a previous connection, defined with keepConnection.
    var useLastPrinter: Boolean? = null
        /**
         * Null means the flag was not set at all, which differs from an explicit false.
         */
        private set

    // Optional. Sets the printer address.
    var printerAddress: String? = null
        private set

    // If set to true, the current connection will not be terminated, but saved. If you afterwards set the
    // "useLastPrinter" parameter on true, this connection will be re-used.
    var keepConnection: Boolean = false
        private set

    // Optional. Closes the current connection at the end of the function.
    var disconnect: Boolean = false
        private set

    // Optional. Closes all current connections at the end of the function.
    var disconnectAll: Boolean = false
        private set

    // If set to true, the method will only try to retrieve a specific printer-address.
    var requestOnlyLastPrinterAddress: Boolean = false
        private set

    // If set to true, the method will only remove a specific printer-address (when using the "keepConnection" parameter).
    var removeLastPrinterAddress: Boolean = false
        private set

    // Optional. Defines the time the NFC-connection will be held open in milliseconds.
    var nfcScanDurationMs: Int? = null
        private set

    /**
     * The whole call object is handed to execute, so every property here is part of the request;
     * the response goes back to the callback.
     */
    override fun call() = execute(this) { response ->
        injectJavascript(callback, response)
    }

    /**
     * Only the callback is checked as required; all printer options keep their defaults or stay
     * null.
     */
    internal override fun filterRequiredParameters(): Array<Any?> = arrayOf(
            callback
    )

    /**
     * Every field defaults to null, so a result can carry any subset of the status values.
     */
    class PrintStatusResult(
            private val printerAddress: String? = null,
            private val lastPrinterAddress: String? = null,
            private val status: Int? = null,
            private val hardwareStatus: Int? = null,
            private val autoRecoverError: Int? = null,
            private val voltageError: Int? = null,
            private val error: PrintJobError? = null,
            private val flapIsOpen: Boolean? = null,
            private val errorLedOn: Boolean? = null,
            private val online: Boolean? = null,
            private val connected: Boolean? = null,
            private val paperFeed: Boolean? = null,
            private val powerSupplyConnected: Boolean? = null,
            private val batteryLevel: Int? = null,
            private val waitingForPaperRemoval: Boolean? = null,
            private val feedButtonPressed: Boolean? = null
    ) {

        class PrintJobError(
                private val errorType: Int?,
                private val errorCode: Int?,
                private val exception: String?
        )

    }

    /**
     * The numeric value is what printerType holds, not the ordinal; Integrated (0) is the default.
     */
    enum class PrinterType(val value: Int) {
        Integrated(0), EPSON(1)
    }

}
