/*
 * Plays a video from a URL passed in the launching intent, full screen with ExoPlayer. onCreate
 * sets up window inset handling, finishes at once if the URL extra is missing, and otherwise
 * builds and prepares the player without starting it. The player listener starts playback on the
 * first ready state, hides the spinner and hides the system bars two seconds later. Each touch
 * schedules the bars to hide again after TIME_OUT, and onDestroy releases the player.
 */
package com.Renrivo.android.slitte

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.MediaController
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.databinding.ActivityFullscreenVideoBinding
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FullScreenVideoActivity : BaseActivity() {
    private lateinit var binding: ActivityFullscreenVideoBinding
    private val mediaController by lazy { MediaController(this) }

    @Suppress("DEPRECATION")
    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set status bar to black for full screen video
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v,insets ->
            v.setBackgroundColor(Color.Black.toArgb())
            SlitteApp.setSystemBarTexColorDependingOnColor(this, Color.Black.toArgb())
            // Only the side cutout becomes padding. For example, a left cutout of 80 px gives 80
            // px of left padding. The returned insets keep the cutout's top and bottom but report
            // 0 on the sides, so children do not pad those sides again.
            val insetsType = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            v.setPadding(insetsType.left, 0, insetsType.right, 0)
            val sidePadding = Insets.of(0 , insetsType.top, 0, insetsType.bottom)
            WindowInsetsCompat.Builder(insets)
                .setInsets(WindowInsetsCompat.Type.displayCutout(), sidePadding)
                .build()
        }
        // The overlay feature must be requested before super.onCreate and setContentView, which is
        // why this call comes first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)

        super.onCreate(savedInstanceState)
        binding = ActivityFullscreenVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.pbLoading.indeterminateDrawable.setColorFilter(ColorManager.getINSTANCE().waitcursor, PorterDuff.Mode.SRC_ATOP)

        // The activity finishes when the URL extra is missing. binding is already set by then, so
        // onDestroy can still read it.
        if (intent == null || !intent.hasExtra(INTENT_EXTRA_URL)) {
            finish()
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(binding.mainLayout) { v,insets ->
                v.setBackgroundColor(Color.Black.toArgb())
                // The combined mask yields the largest inset per side. With a 24 px status bar and
                // a 32 px top cutout, the top padding is 32.
                val insetsType = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.displayCutout()
                    or WindowInsetsCompat.Type.ime())
                v.setPadding(insetsType.left, insetsType.top, insetsType.right, insetsType.bottom)

                // These inset types are returned as NONE, marking them consumed, so child views do
                // not add the same padding a second time.
                WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build()
            }
            // This replaces the decorView listener set at the top of onCreate. From here on, the
            // decor pads for every bar type, not just side cutouts.
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v,insets ->
                v.setBackgroundColor(Color.Black.toArgb())
                val insetsType = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.displayCutout()
                            or WindowInsetsCompat.Type.ime()
                )
                v.setPadding(insetsType.left, insetsType.top, insetsType.right, insetsType.bottom)

                WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build()
            }
            // Every touch posts another delayed hide without cancelling earlier ones. Returning
            // false lets the touch continue to other handlers.
            binding.rlFullScreenVideoContainer.setOnTouchListener { ctl, event ->
                ctl.postDelayed({
                    hideSystemUi()
                },TIME_OUT.toLong())
                false
            }
            @Suppress("DEPRECATION") val exoplayer = ExoPlayer.Builder(this).build()
            binding.vvFullscreenVideo.player = exoplayer
            binding.vvFullscreenVideo.keepScreenOn = true
            binding.vvFullscreenVideo.setOnTouchListener { ctl, event ->
                ctl.postDelayed({
                    hideSystemUi()
                },TIME_OUT.toLong())
                false
            }

            exoplayer.addListener(object : Player.Listener {
                @Deprecated("Deprecated in Java")
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // STATE_READY can be reported again after buffering or a pause. The isPlaying
                    // and spinner checks keep play() and the hide from repeating after the start.
                    if (playbackState == Player.STATE_READY) {
                        // The block only runs once the lifecycle is at least CREATED, and it does
                        // its work on the main thread, where views may be changed.
                        lifecycleScope.launchWhenCreated {
                            withContext(Dispatchers.Main) {
                                if (!exoplayer.isPlaying && binding.pbLoading.visibility != View.GONE) {
                                    binding.pbLoading.visibility = View.GONE
                                    exoplayer.play()
                                    binding.pbLoading.postDelayed({
                                        hideSystemUi()
                                    }, 2000)
                                }
                            }
                        }
                    }
                }
            })
            // The extra is known to exist here because of the check above.
            val mediaItem = MediaItem.fromUri(Uri.parse(intent.getStringExtra(INTENT_EXTRA_URL)))
            exoplayer.setMediaItem(mediaItem)
            // With playWhenReady false, playback starts only through play() in the listener, after
            // the spinner is hidden.
            exoplayer.playWhenReady = false
            exoplayer.prepare()
        }
    }

    override fun onDestroy() {
        // The safe call covers the early-finish path, where no player was ever attached.
        binding.vvFullscreenVideo.player?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The bar text colour is set again on every resume, in case it changed while the activity
        // was in the background.
        SlitteApp.setSystemBarTexColorDependingOnColor(this, Color.Black.toArgb())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.v(TAG, "onOptionItemSelected")
        if (item.itemId == android.R.id.home) {
            // The home button is routed to the back dispatcher, and the super call still runs
            // whatever the item.
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // Switches the window to immersive full screen, hiding status and navigation bars
    @Suppress("DEPRECATION")
    private fun hideSystemUi() {
        // Hiding is deferred through the lifecycle scope, so delayed callbacks posted from touches
        // run on the main thread.
        lifecycleScope.launchWhenCreated {
            withContext(Dispatchers.Main) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
            }
        }
    }

    companion object {
        /**
         * Callers put the video URL under this key. Without it, the activity closes immediately.
         */
        const val INTENT_EXTRA_URL = "INTENT_EXTRA_URL"
        /**
         * The delay in milliseconds between a touch and re-hiding the system bars.
         */
        private const val TIME_OUT = 5000
        private val TAG: String = FullScreenVideoActivity::class.java.name
    }
}
