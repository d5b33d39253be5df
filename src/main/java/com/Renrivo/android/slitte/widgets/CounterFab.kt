package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The floating action button a tapp page can show (IChaynsWebView.showFabButton).
 */
class CounterFab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FloatingActionButton(context, attrs)
