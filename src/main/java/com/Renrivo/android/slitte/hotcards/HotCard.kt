/*
 * Carries one hot card's values as a data class, with times and URLs kept as plain strings.
 */
package com.Renrivo.android.slitte.hotcards

import com.Renrivo.android.slitte.ColorMode

data class HotCard(
    val reservationId: String,
    val showname: String,
    val locationId: Int,
    val systemId: Int,
    var color: String?,
    val colorMode: Int = ColorMode.COLOR_MODE_DEFAULT.number,
    val startTime: String,
    val endTime: String,
    val url: String,
    val remoteEntryUrl: String?,
    val scope: String?,
    val imageUrl: String?,
    val hideEndTime: Boolean = false,
    var hotTime: String? = null,
    var autoOpen: Boolean? = null
)
