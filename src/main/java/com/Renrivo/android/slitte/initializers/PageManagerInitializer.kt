/*
 * Initializes the PageManager singleton with the context and returns that same instance, after
 * login setup has run.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import androidx.startup.Initializer
import com.Renrivo.android.slitte.grpc.PageManager

internal class PageManagerInitializer: Initializer<PageManager> {
    override fun create(context: Context): PageManager {
        // getInstance is called twice, and the second call is expected to return the object that
        // was just initialized.
        PageManager.getInstance().initialize(context)
        return PageManager.getInstance()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(LoginManagerInitializer::class.java)
}
