package com.Renrivo.android.slitte.web

import com.Renrivo.android.helpers.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun ChaynsWebViewClient.startBackgroundPing() {
    //Start boolean based repeating ping call in background
    CoroutineScope(Dispatchers.IO).launch {
        // Runs on IO so the calling thread does not wait for the ping.
        NetworkUtils.ping(2)
    }
}
