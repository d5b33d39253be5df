/*
 * Builds an animation listener that does nothing on start or repeat, and when the animation ends
 * makes a background call to NetworkUtils.ping(5).
 */
package com.Renrivo.android.slitte.web

import android.view.animation.Animation
import com.Renrivo.android.helpers.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Starts pinging the server in the background once the animation has ended
fun ChaynsWebViewClient.errorScreenPingListener(): Animation.AnimationListener =
        object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Each end event starts a new IO coroutine that nothing holds on to, so this ping
                // cannot be cancelled from here.
                CoroutineScope(Dispatchers.IO).launch {
                    NetworkUtils.ping(5)
                }
            }

        }
