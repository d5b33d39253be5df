/*
 * Supplies the colour manager's body text colour, read at each call.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.colors.ColorManager

internal object NonSelectedTextColor : () -> Int {
    override fun invoke() = ColorManager.getINSTANCE().bodyText
}
