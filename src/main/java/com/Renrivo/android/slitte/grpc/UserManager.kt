/*
 * Fetches the signed-in user over gRPC and applies the result to the app. Creating a UserManager
 * builds an authenticated channel and at once starts fetchUser. On the IO dispatcher, fetchUser
 * calls the user service and passes the language to updateLanguage, which moves to the main thread
 * for setUserLanguage. It passes the person id to updateImage, which downloads the picture with
 * Coil and stores it only when its pixel hash changed. lastRequestWasUnauthorized is the state
 * that callers can read afterwards.
 */
package com.Renrivo.android.slitte.grpc

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.Renrivo.android.extensions.is_ISO_639_1_Foramt
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlittePreferenceActivity
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.network.events.OnUserImageChanged
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.UserServiceGrpc
import com.google.protobuf.Empty

import io.grpc.ManagedChannel
import io.grpc.Status
import io.grpc.StatusRuntimeException

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserManager {
    companion object {
        val TAG: String = UserManager::class.java.simpleName

        /**
         * These source labels serve only for logging; the private default applies when a caller
         * names no source.
         */
        const val languageSourceAppRequest = "GRPC - Request"
        const val languageSourceLogout = "Logout"
        private const val languageSourceUnknown = "Unknown source"

        /**
         * Set the language for the app and update the UI
         */
        suspend fun setUserLanguage(
            lang: String?,
            preventReloadId: Int? = null,
            source: String = languageSourceUnknown
        ) {
            // The old app language is read before setUserLang so that the log can show both
            // values; when setUserLang reports no change, nothing below runs.
            val old = TobitTextLib.getAppLang()
            val languageChanged = TobitTextLib.setUserLang(lang)
            if (languageChanged) {
                Log.i(TAG, "Update language", LogData().apply {
                    add("lang", lang)
                    add("preventReloadId", preventReloadId)
                    add("source", source)
                    add("appLangNew", TobitTextLib.getAppLang())
                    add("appLangOld", old)
                })
                // stop/dismissing all visible views
                WebDialogWrapper.getInstance()?.dismissIfWebDialogShown(null, false)
                NativeDialog.dismiss()
                SlitteActivity.getInstance()?.hideMoreTabsView()
                SlitteActivity.getInstance()?.alHotCards?.collapseAllCards()

                // Navigation is rebuilt only after open dialogs, the more-tabs view and expanded
                // cards have been closed; each activity call is skipped while no activity instance
                // exists.
                SlitteActivity.getInstance()?.recreateNavigationV2()

                SlitteActivity.getInstance()?.accountsMenu?.updateLanguage()

                SlitteActivity.getInstance()?.updateScannerLanguage()
                SlitteActivity.getInstance()?.reloadLanguage(preventReloadId)

                SlittePreferenceActivity.prefActivity?.closeSettings()
            }
        }


        /**
         * Return the ISO language as string
         * @param [lang] A language id to parse to ISO 639-1 format
         * @param [source] The source of this request for logging
         * @return The language id as a string or <code>null</code> if there's no result
         */
        fun getISOLanguage(lang: String?, source: String): String? {
            // Worked cases: null returns null, an empty string returns null, a value the format
            // check accepts comes back as is, and any other value is logged with its source and
            // becomes null.
            var isoLang: String? = lang
            if (isoLang != null) {
                if (isoLang.isEmpty()) {
                    return null
                }

                if (!isoLang.is_ISO_639_1_Foramt()) {
                    Log.e(TAG, "Wrong format. ISO-639-1 is required.", LogData().apply {
                        add("source", source)
                        add("lang", isoLang)
                    })
                    isoLang = null
                }
            }

            return isoLang
        }

    }

    private val managedChannel: ManagedChannel

    val auth: GrpcClientInterceptor

    /**
     * Set by the last fetchUser: false after success, true only when the server answered
     * UNAUTHENTICATED, false for other status errors, and left as it was for exceptions that are
     * not gRPC status errors.
     */
    var lastRequestWasUnauthorized: Boolean = false

    init {
        auth = GrpcClientInterceptor()
        // The interceptor is attached while building, so every call on this channel gets the
        // bearer header; after two minutes without calls, the channel goes idle.
        managedChannel = ServerURL.grpcChannel("service-rpc.chayns.net")
            .apply {
                userAgent(SlitteApp.getUserAgent())
                intercept(auth)
                idleTimeout(2, TimeUnit.MINUTES)
            }
            .build()

        // Runs after managedChannel is assigned, because fetchUser needs it; creating an instance
        // therefore starts a network request.
        fetchUser()
    }


    /**
     * Fetches the logged-in user in the background and takes on the user's language and image. A
     * rejected token is remembered in lastRequestWasUnauthorized, so the fetch is repeated after
     * the token is renewed.
     */
    fun fetchUser() {
        // A fresh scope on the IO dispatcher, because the blocking stub holds its thread until the
        // server answers; no caller waits for this job.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val user = UserServiceGrpc.newBlockingStub(managedChannel).getUser(Empty.getDefaultInstance()).data
                lastRequestWasUnauthorized = false
                // The language is applied before the image, so an exception from updateLanguage
                // skips the image and lands in the generic catch.
                updateLanguage(user.language)
                updateImage(user.personId)
            } catch (e: StatusRuntimeException) {
                lastRequestWasUnauthorized = e.status.code == Status.Code.UNAUTHENTICATED
                Log.w(TAG, e, "StatusRuntimeException. Error fetching user")
            } catch (e: Exception) {
                Log.e(TAG, e, "Error fetching user")
            }
        }
    }

    /**
     * Updates the language of the user
     * @param [lang] The new language of the user
     */
    private suspend fun updateLanguage(lang: String?) {
        // setUserLanguage dismisses dialogs and rebuilds views, so it runs on the main thread; a
        // language rejected by getISOLanguage reaches it as null.
        withContext(Dispatchers.Main) {
            val isoLang: String? = getISOLanguage(lang, languageSourceAppRequest)
            setUserLanguage(isoLang, source = languageSourceAppRequest)
        }
    }

    /**
     * Updates the user image
     * @param [personId] The personId to download
     */
    private suspend fun updateImage(personId: String?) {
        if (personId.isNullOrEmpty()) {
            return
        }

        // Without an application context, the download is skipped silently.
        val myContext: Context = SlitteApp.appContext ?: return

        val url = "https://sub60.renrivo.com/u/${personId}?size=100"

        try {
            // Hardware bitmaps are turned off because onSuccess reads pixels with getPixels, which
            // such bitmaps do not allow.
            val request = ImageRequest.Builder(myContext)
                .data(url)
                .allowHardware(false)
                .fallback(
                    ContextCompat.getDrawable(
                        myContext, R.drawable.unknown_user
                    )
                )
                .target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                        // No placeholder
                    }

                    override fun onError(error: Drawable?) {
                        // No error image
                    }

                    override fun onSuccess(result: Drawable) {
                        val userImagePath: String =
                            FileManager.getImagePath(
                                myContext, FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"
                            )

                        val image = result.toBitmap()
                        // The whole ARGB pixel array is hashed, so a 100 by 100 picture gives
                        // 10000 ints; an unchanged picture yields the same hash and is not written
                        // again.
                        val pixels = IntArray(image.width * image.height)
                        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
                        val newHashCode = pixels.contentHashCode()

                        // -1 is the default when no hash is stored, so a first download is saved
                        // unless its own hash happens to be -1.
                        val oldHashCode = Preferences.getPreference(
                            myContext,
                            "PREF_CHAYNS_USER_IMAGE_HASH_CODE", -1
                        )

                        if (oldHashCode != newHashCode) {
                            val imageSaved: Boolean = FileManager.saveImage(userImagePath, image)
                            if (!imageSaved) {
                                Log.e(
                                    TAG,
                                    "Failed to save profile image",
                                    LogData().add("personId", personId)
                                )
                            } else {
                                // The hash is stored only after a successful save, so a failed
                                // write is tried again on the next fetch.
                                Preferences.setPreference(
                                    myContext,
                                    "PREF_CHAYNS_USER_IMAGE_HASH_CODE",
                                    newHashCode
                                )
                                if (oldHashCode != -1 && newHashCode == -1) {
                                    FileManager.deleteFile(
                                        FileManager.getImagePath(
                                            SlitteApp.appContext,
                                            FileManager.eImageTypes.chaynsUserImage,
                                            "userimage.jpg"
                                        )
                                    )
                                }
                                // Event bus listeners hear of the change only after the new
                                // picture has been written.
                                EventBus.getInstance().post(OnUserImageChanged(true))
                            }
                        }
                    }
                })
                .build()

            val imageLoader = Coil.imageLoader(myContext)
            imageLoader.enqueue(request)
        } catch (e: Exception) {
            // Only errors raised while building or enqueuing the request land here; a failed
            // download goes to onError, which does nothing.
            e.printStackTrace()
            Log.e(
                TAG,
                e,
                "Failed to load profile image",
                LogData().add("personId", personId)
            )
        }
    }
}
