/*
 * Uploads an image file to a remote image service and returns its address, or null when the upload
 * fails. The POST runs on the IO dispatcher and carries a bearer token, plus a person id header
 * when one exists. CountingFileRequestBody streams the file and reports a running byte total to a
 * listener, which converts it to a whole percentage. A 200 reply's JSON is reduced to "base/key".
 * When progress display was requested, the activity's wait cursor is hidden after a short pause.
 */
package com.Renrivo.android.slitte.documentscanner

import android.text.TextUtils
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.Source
import okio.source
import org.json.JSONObject

class ImageServiceV2Helper
{
    companion object
    {
        private val TAG = ImageServiceV2Helper::class.java.name
        // Companion-level state shared by every call; each upload overwrites it with its own Call.
        private var activeUpload: Call? = null

        suspend fun upload(activity: BaseFragmentActivity, image: File, showUploadProgress: Boolean = false): String? = withContext(Dispatchers.IO) {

            val contentLength = image.length()
            var progress: Long = 0
            val isShowUploadProgress = showUploadProgress
            // Turns bytes written into a whole percent; for example, 512 of 2048 bytes gives 25.
            // It runs only after a read returns data, so an empty file never reaches the division.
            val listener: ((Long) -> Unit) = listener@{ progressCallback ->

                val newProgress = ((progressCallback * 100) / contentLength)
                if (progress == newProgress)
                {
                    return@listener
                }

                progress = newProgress
            }

            val client = OkHttpClient.Builder()
                    .build()

            val builder = Request.Builder()
                    .url("https://api.tsimg.cloud/image")
                    .post(CountingFileRequestBody(image, listener))
                    .header("Authorization", "Bearer ${LoginManager.instance.getCurrentToken()}")

            val personId = LoginManager.instance.getCurrentPersonId()
            if (personId != null)
            {
                builder.header("X-Person-Id", personId)
            }

            // The request body reports no media type, so this header alone carries the content
            // type.
            val request = builder.header("Content-Type", "image/*").build()

            try
            {
                activeUpload = client.newCall(request)
                // execute() blocks until the reply arrives, which is why the whole body runs on
                // Dispatchers.IO.
                val response = activeUpload?.execute()

                // Only an exact 200 counts as success; any other code, including other 2xx codes,
                // takes the failure branch.
                if (response != null && response.code == 200)
                {
                    val responseBody = response.body?.string() ?: run {
                        Log.e(TAG, "Empty response body from image service v2", LogData().add("code", response.code))
                        return@withContext null
                    }
                    val jsonObject = JSONObject(responseBody)

                    // getString throws JSONException when a field is absent, and the IOException
                    // handler below does not catch it, so it reaches the caller.
                    val key = jsonObject.getString("key")
                    val base = jsonObject.getString("base")

                    // With base "b" and key "k", the result is "b/k"; if either is empty, null is
                    // returned.
                    return@withContext if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(base))
                    {
                        "$base/$key"
                    } else {
                        Log.e(TAG, "Invalid response body from image service v2", LogData().add("json", responseBody))

                        null
                    }
                } else {
                    Log.w(TAG, "Invalid status code from image service v2", LogData().add("code", response?.code))
                    // Closes the response on this path so its connection is released.
                    response?.close()

                    return@withContext null
                }
            }
            catch (ex: IOException) {
                Log.v(TAG, "Could not upload to image service v2")

                return@withContext null
            }finally {
                // This finally block runs after success, failure and IOException alike, so the
                // cursor is hidden whenever progress display was requested.
                if(isShowUploadProgress) {
                    delay(200)
                    activity.hideWaitCursor()
                }
            }

        }

        // Streams the file into the request and reports the number of bytes written so far
        private class CountingFileRequestBody(private val file: File, private val progressListener: (content: Long) -> Unit) : RequestBody()
        {

            override fun contentType(): MediaType? = null

            /**
             * Taken from the file, so the request can declare a fixed length instead of being sent
             * in chunks.
             */
            override fun contentLength(): Long
            {
                return file.length()
            }

            override fun writeTo(sink: BufferedSink)
            {
                var source: Source? = null
                try
                {
                    source = file.source()

                    var bytesRead: Long
                    var total: Long = 0

                    while (true)
                    {
                        // Reads up to DEFAULT_BUFFER_SIZE bytes straight into the sink's buffer.
                        // Flushing afterwards pushes them out, so the reported total tracks bytes
                        // handed to the network.
                        bytesRead = source.read(sink.buffer, DEFAULT_BUFFER_SIZE.toLong())
                        if (bytesRead == -1L)
                        {
                            break
                        }
                        total += bytesRead
                        sink.flush()
                        progressListener(total)
                    }
                } finally
                {
                    // Null here means file.source() threw before a stream was opened, so there is
                    // nothing to close.
                    if (source != null)
                    {
                        source.closeQuietly()
                    }
                }
            }
        }
    }
}
