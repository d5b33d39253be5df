/*
 * Plays one video inside a fragment: onCreateView loads the URI from the media info, starts
 * playback once the video is prepared, and pauses at the first frame when rendering begins. While
 * the fragment is resumed, a main-thread handler polls the VideoView every 500 ms and writes the
 * result into the view model. Two LiveData observers combine the playing state with the
 * controller's visibility to show or hide the play icon and to notify the click listener. The
 * MediaController is created only after rendering starts, so onPause and the touch handler check
 * that it exists. setMediaInfo must be called before the view is created.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.IconView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.Renrivo.android.slitte.R

/**
 * Fragment for VideoView. Needed for lifecycle events.
 */
internal class VideoFragment : Fragment() {

    lateinit var viewModel: VideoViewModel

    /**
     * Read only in onCreateView, so it must be set before that runs; when it is null, a null URI
     * is passed to setVideoURI.
     */
    private var mMediaInfo: MediaInfo? = null

    /**
     * Every callback goes through a safe call, so with no listener set the notifications are
     * skipped.
     */
    private var onVideoClickListener: ScrollGalleryView.OnVideoClickListener? = null

    fun setVideoClickListener(onVideoClickListener: ScrollGalleryView.OnVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener
    }

    fun setMediaInfo(mediaInfo: MediaInfo?) {
        this.mMediaInfo = mediaInfo
    }

    private lateinit var videoView: VideoView
    /**
     * Runs on the main looper and is shared by the polling runnable; onPause clears everything
     * posted to it.
     */
    val isRunningTester = Handler(Looper.getMainLooper())

    // Polls the playback state while the fragment is resumed
    private val isRunningRunnable by lazy {
        object : Runnable {
            override fun run() {
                // setIsPlaying ignores unchanged values, so observers fire only when playback
                // starts or stops.
                viewModel.setIsPlaying(videoView.isPlaying)
                // Reposts itself, so polling repeats every 500 ms until onPause removes it.
                isRunningTester.postDelayed(this, 500)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the flags belong to this one video page.
        viewModel = ViewModelProvider(this)[VideoViewModel::class.java]

        val view = inflater.inflate(R.layout.scrollgalleryview_video_fragment, container, false)
        videoView = view.findViewById(R.id.videoView)
        val ivPlayBtn: IconView = view.findViewById(R.id.ivPlayBtn)
        ivPlayBtn.setOnClickListener {
            videoView.start()
        }
        // Playing hides the icon. Stopped shows it only while the controller is hidden. For
        // example, pausing while the controller is shown keeps the icon hidden until the
        // controller detaches and the other observer shows it.
        viewModel.isPlaying().observe(viewLifecycleOwner) {
            if (it == true) {
                onVideoClickListener?.onControlsVisible()
                ivPlayBtn.visibility = View.GONE
            } else if (viewModel.areControlsVisible().value == false) {
                ivPlayBtn.visibility = View.VISIBLE
                onVideoClickListener?.onControlsHidden()
            }
        }
        // Mirrors the playing observer, so the icon appears only when both flags are false.
        viewModel.areControlsVisible().observe(viewLifecycleOwner) {
            if (it == true) {
                onVideoClickListener?.onControlsVisible()
                ivPlayBtn.visibility = View.GONE
            } else if (viewModel.isPlaying().value == false) {
                ivPlayBtn.visibility = View.VISIBLE
                onVideoClickListener?.onControlsHidden()
            }
        }

        // Returning false at the end leaves each info event unhandled, so other handling still
        // applies.
        videoView.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // One-time hack: once rendering starts, pause the video at its first frame
                videoView.pause()
                // Rewinds to the start, so the paused page shows the first frame.
                videoView.seekTo(0)

                // Built only after the first frame renders; before that, taps are ignored.
                mediaController = MediaController(videoView.context)
                mediaController.setAnchorView(mediaController)
                // Attach and detach events drive areControlsVisible, which feeds the icon logic
                // above.
                mediaController.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        viewModel.setAreControlsVisible(true)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        viewModel.setAreControlsVisible(false)
                    }

                })
                videoView.setMediaController(mediaController)
            }
            // Installed on each info event. When the finger lifts, it toggles the controller;
            // returning true consumes every touch.
            videoView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP && ::mediaController.isInitialized) {
                    if (mediaController.isShowing) {
                        mediaController.hide()
                    } else {
                        mediaController.show()
                    }
                }
                true
            }
            return@setOnInfoListener false
        }
        // Starts playback as soon as the video is prepared; the render-start branch then pauses
        // it.
        videoView.setOnPreparedListener {
            videoView.start()
        }
        videoView.setVideoURI(mMediaInfo?.loader?.uri)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Polling begins 500 ms after resume.
        isRunningTester.postDelayed(isRunningRunnable, 500)
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every callback, including the polling runnable.
        isRunningTester.removeCallbacksAndMessages(null)
        // The controller only exists once the video has started rendering
        if (::mediaController.isInitialized) {
            mediaController.hide()
        }
        videoView.pause()
    }

    /**
     * Assigned only in the render-start branch of the info listener.
     */
    private lateinit var mediaController: MediaController

}
