package com.Renrivo.android.slitte.data.model

/**
 * A calendar event a page asks to save (call 29); times in seconds.
 */
class Event {
    var name: String? = null
    var location: String? = null
    var description: String? = null
    var startTimeInt: Int = 0
    var endTimeInt: Int = 0
}
