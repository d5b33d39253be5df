package com.Renrivo.android.slitte.fragments.preference.data

/**
 * Holds the information about the used open source packages
 */
data class OpenSourceInfo(
    val name: String,
    val licenseInfo: String,
    val url: String? = null,
    val licenseUrl: String? = null
)
