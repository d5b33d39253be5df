package com.Renrivo.android.slitte.data.model

import org.json.JSONObject

/**
 * What the bike backend is asked for: which bike, by whom, with which auth type and body.
 */
class BikeActionBundle(
    val bikeId: String,
    val tobitUserId: Int,
    val isMultiSearch: Boolean,
    val authType: Int,
    val requestBody: JSONObject?,
    val qa: Boolean
)
