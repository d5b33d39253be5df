/*
 * Hosts the settings screen by placing a SlittePreferenceFragment inside a custom action bar
 * layout whose colours come from ColorManager's toolbar colour. onCreate sets up rotation
 * handling, pads the root view for window insets, tints the title and back button by toolbar
 * luminance, loads the fragment and publishes the instance in the static prefActivity. Back
 * presses go to an open web dialog through the EventBus when there is one; otherwise the screen
 * closes with a slide-out animation. onDestroy undoes the rotation observer and the static
 * reference, and resets the web dialog state that onCreate also resets.
 */
package com.Renrivo.android.slitte

import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log

class SlittePreferenceActivity  : BaseActivity() {
    private var rotationObserver: ContentObserver? = null
    /**
     * While WebDialogWrapper reports a shown dialog, the press is posted as OnBackPressedEvent
     * instead of closing the screen; otherwise it finishes the same way closeSettings does.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val isShowingDialog = WebDialogWrapper.getInstance()?.isWebDialogShown ?: false
            if (isShowingDialog) {
                try {
                    EventBus.getInstance().post(OnBackPressedEvent())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                finish()
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
            }
        }
    }
    private var m_handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        setContentView(R.layout.activity_preferences)
        SlitteApp.setActivityRotation(this)
        // Kept so onDestroy can unregister the same observer.
        rotationObserver = registerRotationSensor(this)
        super.onCreate(savedInstanceState)
        // Passing this as lifecycle owner ties the callback to the activity's lifecycle, so the
        // back button click below also reaches it through the dispatcher.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val mainLayout = findViewById<View>(R.id.mainLayout)
        val actionBar = findViewById<LinearLayout>(R.id.custom_action_bar)
        val backButton = findViewById<ImageView>(R.id.custom_action_bar_back)
        val titleView = findViewById<TextView>(R.id.custom_action_bar_title)

        mainLayout?.let {
            // On every inset dispatch the root is repainted with the toolbar colour and padded by
            // the combined system bar, cutout and keyboard insets. Those three types are then
            // returned as zero, so child views do not pad for them a second time.
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, windowInsets ->
                view.setBackgroundColor(ColorManager.getINSTANCE().toolbar)
                SlitteApp.setSystemBarTexColorDependingOnColor(this, ColorManager.getINSTANCE().toolbar)
                var insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime())
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom)

                WindowInsetsCompat.Builder(windowInsets)
                        .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
                        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.NONE)
                        .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                        .build()
            }
        }
        actionBar?.setBackgroundColor(ColorManager.getINSTANCE().toolbar)
        backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Luminance runs from 0 to 1: a white toolbar at about 1.0 gets black icons and text,
        // while a black toolbar at 0 gets white ones, with the switch at 0.6.
        val luminance = Color(ColorManager.getINSTANCE().toolbar).luminance()
        if (luminance >= 0.6f) {
            titleView.setTextColor(Color.Black.toArgb())
            backButton.setColorFilter(Color.Black.toArgb())
        } else {
            titleView.setTextColor(Color.White.toArgb())
            backButton.setColorFilter(Color.White.toArgb())
        }

        if (titleView != null) {
            titleView.text = ""
            titleView.visibility = View.GONE
        }

        val manager = fragmentManager
        // The tag is how onResume finds this fragment again, and replace drops whatever fragment
        // the container held before.
        manager.beginTransaction().replace(R.id.fragment_container, SlittePreferenceFragment(), "PREF_FRAGMANET").commit()

        setContentColor()
        this.m_handler = Handler(mainLooper)
        // Clears any web dialog state left from an earlier screen; onDestroy does the same on the
        // way out.
        WebDialogWrapper.getInstance()?.returnDefaultValueAndReset()
        // The static reference is valid from here until onDestroy clears it, and only this class
        // can set it.
        prefActivity = this
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the content colour after a configuration change such as a light or dark mode
        // switch, then asks NativeDialog to recolour its views.
        updateColorMode()
        NativeDialog.forceViewRecolor()
    }

    fun closeSettings()
    {
        this.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
    }

    fun updateColorMode()
    {
        setContentColor()
    }

    /**
     * Paints the fragment container with the background colour; it is called from onCreate and
     * through updateColorMode.
     */
    private fun setContentColor()
    {
        findViewById<View>(R.id.fragment_container).setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onDestroy() {
        rotationObserver?.let {
            unregisterRotationObserver(this, it)
        }
        prefActivity = null
        super.onDestroy()
        WebDialogWrapper.getInstance()?.returnDefaultValueAndReset()
    }

    override fun onResume() {
        super.onResume()
        SlitteApp.setSystemBarTexColorDependingOnColor(this, ColorManager.getINSTANCE().toolbar)
        // Looks up the fragment added in onCreate by its tag and calls its onResume again only
        // while it is visible.
        val frag = fragmentManager.findFragmentByTag("PREF_FRAGMANET") as SlittePreferenceFragment
        if (frag.isVisible)
            frag.onResume()
    }

    companion object {
        private val TAG = SlittePreferenceActivity::class.java.name

        @JvmStatic
        var prefActivity: SlittePreferenceActivity? = null
            private set
    }
}
