package com.Renrivo.android.slitte.data.model

/**
 * A beacon the beacon administration lists for a site; the app only tells whether a site has any.
 */
class AvailableBeacon
