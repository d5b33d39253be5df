package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.TextureView

/**
 * A TextureView for the action bar's video background; its player follows the action bar's
 * lifecycle calls (nothing gives it a video source).
 */
class VideoTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs) {

    private var player: MediaPlayer? = null

    fun resume() {
        player?.takeIf { !it.isPlaying }?.start()
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun stop() {
        player?.takeIf { it.isPlaying }?.stop()
    }

    fun destroy() {
        player?.release()
        player = null
    }
}
