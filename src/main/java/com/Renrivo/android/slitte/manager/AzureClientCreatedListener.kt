/*
 * Receives the result of creating the MSAL multiple-account client. On success the client is
 * stored on the LoginManager and the optional callback gets true. On error the exception is logged
 * and the callback gets false.
 */
package com.Renrivo.android.slitte.manager

import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.renrivo.javaLogger.Log

internal class AzureClientCreatedListener(
    private val loginManager: LoginManager, private val callback: ((Boolean)->Unit)?
) : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
    override fun onCreated(application: IMultipleAccountPublicClientApplication) {
        loginManager.azureClientApp = application
        callback?.invoke(true)
    }

    override fun onError(ex: MsalException) {
        Log.e(LoginManager.TAG, ex, "Failed to create Azure SSO client")
        callback?.invoke(false)
    }
}
