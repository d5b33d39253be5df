package com.renrivo.android.utilities.ble

/**
 * How an Airdentify was discovered; None when that is not known.
 */
enum class DiscoveryType {
    None
}
