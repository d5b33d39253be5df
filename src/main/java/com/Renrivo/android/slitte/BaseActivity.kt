/*
 * Base activity that fits the window around display cutouts and sets the task description when it
 * is created. It also creates the Facebook CallbackManager and passes activity and permission
 * results to both that manager and PermissionManager. The lifecycle hooks tell CustomToast to
 * resume, pause and destroy for this activity. callbackManager exists only after onCreate has run.
 */
package com.Renrivo.android.slitte

import android.app.ActivityManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.widgets.CustomToast
import com.facebook.CallbackManager
import com.renrivo.javaLogger.Log

open class BaseActivity : AppCompatActivity() {

    companion object {
        private val TAG = BaseActivity::class.java.name
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     * The private setter stops other code from replacing it.
     */
    lateinit var callbackManager: CallbackManager
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "BaseActivitiy")


        // Registered before super.onCreate. The decor view is painted black, so the strips opened
        // up by the side padding show black.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
            view.setBackgroundColor(Color.Black.toArgb())
            // Only the horizontal cutout is applied as padding; top and bottom are passed on as insets
            val cutout = windowInsets.getInsets(
                WindowInsetsCompat.Type.displayCutout()
            )
            // Example: a cutout of (left 80, top 40, right 0, bottom 0) gives padding of 80 on the
            // left and passes on insets of (0, 40, 0, 0).
            view.setPadding(cutout.left, 0, cutout.right, 0)
            val mutableInsets = Insets.of(0, cutout.top, 0, cutout.bottom)
            WindowInsetsCompat.Builder(windowInsets)
                .setInsets(WindowInsetsCompat.Type.displayCutout(), mutableInsets)
                .build()
        }

        super.onCreate(savedInstanceState)

        callbackManager = CallbackManager.Factory.create()
        // Sets the label, icon and toolbar color for this activity's entry in the recent-apps
        // list.
        setTaskDescription(
            ActivityManager.TaskDescription(
                getString(R.string.location_name), R.drawable.icon_286x286,
                ColorManager.getINSTANCE().toolbar
            )
        )
    }

    fun setActionBarColor() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The later setDisplayShowTitleEnabled(false) call wins, so the title stays hidden
            // while the up arrow is shown.
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().toolbar))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both handlers receive every result, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        PermissionManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        CustomToast.resumeToast(this)
    }

    override fun onPause() {
        super.onPause()
        CustomToast.pauseToast(this)
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while the activity is still alive.
        CustomToast.destroyToast(this)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs after the default handling and gets every permission result.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
