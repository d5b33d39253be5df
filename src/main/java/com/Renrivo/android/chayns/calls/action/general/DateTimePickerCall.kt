package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode zeigt einen Kalender an um ein Datum auswählen zu lassen. Dieser Datums-Picker kann als Datums-Auswahl, als Uhrzeit-Auswahl oder als Datums-Auswahl+Uhrzeit-Auswahl sein.
 */
class DateTimePickerCall : BaseChaynsCall() {

    /**
     * Daten werden als Javascript-Timestamp übertragen
     */
    private var selectedDate: Long = 0L
        set(value) {
            // The incoming value is multiplied by 1000, so 1700 is stored as 1700000. A value
            // never set stays 0.
            field = value * 1000
        }


    private var minuteInterval: Int = 0

    /**
     * Daten werden als Javascript-Timestamp übertragen
     */
    private var minDate: Long = 0L
        set(value) {
            // Same factor of 1000 as selectedDate.
            field = value * 1000
        }

    /**
     * Daten werden als Javascript-Timestamp übertragen
     */
    private var maxDate: Long = 0L
        set(value) {
            field = value * 1000
        }

    private lateinit var callback: String

    /** also see [DatePickerType] */
    private val type: Int = DatePickerType.dateTime.value

    /**
     * Returns null when type matches no value. That null then appears among the required
     * parameters.
     */
    private fun parseDatePickerType(): DatePickerType? {
        for (datePickerType in DatePickerType.values()) {
            if (datePickerType.value == type) {
                return datePickerType
            }
        }
        return null
    }


    private val title: String = ""

    private val message = ""


    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, parseDatePickerType())
    }

    override fun call() {
        execute(parseDatePickerType(), title, message, minuteInterval, selectedDate, minDate, maxDate) {
            injectJavascript(callback, it)
        }
    }


    data class DateTimePickerCallResponse(
            private val selectedDate: Long
    )


    /**
     * Values are 1, 2 and 4, not ordinals, so lookup compares value.
     */
    enum class DatePickerType(val value: Int) {
        date(1),
        time(2),
        dateTime(4)
    }
}
