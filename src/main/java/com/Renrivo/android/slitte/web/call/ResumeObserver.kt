/*
 * Defers creating the site view until the activity next resumes. On ON_RESUME it passes the stored
 * bundle to createChaynsSiteView, then unregisters itself so this runs once.
 */
package com.Renrivo.android.slitte.web.call

import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.Renrivo.android.slitte.SlitteActivity

class ResumeObserver(private val createSiteArgs: Bundle) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        SlitteActivity.instance?.createChaynsSiteView(createSiteArgs)
        // Only needed for a single resume
        SlitteActivity.instance?.lifecycle?.removeObserver(this)
    }
}
