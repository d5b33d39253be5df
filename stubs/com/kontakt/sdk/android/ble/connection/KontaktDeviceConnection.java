// Stand-in for the Kontakt beacon SDK (com.kontakt.sdk.android), which no registry serves: only the members the app
// calls. The Bluetooth connection to one Kontakt beacon.
package com.kontakt.sdk.android.ble.connection;

public interface KontaktDeviceConnection {
    void connect();
}
