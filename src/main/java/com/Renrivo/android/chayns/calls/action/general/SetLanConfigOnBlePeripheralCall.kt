package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetLanConfigOnBlePeripheralCall] sends the LAN configuration once to a BLE peripheral.
 * <h4>Callback data</h4>
 *  * [callback] receives the result of writing the configuration into the BLE peripheral.
 * <br><table>
 * <tr><th><b>Type</b></th><th><b>Description</b></th></tr>
 * <tr>
 * <td>[Int]</td>
 * <td> the current [LanConnectionState] of the BLE peripheral.</td>
 * </tr>
 * </table>
 * <p>
 *  @param setupKey The key to which the LAN configuration will be sent.
 *  @param activeDhcp Set the device to DHCP or static IP.
 *  @param ipAddress IP address (optional).
 *  @param defaultGateway Default gateway address (optional).
 *  @param dnsServer DNS server address (optional).
 *  @param subnetMask Subnet mask (optional).
 */
class SetLanConfigOnBlePeripheralCall : BaseChaynsCall() {

    private lateinit var setupKey: String
    private var activeDhcp: Boolean = false
    private var ipAddress: String? = null
    private var defaultGateway: String? = null
    private var dnsServer: String? = null
    private var subnetMask: String? = null
    private lateinit var callback: String

    /***************************************
     *  Enum with the possible LanConnectionStates from the BLE peripheral
     **************************************/
    enum class LanConnectionState (val value: Int){
        SERVER_NOT_REACHABLE(-7),
        DEVICE_NOT_CONNECTED(-6),
        NOT_SUPPORTED(-5),
        LAN_DISCONNECTED(-4),
        CONNECT_FAILED(-3),
        WRITE_CONFIG_FAILED(-2),
        INVALID_CONFIG(-1),
        SEND_CONFIG(1),
        WRITE_CONFIG_OK(2),
        CONNECTED(3)
    }

    /***************************************
     *  Response object, only contains the status
     **************************************/
    class SetLanConfigOnBlePeripheralResponse(lanStatus: Int) {
        private val lanStatus: Int? = lanStatus
    }

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        // callback and setupKey are lateinit, so reading them here throws if either was never set;
        // activeDhcp always has a value, false by default.
        return arrayOf(callback, setupKey, activeDhcp)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // The four address fields may be null and are passed on unchanged; the callback receives
        // the typed response holding only lanStatus.
        execute(setupKey, activeDhcp, ipAddress, defaultGateway, dnsServer, subnetMask) { value: SetLanConfigOnBlePeripheralResponse -> injectJavascript(callback, value) }
    }
}
