package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * The admin-mode switch of the side menu rows (left_menu_group).
 */
class SwitchPlus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs)
