/*
 * Sends a dialog description to the native side and reports the user's choice back to a script
 * callback. The dialog and callback fields must be set before call() runs. call() passes the
 * dialog to execute, and the handler turns the chosen ButtonTypes into its integer value before
 * injectJavascript sends it to the callback. Dialog, Button and Icon hold the dialog's contents,
 * and their helpers look up buttons by type and turn colour strings and the numeric input type
 * into usable values.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.graphics.Color
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowDialogCall : BaseChaynsCall() {
    private lateinit var dialog: Dialog
    private lateinit var callback: String

    /**
     * Both fields are lateinit, so building this array throws UninitializedPropertyAccessException
     * if either one was never assigned.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, dialog)
    }

    override fun call() {
        // The script receives ShowDialogCallResponse, which holds a plain int, so POSITIVE arrives
        // as 1 and CANCEL as -1.
        execute(dialog) { buttonType: ButtonTypes ->
            injectJavascript(callback, ShowDialogCallResponse(buttonType))
        }
    }

    enum class InputType {
        NORMAL,
        PASSWORD,
        NUMBER
    }

    private inner class ShowDialogCallResponse(buttonType: ButtonTypes) {
        val buttonType: Int = buttonType.value

    }

    data class Dialog(
        val title: String,
        val text: String? = null,
        val message: String,
        val buttons: ArrayList<Button>,
        val multiselect: Boolean = false,
        val quickfind: Boolean = false,
        val displayMe: Boolean = false,
        val placeholderText: String? = null,
        val placeholderColor: String? = null,
        val textColor: String? = null,
        val cancelable: Boolean = true,
        val type: Int = 0
    ) {
        /**
         * Returns the first button in list order whose parsed type matches. A button whose raw
         * type is not -1, 0 or 1 parses to null and can never match, and the result is null when
         * nothing matches.
         */
        fun getButton(type: ButtonTypes): Button? {
            buttons.forEach {
                if (it.getButtonType()?.value == type.value) {
                    return it
                }
            }
            return null
        }

        fun getButtonText(type: ButtonTypes): String? {
            return getButton(type)?.text
        }

        fun getButtonIcon(type: ButtonTypes): Icon? {
            return getButton(type)?.icon
        }

        /**
         * Null only when no button of that type exists; otherwise collapseTime, which defaults to
         * 0.
         */
        fun getButtonCloseTime(type: ButtonTypes): Int? {
            return getButton(type)?.collapseTime
        }

        /**
         * Maps type onto InputType by ordinal: 0 gives NORMAL, 1 PASSWORD, 2 NUMBER, and 3 or
         * higher falls back to NORMAL.
         */
        fun getInputType(): InputType {
            var returnValue = InputType.NORMAL
            if (type < InputType.values().size) {
                returnValue = InputType.values()[type]
            }
            return returnValue
        }
    }

    enum class ButtonTypes(val value: Int) {
        CANCEL(-1),
        NEGATIVE(0),
        POSITIVE(1),
    }

    class Button(
        val text: String,
        val textColor: String? = null,
        val backgroundColor: String? = null,
        private val buttonType: Int = ButtonTypes.NEGATIVE.value,
        val icon: Icon? = null,
        val collapseTime: Int = 0
    ) {
        /**
         * Linear search by value, so a raw buttonType of 5 yields null.
         */
        fun getButtonType(): ButtonTypes? {
            for (type in ButtonTypes.values()) {
                if (type.value == buttonType) {
                    return type
                }
            }
            return null
        }

        /**
         * Returns the colour int from Color.parseColor, or Int.MIN_VALUE when the string is null
         * or parseColor throws on text it cannot read.
         */
        fun parseBackgroundColor(): Int {
            try {
                if (backgroundColor != null) {
                    return Color.parseColor(backgroundColor)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Int.MIN_VALUE
        }

        /**
         * Same Int.MIN_VALUE rule as parseBackgroundColor, applied to textColor.
         */
        fun parseTextColor(): Int {
            try {
                if (textColor != null) {
                    return Color.parseColor(textColor)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Int.MIN_VALUE
        }
    }

    data class Icon(
        val name: String,
        val color: String? = null
    )
}
