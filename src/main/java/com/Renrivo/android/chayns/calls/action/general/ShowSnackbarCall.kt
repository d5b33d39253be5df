/*
 * Turns a snackbar request into one execute call: the required message supplies text and a parsed
 * color, and the optional icon and button add their own text and color. The background color
 * string is parsed the same way, and any color that is missing or fails to parse is sent as
 * Int.MIN_VALUE. The response from the snackbar is injected into the JavaScript callback named by
 * callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.graphics.Color
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.google.gson.annotations.SerializedName

class ShowSnackbarCall : BaseChaynsCall() {
    private var duration = 0
    private lateinit var message: ViewProperty
    private var button: ViewProperty? = null
    private var icon: ViewProperty? = null
    private var backgroundColor: String? = null
    private lateinit var callback: String
    /**
     * Always true, because it is a val with no other assignment.
     */
    private val permanent = true

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(message, callback)
    }

    /**
     * Pairs a text with a color string, and the color string is parsed again on each read of
     * color.
     */
    private inner class ViewProperty {
        val text: String? = null

        @SerializedName("color")
        val _color: String? = null

        // Falls back to Int.MIN_VALUE when the color is missing or can't be parsed
        val color: Int
            get() {
                var parsedColor = Int.MIN_VALUE
                try {
                    parsedColor = Color.parseColor(_color)
                } catch (ignored: Exception) {
                }
                return parsedColor
            }
    }

    override fun call() {
        // Without message text, nothing is passed to execute and the callback is never injected.
        if (message.text != null) {
            // "#FF0000" parses to 0xFFFF0000, while null or an unknown name throws and leaves
            // Int.MIN_VALUE.
            var completeBackgroundColor = Int.MIN_VALUE
            try {
                completeBackgroundColor = Color.parseColor(backgroundColor)
            } catch (ignored: Exception) {
            }

            execute(
                message.text,
                message.color,
                icon?.text,
                icon?.color ?: Int.MIN_VALUE,
                button?.text,
                button?.color ?: Int.MIN_VALUE,
                completeBackgroundColor,
                permanent,
                duration,
                { response: Any? ->
                    injectJavascript(
                        callback,
                        response
                    )
                }
            )
        }
    }

    class Response(private val closed: Boolean, private val buttonClicked: Boolean)
}
