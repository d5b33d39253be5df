package com.Renrivo.android.slitte.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.renrivo.javaLogger.Log

/**
 * class to manage the review process of the app
 *
 * The Singleton can be get with the static getter
 */
class AppReviewManager private constructor(private val reviewManager: ReviewManager) {

    /**
     * ask for in app review dialog if possible (google play services available)
     *
     * @param activity activity in which context the review dialog request is started
     * @param callback on success/failure
     */
    fun requestReviewDialog(activity: Activity, callback: IValueCallback<Boolean>) {
        // Without Play services no review flow can be requested, so the callback gets false at
        // once.
        if (!SlitteApp.isGooglePlayServicesAvailable()) {
            callback.callback(false)
            return
        }

        // Request a ReviewInfo object.
        if (SlitteApp.isGooglePlayServicesAvailable()) {
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener {
                        // True means only that the launch flow completed, not that the user left a
                        // review.
                        callback.callback(true)
                    }
                } else {
                    Log.w(
                        TAG,
                        "Failed to request review flow with code: ${task.exception}",
                    )
                    // A failed ReviewInfo request reports false and launches nothing.
                    callback.callback(false)
                }
            }
        } else {
            callback.callback(false)
        }
    }

    companion object {
        private const val TAG: String = "AppReviewManager"

        /**
         * Volatile so threads reading outside the lock see the fully created instance.
         */
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: AppReviewManager? = null

        /**
         * getter to get the application singleton. In case that the singleton was not created yet,
         * the singleton will be created in this method
         *
         * @param context application context
         * @return singleton AppReviewManager
         */
        @JvmStatic
        fun getInstance(context: Context): AppReviewManager =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so concurrent first callers create only one
                // instance; only the first caller's context is used.
                INSTANCE ?: AppReviewManager(ReviewManagerFactory.create(context)).also {
                    INSTANCE = it
                }
            }
    }
}
