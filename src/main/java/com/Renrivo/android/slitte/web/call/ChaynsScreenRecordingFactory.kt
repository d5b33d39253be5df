/*
 * Records the screen into an MP4 in the cache directory: a MediaProjection mirrors the display
 * onto the MediaRecorder's input surface. After a stop, the file goes to the gallery and to a
 * multipart upload. A single shared instance holds the recorder, projection, virtual display and
 * output file; startRecording asks the activity for capture permission and then calls start, and
 * stopRecording acts only while recorder and file are set. release clears all four fields, so
 * another recording can begin afterwards. After a successful stop, one callback receives
 * STOPPED_RECORDING, then the optional gallery result, the upload result and FINISHED.
 */
package com.Renrivo.android.slitte.web.call

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import com.Renrivo.android.chayns.calls.action.general.ScreencastCall
import com.Renrivo.android.chayns.calls.action.general.ScreencastCall.Result.Status
import com.Renrivo.android.slitte.SlitteActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaType
import java.io.File

/**
 * Records the screen (screencast) into a video file; when stopped the video goes to the gallery
 * and to the upload URL, together with the page that was recorded.
 */
class ChaynsScreenRecordingFactory private constructor() {

    /**
     * Handed to the activity's capture request; the result code and Intent it receives are what
     * start needs to obtain the MediaProjection.
     */
    interface ScreenRecordRequestStartCallback {
        fun onResult(resultCode: Int, data: Intent?)
    }

    /** The site view shown while recording (its start bundle). */
    var currentChaynsLocationWebview: Bundle? = null
    /** The last page the main screen showed. */
    var currentVisitedUrl: String? = null

    /**
     * Assigned in start and cleared together in release; a non-null recorder is what counts as a
     * running recording.
     */
    private var projection: MediaProjection? = null
    private var recorder: MediaRecorder? = null
    private var display: VirtualDisplay? = null
    private var file: File? = null

    /**
     * A call while the recorder is set is refused without prompting again. Any exception,
     * including a refused prompt, releases partial state and reports FAILED_START_RECORDING with
     * the exception's message.
     */
    fun startRecording(activity: SlitteActivity, microphoneEnabled: Boolean, callback: (ScreencastCall.Result) -> Unit) {
        if (recorder != null) {
            callback(ScreencastCall.Result(Status.RECORDER_ALREADY_RUNNING))
            return
        }
        activity.requestScreenRecordingStart(object : ScreenRecordRequestStartCallback {
            override fun onResult(resultCode: Int, data: Intent?) {
                try {
                    // A refused or cancelled prompt yields a result code other than RESULT_OK or a
                    // null Intent; throwing sends it down the same failure path as errors in
                    // start.
                    if (resultCode != Activity.RESULT_OK || data == null) throw IllegalStateException("screen capture not allowed")
                    start(activity, resultCode, data, microphoneEnabled)
                    callback(ScreencastCall.Result(Status.STARTED_RECORDING))
                } catch (e: Exception) {
                    release()
                    callback(ScreencastCall.Result(Status.FAILED_START_RECORDING, e.message))
                }
            }
        })
    }

