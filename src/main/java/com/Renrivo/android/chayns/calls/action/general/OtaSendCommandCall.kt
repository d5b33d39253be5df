package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class OtaSendCommandCall : BaseChaynsCall() {

    /* The callback that returns events, such as changes in the connectivity status */
    private lateinit var callback: String

    /* Defines the action to carry out */
    var command: Int? = null

    /* Specifies whether to use a booking and which one */
    private var vehicleBooking: OtaVehicleBooking? = null

    /* Optional settings specifying how the command should be executed */
    var settings: OtaSettings? = null

    /**
     * command!! throws NullPointerException if command was never set, and it is also listed as
     * required. vehicleBooking and settings may be null and are passed through.
     */
    override fun call() {
        execute(
            command!!,
            vehicleBooking,
            settings,
            { response: Any? ->
                injectJavascript(
                    this.callback, response
                )
            })
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(callback, command)


    /**
     * An inner class, so each instance keeps a reference to its enclosing call. Private setters
     * make every property read-only outside this class.
     */
    inner class OtaSettings {

        /* Specifies whether the car should always be searched for the first time or whether it is sufficient to only read the data from the AppServer */
        var requestVehicleData: Boolean = false
            private set

        /* Specifies the timeout for searching for the car in milliseconds */
        var scanTimeoutMs: Long? = null
            private set

        /* Specifies the timeout for connecting to the car in milliseconds */
        var connectTimeoutMs: Long? = null
            private set

        /* Specifies whether the icon should be visible when connected */
        var showNotificationIconOnConnected: Boolean = false
            private set

        /* Additional config options for the SDK itself */
        var sdkConfig: OtaConfig?  = null
            private set

    }

    /**
     * Inner class with private setters. Every field stays null unless set, and the booking times
     * are in milliseconds.
     */
    inner class OtaVehicleBooking {

        /* Booking ID */
        var id: String? = null
            private set

        /* Specifies which vehicle this booking is assigned to */
        var vehicleId: Long? = null
            private set

        /* Start time of booking */
        var beginTimestampMs: Long? = null
            private set

        /* End time of booking */
        var endTimestampMs: Long? = null
            private set
    }

    /**
     * Timeouts here are in seconds, while OtaSettings uses milliseconds. For example, 5 here is
     * the same span as 5000 there.
     */
    inner class OtaConfig {

        /* Specifies whether the production environment of the SDK should be used */
        var productionEnvironment: Boolean? = null
            private set

        /* Specifies whether a different endpoint for authentication should be used */
        var authenticateSdkUrl: String? = null
            private set

        /* Specifies whether a different endpoint for booking validation should be used */
        var validateBookingUrl: String? = null
            private set

        /* Specifies the timeout for establishing a connection to an HTTP resource in seconds */
        var connectTimeoutSec: Int? = null
            private set

        /* Specifies the timeout for reading data from an HTTP resource in seconds */
        var readTimeoutSec: Int? = null
            private set

        /* Specifies the maximum number of elements in the BLE command queue */
        var maxSizeCommandQueue: Int? = null
            private set
    }

    /**
     * Reports each event as plain integers and an untyped payload rather than enum instances.
     */
    class OtaCommandResult(
        private val command: Int,
        private val returnedData: Any?,
        private val callbackType: Int
    )

    /**
     * Values are explicit and run from 0 to 22 without gaps. Changing a number changes what the
     * receiving side sees.
     */
    enum class CallbackReturnTypes(val value: Int) {
        SdkServiceInitialized                   (0),
        SdkAuthenticated                        (1),
        KeyCreated                              (2),
        KeyEnabled                              (3),
        ScanStarted                             (4),
        VehicleFound                            (5),
        Connecting                              (6),
        Connected                               (7),
        CommandSent                             (8),
        CommandExecuted                         (9),
        CommandPerformed                        (10),
        VehicleDataUpdated                      (11),
        VehicleDataSync                         (12),
        ScanStopped                             (13),
        Disconnecting                           (14),
        Disconnected                            (15),
        KeyEnded                                (16),
        HttpError                               (17),
        BleError                                (18),
        ChaynsUserAuthenticated                 (19),
        ExecutionFinished                       (20),
        GetCurrentVehicle                       (21),
        ResetSDK                                (22),
    }
}
