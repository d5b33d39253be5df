// Stand-in for the maker's lock module of the BLE device-control library (no registry serves it):
// the state a lock reports.
package com.renrivo.labs.vianslock;

public class ViansLockState {
    public static class ViansLockData {
        public Boolean pairingMode;
        public Boolean fingerprintSupported;
        public Boolean nfcSupported;
    }
}
