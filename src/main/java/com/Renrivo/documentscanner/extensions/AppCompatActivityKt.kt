package com.renrivo.documentscanner.extensions

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Only portrait changes the window; landscape keeps its bars. The assignment replaces any system
 * UI flags already set on the decor view.
 */
fun AppCompatActivity.triggerFullscreen() {
    if(this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // Nothing to change in landscape.
    } else {
        // In portrait use white navigation bar.
        this.window.navigationBarColor = Color.WHITE

        // Lay out the content behind the navigation bar.
        @Suppress("deprecation")
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
}