    /**
     * The order follows MediaRecorder's rules: sources before the output format, the format before
     * file and encoders, prepare before the surface is read. The virtual display therefore comes
     * after prepare, and recording starts last. Video size equals the screen in pixels, e.g. 1080
     * by 2400, at 30 fps and 5,000,000 bit/s.
     */
    private fun start(activity: Activity, resultCode: Int, data: Intent, microphoneEnabled: Boolean) {
        val metrics = activity.resources.displayMetrics
        val output = File(activity.cacheDir, "screencast_${System.currentTimeMillis()}.mp4")
        // From API 31 the recorder takes a Context; older levels only have the deprecated
        // no-argument constructor.
        val mediaRecorder = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(activity) else @Suppress("DEPRECATION") MediaRecorder()
        // Audio source and audio encoder are both set only with the microphone, so without it the
        // file holds video alone.
        if (microphoneEnabled) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setOutputFile(output.absolutePath)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        if (microphoneEnabled) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels)
        mediaRecorder.setVideoFrameRate(30)
        mediaRecorder.setVideoEncodingBitRate(5_000_000)
        // Stored before prepare so that release can free the recorder if prepare or any later step
        // throws.
        recorder = mediaRecorder
        file = output
        mediaRecorder.prepare()
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val mediaProjection = manager.getMediaProjection(resultCode, data) ?: throw IllegalStateException("no media projection")
        projection = mediaProjection
        // Width, height and density match the real screen, so the mirrored image fills the
        // recorder surface without scaling.
        display = mediaProjection.createVirtualDisplay("screencast", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.surface, null, null)
        mediaRecorder.start()
    }

    /**
     * stop runs on the calling thread; gallery copy and upload run on a new thread, so those
     * results reach the callback off the main thread. The cache file is deleted after the upload
     * whatever its outcome.
     */
    fun stopRecording(
        context: Context,
        saveInGallery: Boolean,
        uploadUrl: String,
        formParameterName: String?,
        callback: (ScreencastCall.Result) -> Unit
    ) {
        // Kept in a local because release below sets the field to null.
        val video = file
        if (recorder == null || video == null) {
            callback(ScreencastCall.Result(Status.NOT_RECORDING))
            return
        }
        try {
            // If stop throws, the recording is released and reported as FAILED_STOPPED_RECORDING,
            // and neither the gallery nor the upload runs.
            recorder?.stop()
            callback(ScreencastCall.Result(Status.STOPPED_RECORDING))
        } catch (e: Exception) {
            release()
            callback(ScreencastCall.Result(Status.FAILED_STOPPED_RECORDING, e.message))
            return
        }
        release()
        Thread {
            // The gallery result is reported on its own, so a failed copy still lets the upload go
            // ahead.
            if (saveInGallery) callback(saveInGallery(context, video))
            callback(upload(video, uploadUrl, formParameterName))
            video.delete()
            callback(ScreencastCall.Result(Status.FINISHED))
        }.start()
    }

    /**
     * Inserts a MediaStore row for the video, then copies the file's bytes into that row's stream;
     * from Android Q the relative path puts it under Movies. A SecurityException maps to
     * FAILED_GALLERY_ACCESS, any other exception to FAILED_SAVED_VIDEO_IN_GALLERY.
     */
    private fun saveInGallery(context: Context, video: File): ScreencastCall.Result = try {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, video.name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("no gallery entry")
        context.contentResolver.openOutputStream(uri)?.use { out -> video.inputStream().use { it.copyTo(out) } }
        ScreencastCall.Result(Status.VIDEO_SAVED_IN_GALLERY)
    } catch (e: SecurityException) {
        ScreencastCall.Result(Status.FAILED_GALLERY_ACCESS, e.message)
    } catch (e: Exception) {
        ScreencastCall.Result(Status.FAILED_SAVED_VIDEO_IN_GALLERY, e.message)
    }

    /**
     * The form carries the video under formParameterName, or "file" when that is null, plus a
     * "url" field when a visited page is known. The request is blocking and runs on
     * stopRecording's thread.
     */
    private fun upload(video: File, uploadUrl: String, formParameterName: String?): ScreencastCall.Result = try {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(formParameterName ?: "file", video.name, video.asRequestBody("video/mp4".toMediaType()))
        currentVisitedUrl?.let { body.addFormDataPart("url", it) }
        // use closes the response even when the status check below throws.
        OkHttpClient().newCall(Request.Builder().url(uploadUrl).post(body.build()).build()).execute().use { response ->
            val text = response.body?.string()
            // A non-success status, e.g. 500, becomes FAILED_UPLOADING with the message "upload
            // failed: 500".
            if (!response.isSuccessful) throw IllegalStateException("upload failed: ${response.code}")
            val json = text?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }
            // A blank body gives an empty list and a single object a list of one. An array keeps
            // only its objects, so [{"a":1}, 2] yields one entry; any other JSON value gives an
            // empty list.
            val answers = when {
                json == null -> arrayListOf()
                json.isJsonArray -> (json as JsonArray).filter { it.isJsonObject }.map { it.asJsonObject }.toCollection(ArrayList())
                json.isJsonObject -> arrayListOf(json.asJsonObject)
                else -> arrayListOf<JsonObject>()
            }
            ScreencastCall.Result(Status.UPLOADED_SUCCESSFULLY, null, answers)
        }
    } catch (e: Exception) {
        ScreencastCall.Result(Status.FAILED_UPLOADING, e.message)
    }

    /**
     * An exception from recorder release is swallowed so that the display and projection are still
     * released and every field is cleared.
     */
    private fun release() {
        try {
            recorder?.release()
        } catch (_: Exception) {
        }
        display?.release()
        projection?.stop()
        recorder = null
        display = null
        projection = null
        file = null
    }

    companion object {
        private val instance = ChaynsScreenRecordingFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
