/*
 * Shows a full-screen login prompt whose texts come from TextStrings and whose colors come from
 * ColorManager. Tapping the button starts login through LoginManager. The screen follows the
 * rotation setting by registering an observer in onCreate and unregistering it in onDestroy. Back
 * presses go through a callback that first shows a toast and quits the whole app if back is
 * pressed again within half a second.
 */
package com.Renrivo.android.slitte

import android.database.ContentObserver
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.databinding.ActivityForceloginBinding
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.util.TextStrings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.system.exitProcess

class ForceLoginActivity : AppCompatActivity() {
    /**
     * Stays true for 500 ms after a back press; a second press while it is set quits the app.
     */
    var doubleBackToExitPressedOnce: Boolean = false
    private lateinit var binding: ActivityForceloginBinding
    private var rotationObserver: ContentObserver? = null

    /**
     * These getters read binding on every access, so they can only be used after onCreate has
     * assigned it.
     */
    private val btnLogin: Button get() = binding.btnForceLogin
    private val clForceLogin: ConstraintLayout get() = binding.clForceLogin
    private val forceLogin: TextView get() = binding.tvForceLogin
    private val forceLoginDesc: TextView get() = binding.tvForceLogingDesc

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullscreenFlags()

        // Rotation is set and the observer is registered before super.onCreate; the observer is
        // kept so that onDestroy can unregister it.
        SlitteApp.setActivityRotation(this)
        rotationObserver = registerRotationSensor(this)

        super.onCreate(savedInstanceState)
        binding = ActivityForceloginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registered with this activity as its lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val menuActiveTextColor =
            ColorManager.getINSTANCE().menuActiveText

        forceLogin.apply {
            text = TextStrings.General.login
            setTextColor(menuActiveTextColor)
        }

        forceLoginDesc.apply {
            text = TextStrings.ForceLogin.description
            setTextColor(menuActiveTextColor)
        }

        btnLogin.apply {
            text = TextStrings.General.login
            setOnClickListener {
                // Uses this screen when no SlitteActivity instance is alive.
                LoginManager.getInstance().login(SlitteActivity.getInstance() ?: this@ForceLoginActivity, false)
            }
        }

        ContextCompat.getDrawable(this, R.drawable.rounded_corner)?.apply {
            mutate()
            @Suppress("DEPRECATION")
            setColorFilter(
                SlitteApp.getDefaultColorSchemeColor(),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        clForceLogin.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
    }

    override fun onDestroy() {
        rotationObserver?.let { unregisterRotationObserver(this, it) }
        super.onDestroy()
    }

    private fun setFullscreenFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val actionBar = supportActionBar
        actionBar?.hide()
    }

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (doubleBackToExitPressedOnce) {
                // finishAffinity closes this task's activities and exitProcess then ends the
                // process, so the lines below never run on this path.
                finishAffinity()
                exitProcess(0)
            }
            doubleBackToExitPressedOnce = true
            // The coroutine runs in lifecycleScope, so it is cancelled along with the activity;
            // the 500 ms window starts when the toast is shown, not when it disappears.
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@ForceLoginActivity,
                        TextStrings.General.tapTwiceToExit,
                        Toast.LENGTH_SHORT
                    ).show()
                    delay(500)
                    doubleBackToExitPressedOnce = false
                }
            }
        }
    }
}
