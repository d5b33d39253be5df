/*
 * Downloads a PNG pseudo QR code for a user name from a remote generator, saves it as an image
 * file and remembers which name it was made for. savePseudoQRWithUserName checks the saved file
 * and name, builds the request URL with encodeURIComponent and starts an asynchronous call.
 * PNGQRGeneratorCallback then writes the file, records the name in preferences and posts
 * OnUserImageChanged. deletePseudoQR removes both the file and the name, so the next save
 * downloads again.
 */
package com.Renrivo.android.slitte.qrgenerator

import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.network.events.OnUserImageChanged
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.renrivo.javaLogger.Log
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class QRGeneratorHelper {

    /**
     * Runs when the enqueued request ends and holds the target path and the requested name, so the
     * preference stores the name whose image was saved.
     */
    private class PNGQRGeneratorCallback : Callback {
        private var mDestinationURL: String
        private var mLastUserName: String

        constructor(destinationURL: String, lastUserName: String) {
            this.mDestinationURL = destinationURL
            this.mLastUserName = lastUserName
        }

        /**
         * A network failure still posts OnUserImageChanged, so listeners refresh even though no
         * file was written.
         */
        override fun onFailure(call: Call, ex: IOException) {
            try {
                EventBus.getInstance().post(OnUserImageChanged(true, true))
            } catch (e: Exception) {
                ex.printStackTrace();
                Log.e(TAG, e, "onFailure exception")
            }
        }


        override fun onResponse(call: Call, response: Response) {
            try {
                // With no body the method returns before posting any event.
                val input: InputStream = response.body?.byteStream() ?: return
                val bis = BufferedInputStream(input);

                // A non-success status closes the response without saving, but the event below is
                // still posted.
                if (!response.isSuccessful) {
                    response.close()
                } else if (FileManager.saveFile(this.mDestinationURL, bis)) {

                    // The name is recorded only after saveFile reports success, so a failed write
                    // leaves the old name in place.
                    Preferences.setPreference(SlitteApp.appContext, PREFERENCE_PSEUDO_QR_NAME, mLastUserName)
                }

                EventBus.getInstance().post(OnUserImageChanged(true, true))
            } catch (e: Exception) {
                e.printStackTrace();
                Log.e(TAG, e, "onResponse exception")
            }
        }
    }

    companion object {

        private const val QR_GENERATOR_BASE_URL = "https://qrcodes.example/qr-code-generator/v1.0/png"
        private const val PREFERENCE_PSEUDO_QR_NAME = "PREFERENCE_PSEUDO_QR_NAME"
        private val TAG: String = QRGeneratorHelper::class.java.simpleName

        fun savePseudoQRWithUserName(name: String) {
            try {
                val destination = FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.chaynsPseudoQR, "pseudoqr.png");

                // The download is skipped only when the file exists and the recorded name equals
                // the requested one; a missing file forces a new download even for the same name.
                if (FileManager.existsFile(destination)) {
                    // Vorhandenen Marker nicht neu downloaden, wenn der Name unverändert ist.
                    val lastUserName = Preferences.getPreference(SlitteApp.appContext, this.PREFERENCE_PSEUDO_QR_NAME, null)
                    if (lastUserName == name) {
                        return;
                    }
                }

                val okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build()

                val urlString =  QR_GENERATOR_BASE_URL + "?color=005EB8&pseudo=1&width=120&height=120&text=" + encodeURIComponent(name)

                val url = urlString

                // enqueue returns at once, and saving and the event happen later in the callback.
                okHttpClient.newCall(Request.Builder().url(url).build()).enqueue(PNGQRGeneratorCallback(destination, name))

            } catch (e: Exception) {
                e.printStackTrace();
                Log.e(TAG, e, "savePseudoQRWithUserName exception")
            }
        }

        fun deletePseudoQR() {
            val destination = FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.chaynsPseudoQR, "pseudoqr.png") ?: return
            FileManager.deleteFile(destination)
            // Clearing the name means the next savePseudoQRWithUserName call downloads again, even
            // for the same name.
            Preferences.setPreference(SlitteApp.appContext, this.PREFERENCE_PSEUDO_QR_NAME, null);

        }

        /**
         * Encodes with URLEncoder, then turns plus into %20 and leaves ! ' ( ) ~ as literal
         * characters. For example, "a b!" becomes "a+b%21" and then "a%20b!". Null or empty input
         * gives an empty string.
         */
        fun encodeURIComponent(component: String?): String {
            if (component === null || component.isEmpty()) return "";
            var result = component;
            try {
                result = URLEncoder.encode(component, "UTF-8")
                result = result.replace("\\+".toRegex(), "%20");
                result = result.replace("%21".toRegex(), "!");
                result = result.replace("%27".toRegex(), "'");
                result = result.replace("%28".toRegex(), "(");
                result = result.replace("%29".toRegex(), ")");
                result = result.replace("%7E".toRegex(), "~");
            } catch(e: UnsupportedEncodingException) {
                // keep the unencoded value
            }
            return result;
        }
    }
}
