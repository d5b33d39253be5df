/*
 * Supplies the colour manager's inactive-menu background colour, read at each call.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.colors.ColorManager

internal object NonSelectedBackgroundColor : () -> Int {
    override fun invoke() = ColorManager.getINSTANCE().menuInActiveBackground
}
