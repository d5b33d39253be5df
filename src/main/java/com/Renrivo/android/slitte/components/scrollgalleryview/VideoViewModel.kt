/*
 * Holds two LiveData flags for one video, playing and controls visible, both starting false. The
 * fragment writes them and observes them to decide whether to show the play icon.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VideoViewModel : ViewModel() {
    private val isPlaying = MutableLiveData(false)
    private val areControlsVisible = MutableLiveData(false)

    fun isPlaying(): LiveData<Boolean> {
        return isPlaying
    }

    fun setIsPlaying(isPlaying: Boolean) {
        // Skips unchanged values, so the 500 ms poll does not wake observers on every tick; the
        // controls setter has no such check.
        if (isPlaying != this.isPlaying.value) {
            this.isPlaying.value = isPlaying
        }
    }

    fun areControlsVisible(): LiveData<Boolean> {
        return areControlsVisible
    }

    fun setAreControlsVisible(areVisible: Boolean) {
        this.areControlsVisible.value = areVisible
    }
}
