/*
 * Base activity that screens extend for shared window, lifecycle, upload and wait-cursor
 * behaviour. onCreate installs a display-cutout inset listener and sets up the main-thread
 * handlers and the login callback manager. onStart binds the location tracking service and onStop
 * unbinds it, while a background coroutine checks whether the app process left the foreground so
 * the next onResume can stamp the tab selection time. onActivityResult turns file-chooser results
 * into a local file path and hands it to SlitteDataConnector, posting an empty
 * OnFileUploadResultEvent whenever no file can be sent; other request codes go to
 * PermissionManager. The two overlay wait cursors depend on a subclass assigning their layouts,
 * and their show and hide methods share one handler each, so a hide cancels whatever a show still
 * has pending.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.network.SlitteDataConnector
import com.Renrivo.android.slitte.service.LocationTrackingService
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.widgets.CustomToast
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory
import com.Renrivo.android.utils.thread.TaskExecutor
import com.facebook.CallbackManager
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements LocationTracker by exposing the bound service through locationTrackingService, which
 * stays null until the service connection reports in.
 */
open class BaseFragmentActivity : AppCompatActivity(), LocationTrackingService.LocationTracker {

    /**
     * Set in onCreate when the launching intent carries INTENT_EXTRA_ANIMATION_BOTTOM; onPause
     * then plays the reverse slide transition.
     */
    private var finishAnimation = false

    /**
     * Registered by a subclass through setActivityResultInterface; its fileUploadServer is passed
     * to every sendFile call below, and while it is null the server argument is null too.
     */
    var activityResult: IActivityResult? = null
        private set

    /**
     * Created in onCreate and fed every activity result before the request-code routing; reading
     * it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var callbackManager: CallbackManager
        private set

    /**
     * Subclasses must assign these views; the wait-cursor methods check isInitialized on the two
     * layouts and quietly do nothing while they are unassigned.
     */
    protected lateinit var rlWaitCursor: RelativeLayout
    protected lateinit var rlIncognitoWaitCursor: RelativeLayout
    protected lateinit var pbSlitteActivity: ProgressBar
    /**
     * Both run on the main looper, and each holds only its own cursor's scheduled runnables, so
     * removeCallbacksAndMessages(null) on one leaves the other cursor alone.
     */
    private lateinit var waitCursorHandler: Handler
    private lateinit var incognitoWaitCursorHandler: Handler

    /**
     * Serialized to JSON into the result bundle by finish(); it stays null unless
     * setChaynsCallResultData was called.
     */
    private var chaynsCallResultData: CloseInternalURLCall.CloseInternalURLCallData? = null

    /**
     * Set from the return value of bindService in onStart and updated by the connection callbacks;
     * onStop unbinds only while it is true.
     */
    private var isLocationTrackingServiceBound = false

    /**
     * Starts true so the first onResume stamps the tab time; the onStop coroutine sets it true
     * again once the app process is no longer in the foreground.
     */
    private var resumeFromBackground = true

    /**
     * Holds the onCancel of the latest showWaitCursor call; hideWaitCursor may invoke it once and
     * then clears it.
     */
    private var waitCursorOnCancel: (() -> Unit)? = null
    /**
     * Progress value of the latest showWaitCursor call, 0 when none was given; hideWaitCursor
     * treats anything under 100 as unfinished.
     */
    private var lastWaitcursorProgressUpdate: Int = 0

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private val locationTrackingServiceConnection = object : ServiceConnection {

        // The cast expects the service to return its LocalBinder from onBind; any other binder
        // type throws ClassCastException here.
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            val binder = service as LocationTrackingService.LocalBinder
            locationTrackingService = binder.getService()
            isLocationTrackingServiceBound = true
        }

        // The platform calls this only when the connection is lost unexpectedly, not after
        // unbindService, so onStop clears the flag itself.
        override fun onServiceDisconnected(name: ComponentName?) {
            locationTrackingService = null
            isLocationTrackingServiceBound = false
        }
    }

    /**
     * Null before binding and after disconnection, so users of the LocationTracker interface must
     * handle null.
     */
    override var locationTrackingService: LocationTrackingService? = null

    /**
     * Created at the end of onCreate, so it cannot be used before super.onCreate has run in a
     * subclass.
     */
    protected lateinit var displayHelper: DisplayHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate. The listener paints the decor black, absorbs the left
        // and right cutout as decor padding, and passes on insets whose cutout keeps only top and
        // bottom. Example: cutout left 80, top 0, right 0, bottom 0 gives decor padding left 80,
        // and children then see a cutout of all zeros. Other inset types such as the status bar
        // pass through unchanged because the builder starts from the incoming insets.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
            v.setBackgroundColor(Color.Black.toArgb())

            // Hier puffern wir uns die notwendigen "System Window Insets" - dieses Mal nur für notches usw.
            val cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            // Hier sagen wir alle anderen Insets (z.B. für Statusbar) für das Root View ab, welches von dem Listener betroffen ist
            v.setPadding(
                cutoutInsets.left,
                0,
                cutoutInsets.right,
                0
            )

            // Left and right are zeroed because the decor padding above already covers them;
            // reporting them again would make children inset twice.
            val topBottom = Insets.of(
                0, cutoutInsets.top, 0,
                cutoutInsets.bottom,
            )

            // Wir bauen uns die WindowInset Klasse neu
            WindowInsetsCompat
                .Builder(insets)
                .setInsets(
                    WindowInsetsCompat.Type.displayCutout(),
                    topBottom
                )
                .build()
        }

        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        // Toolbar options and colour are applied only when the theme provides a support action
        // bar; the colour comes from ColorManager.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().toolbar))
        }

        // Created here rather than at declaration so they exist before any wait-cursor call a
        // subclass makes after onCreate.
        waitCursorHandler = Handler(Looper.getMainLooper())
        incognitoWaitCursorHandler = Handler(Looper.getMainLooper())

        // Create a callback manager to handle the login responses.
        callbackManager = CallbackManager.Factory.create()

        // A failure in the task description or transition setup is only logged, so onCreate still
        // goes on to create displayHelper.
        try {
            // Label, icon and toolbar colour that the system shows for this task in the
            // recent-apps list.
            val taskDesc = ActivityManager.TaskDescription(
                getString(R.string.location_name), R.drawable.icon_286x286, ColorManager.getINSTANCE().toolbar
            )
            setTaskDescription(taskDesc)

            // Only the presence of the extra counts, not its value; calling
            // overridePendingTransition right after onCreate applies the slide to this activity's
            // opening.
            if (intent != null && intent.hasExtra(INTENT_EXTRA_ANIMATION_BOTTOM)) {
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                finishAnimation = true
            }
        } catch (e: Exception) {
            Log.e(TAG, e, "Error onCreate")
        }

        displayHelper = DisplayHelper(this)
    }

    /**
     * Runs on every pause, not only on finish, whenever the activity was opened with the bottom
     * animation.
     */
    override fun onPause() {
        super.onPause()
        if (finishAnimation) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. bindService returns false when the
     * binding cannot be made, which leaves the flag false so onStop skips the unbind.
     */
    override fun onStart() {
        super.onStart()

        // Bind to LocalService
        val intent = Intent(this, LocationTrackingService::class.java)
        isLocationTrackingServiceBound =
            bindService(intent, locationTrackingServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * CustomToast keeps per-activity state, which is paused in onStop, resumed in onResume and
     * destroyed here.
     */
    override fun onDestroy() {
        CustomToast.destroyToast(this)
        super.onDestroy()
    }

    /**
     * The tab timestamp is refreshed only on the first resume or after the app went to the
     * background, not after returning from another screen of the app.
     */
    override fun onResume() {
        super.onResume()
        CustomToast.resumeToast(this)

        if (resumeFromBackground) {
            resumeFromBackground = false
            TabManager.INSTANCE.currentTappSelectedTimeStamp = System.currentTimeMillis()
        }
    }

    /**
     * The foreground check runs in an IO coroutine so that querying the process list does not
     * block the main thread; its result only affects the next onResume.
     */
    override fun onStop() {
        CustomToast.pauseToast(this)
        CoroutineScope(Dispatchers.IO).launch {
            Log.v(
                TAG,
                "onStop"
            )
            // Read once at the start and only used for the log entries below.
            var currentTappId = TabManager.INSTANCE.currentTappId
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val procInfos = activityManager.runningAppProcesses
            // When the process list is unavailable the app is treated as backgrounded. Because
            // return@launch sits inside try, the finally block still runs and logs the tab id.
            if (procInfos == null) {
                try {
                    resumeFromBackground = true
                    return@launch
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (currentTappId != 0) {
                        Log.v(
                            TAG,
                            "onStop",
                            LogData().add("currentTappId", currentTappId)
                        )
                    }
                }
            } else {
                // The main process of an app is named after its package, so this matches the app's
                // own default process.
                val mainProcessName =
                    packageName
                var isOnBackground = true
                // The app counts as foreground only if its own process has IMPORTANCE_FOREGROUND.
                // For example, opening another activity of this app keeps the process in the
                // foreground and leaves resumeFromBackground false.
                for (procInfo in procInfos) {
                    if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (procInfo.processName == mainProcessName) {
                            isOnBackground = false
                            break
                        }
                    }
                }
                if (isOnBackground) {
                    resumeFromBackground = true
                    if (currentTappId != 0) {
                        Log.v(
                            TAG,
                            "onStop",
                            LogData().add("currentTappId", currentTappId)
                        )
                    }
                }
            }
        }

        // Unbind from the service
        if (isLocationTrackingServiceBound) {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, so it is guarded by the flag; the flag is cleared here because
            // onServiceDisconnected does not fire after an unbind.
            unbindService(locationTrackingServiceConnection)
            isLocationTrackingServiceBound = false
        }

        // super.onStop runs last, after the toast pause and the unbind, while the coroutine above
        // may still be running.
        super.onStop()
    }

    /**
     * Supplies the upload server used for file-chooser results; passing null makes later uploads
     * get a null server.
     */
    protected fun setActivityResultInterface(iActivityResult: IActivityResult?) {
        activityResult = iActivityResult
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The login callback manager sees every result before the request-code routing. Codes
        // other than the two file chooser codes go to PermissionManager.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        // For both file-chooser codes a successful result runs on a background thread through
        // TaskExecutor, and any other result code posts an empty OnFileUploadResultEvent so the
        // waiting page gets an answer.
        when (requestCode) {
            // pick an image file
            ChaynsDataFactory.INTENT_FILE_CHOOSER_IMAGE -> if (resultCode == RESULT_OK) {
                // Image branch: the steps below find a local file path in destinationPath, either
                // read from the provider, streamed into a cache file, or taken as the camera file,
                // and then send it.
                TaskExecutor.executeAsynchronous {
                    var destinationPath: String? =
                        null
                    // Closed in the finally block unless it is handed to the permission callback,
                    // which takes over closing it.
                    var returnCursor: Cursor? = null
                    try {
                        // Left null for the camera case further down, which turns off the URI
                        // fallback at the end.
                        val returnUri: Uri?
                        if (data != null && data.data != null) {
                            returnUri = data.data
                            // The DATA column gives the file path where the provider exposes one;
                            // DISPLAY_NAME is needed by the gallery branch and by
                            // copyFileToInternalStorage.
                            val filePathColumn = arrayOf(
                                MediaStore.Images.Media.DATA,
                                OpenableColumns.DISPLAY_NAME
                            )
                            returnCursor =
                                contentResolver.query(returnUri!!, filePathColumn, null, null, null)
                            // Rewrites the older gallery provider authority into the form that the
                            // prefix checks below and in getBitmap look for, so both authorities
                            // take the same path.
                            var tempUri = returnUri
                            if (returnUri.toString()
                                    .startsWith("content://com.android.gallery3d.provider")
                                        || returnUri.toString().startsWith("content://com.google.android.gallery3d")
                            ) {
                                tempUri = Uri.parse(
                                    returnUri.toString().replace(
                                        "com.android.gallery3d",
                                        "com.google.android.gallery3d"
                                    )
                                )
                            }
                            if (returnCursor != null) {
                                // The return value is not checked; on an empty cursor the
                                // getString below throws, and the outer catch reports it as a
                                // failed upload.
                                returnCursor.moveToFirst()
                                // Index of the file-path column, or -1 when the provider does not
                                // have that column.
                                val columnIndex = returnCursor.getColumnIndex(filePathColumn[0])
                                // These providers give no readable file path, so the content is
                                // streamed into a cache file instead.
                                if (tempUri.toString()
                                        .startsWith("content://com.google.android.gallery3d") || tempUri.toString()
                                        .startsWith("content://com.google.android.apps.photos.content")
                                ) {
                                    val columnIndexDisplayName =
                                        returnCursor.getColumnIndex(filePathColumn[1])
                                    // The streamed copy is made only when the provider exposes
                                    // DISPLAY_NAME; otherwise destinationPath stays null and the
                                    // fallback below resolves the URI.
                                    if (columnIndexDisplayName != -1) {
                                        //speichert ein Bitmap vom returnUri in einem Pfad im Cache, um hochladen zu können
                                        val imagePath = FileManager.getImagePath(
                                            SlitteApp.getAppContext(),
                                            FileManager.eImageTypes.CameraPicture,
                                            "cache.png"
                                        )
                                        // getBitmap returns the cache file's absolute path, or
                                        // null on failure; a null here sends the code on to the
                                        // FileManager.getPath fallback.
                                        destinationPath = getBitmap(imagePath, tempUri)
                                    }
                                } else { //follow Path
                                    // May be null when the DATA column is missing or empty, which
                                    // the permission callback handles by resolving the URI
                                    // instead.
                                    destinationPath = returnCursor.getString(columnIndex)
                                    // Copied into vals so the permission callback, which may run
                                    // later, captures fixed values.
                                    val finalReturnCursor = returnCursor
                                    val finalReturnUri = returnUri
                                    val finalFileURL = destinationPath
                                    // The callback can run after this worker has returned, so it
                                    // owns the cursor, sends the file itself and closes the cursor
                                    // at its end.
                                    this@BaseFragmentActivity.requestStoragePermission { isGranted: Boolean ->
                                        // with permission, the file is copied into the app's own directory before uploading
                                        if (isGranted) {
                                            // With a path, the file is copied into filesDir/images
                                            // under its URL-encoded display name, and that copy is
                                            // uploaded.
                                            if (finalFileURL != null && !TextUtils.isEmpty(finalFileURL)) {
                                                val copiedFileUri = copyFileToInternalStorage(
                                                    Uri.fromFile(
                                                        File(
                                                            finalFileURL
                                                        )
                                                    ), "images", finalReturnCursor
                                                )
                                                val slitteDataConnector = SlitteDataConnector()
                                                slitteDataConnector.sendFile(
                                                    copiedFileUri,
                                                    activityResult?.fileUploadServer
                                                )
                                            } else if (finalReturnUri != null) {
                                                // Without a path, FileManager.getPath resolves the
                                                // content URI to a path for upload.
                                                destinationPath =
                                                    FileManager.getPath(SlitteApp.getAppContext(), finalReturnUri)
                                                val slitteDataConnector = SlitteDataConnector()
                                                slitteDataConnector.sendFile(
                                                    destinationPath,
                                                    activityResult?.fileUploadServer
                                                )
                                            } else {
                                                // An empty result event tells listeners that no file
                                                // was sent.
                                                EventBus.getInstance().post(
                                                    OnFileUploadResultEvent()
                                                )
                                            }
                                        } else {
                                            // A denied permission is reported the same way as a
                                            // failed upload.
                                            EventBus.getInstance().post(
                                                OnFileUploadResultEvent()
                                            )
                                        }
                                        // The cursor is closed here because the worker gave up
                                        // ownership of it.
                                        finalReturnCursor.close()
                                    }
                                    // Nulling the variable stops the finally block from closing a
                                    // cursor that the callback still uses, and the early return
                                    // skips the fallback so the file is not sent twice.
                                    returnCursor = null
                                    return@executeAsynchronous
                                }
                            } else if (tempUri != null) {
                                // Runs when the provider query returned no cursor at all; the URI
                                // content is streamed into the cache file if the URI is not empty.
                                if (tempUri.toString().length > 0) {
                                    //gallery-Uri nicht auslesbar -> AppUri benutzen
                                    val imagePath = FileManager.getImagePath(
                                        SlitteApp.getAppContext(),
                                        FileManager.eImageTypes.CameraPicture,
                                        "cache.png"
                                    )
                                    destinationPath = getBitmap(imagePath, tempUri)
                                }
                            }
                        } else {
                            //Wir nehmen an, dass aus der Kamera ein Bild aufgenommen wurde.
                            destinationPath =
                                SlitteApp.getAppContext()
                                    ?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                                    .toString() + "/" + "cache.jpg"
                            // The camera is expected to have written cache.jpg into the app's
                            // external pictures directory; clearing returnUri keeps the fallback
                            // from trying a URI that does not exist.
                            returnUri = null
                        }

                        //Fallback, wenn es bis hierhin noch keinen destinationPath gibt
                        if (!TextUtils.isEmpty(destinationPath)) {
                            // Example: getBitmap returned null, so destinationPath is empty and
                            // returnUri is set, which resolves the path through
                            // FileManager.getPath before sending.
                            val slitteDataConnector = SlitteDataConnector()
                            slitteDataConnector.sendFile(
                                destinationPath,
                                activityResult?.fileUploadServer
                            )
                        } else if (returnUri != null) {
                            destinationPath =
                                FileManager.getPath(SlitteApp.getAppContext(), returnUri)
                            val slitteDataConnector = SlitteDataConnector()
                            slitteDataConnector.sendFile(
                                destinationPath,
                                activityResult?.fileUploadServer
                            )
                        } else {
                            EventBus.getInstance().post(
                                OnFileUploadResultEvent()
                            )
                        }
                    } catch (e: Exception) {
                        // Any failure in the steps above is reported as an empty result event so
                        // the page waiting for the upload is not left hanging.
                        e.printStackTrace()
                        EventBus.getInstance().post(
                            OnFileUploadResultEvent()
                        )
                    } finally {
                        // Closes the cursor in every path except the one handed to the permission
                        // callback, where it was nulled beforehand.
                        returnCursor?.close()
                    }
                }
            } else {
                // posted, so it comes after onResume, which registers the page's web view on the bus again
                Handler(Looper.getMainLooper()).post { EventBus.getInstance().post(
                    OnFileUploadResultEvent()
                ) }
            }
            // pick an image file via navigation
            ChaynsDataFactory.INTENT_FILE_CHOOSER -> if (resultCode == RESULT_OK) {
                TaskExecutor.executeAsynchronous {
                    val fileUri = data!!.data
                    try {
                        // The picked URI is resolved to a file path and sent directly; any
                        // exception from resolving or sending posts the empty result event.
                        val filePath = FileManager.getPath(
                            SlitteApp.getAppContext(), fileUri
                        )
                        val slitteDataConnector = SlitteDataConnector()
                        slitteDataConnector.sendFile(
                            filePath,
                            activityResult?.fileUploadServer
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        EventBus.getInstance().post(
                            OnFileUploadResultEvent()
                        )
                    }
                }
            } else {
                // posted, so it comes after onResume, which registers the page's web view on the bus again
                Handler(Looper.getMainLooper()).post { EventBus.getInstance().post(
                    OnFileUploadResultEvent()
                ) }
            }
            else -> PermissionManager.onActivityResult(requestCode, resultCode, data) //Others...
        }
    }

    /**
     * Copies the content at uri into filesDir, or into filesDir/newDirName, under the URL-encoded
     * display name from the cursor, and returns the copy's path or null on any failure. Example:
     * the name "my photo.png" becomes "my+photo.png". An existing file with that name is
     * overwritten.
     */
    fun copyFileToInternalStorage(
        uri: Uri, newDirName: String, returnCursor: Cursor
    ): String? {
        //Get Info about the selected file;
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        // Moves the shared cursor back to its first row, because the caller's cursor may already
        // have been read.
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex) //Name String of the selected file
        val output: File
        // An empty newDirName writes straight into filesDir; otherwise mkdir creates that one
        // directory level if it is missing.
        if (newDirName != "") { //if the new filename is specified, but the output path does not exists: create it
            val dir = File(SlitteApp.getAppContext()?.filesDir.toString() + "/" + newDirName)
            if (!dir.exists()) {
                dir.mkdir()
            }
            output =
                File(SlitteApp.getAppContext()?.filesDir.toString() + "/" + newDirName + "/" + URLEncoder.encode(
                    name, "utf-8"
                ))
        } else {
            output = File(
                SlitteApp.getAppContext()?.filesDir.toString() + "/" + URLEncoder.encode(
                    name, "utf-8"
                )
            )
        }
        return try {
            // If the context or stream is null, the !! in the read loop throws, and the catch
            // turns that into a null result.
            SlitteApp.getAppContext()?.contentResolver?.openInputStream(
                uri
            ).use { inputStream ->
                FileOutputStream(output).use { outputStream ->
                    val buffer =
                        ByteArray(1024) //Soll-Größe der copy-Intervallen festlegen wie viel kB welches Programm liest -> wenigere calls -> performanter
                    var read: Int
                    // read returns -1 at end of stream; each pass writes exactly the bytes read,
                    // up to 1024.
                    while (inputStream!!.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                    }
                }
            }
            // The path of the copy, not the source uri, is what gets uploaded.
            output.path //return filePath String from the new internal ressource
        } catch (e: Exception) {
            Log.e(TAG, e, "Error copyFileToInternalStorage")
            null
        }
    }

    /**
     * For every permission result, whatever its request code, this records whether the location
     * rationale should still be shown. When it is false, for example after the user picked
     * never-ask-again, PermissionManager is told never to show it again; the result is then
     * forwarded to PermissionManager.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val showRational = ActivityCompat.shouldShowRequestPermissionRationale(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        )
        PermissionManager.setGeoNeverShowAgain(!showRational)

        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Always finishes with RESULT_OK. The JSON of chaynsCallResultData is stored under
     * BUNDLE_RESULT_OBJECT only when it was set, so otherwise the caller gets an intent with empty
     * extras.
     */
    override fun finish() {
        val result = Bundle()
        if (chaynsCallResultData != null) {
            result.putString(BUNDLE_RESULT_OBJECT, Gson().toJson(chaynsCallResultData))
        }
        val intent = Intent()
        intent.putExtras(result)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    /**
     * Used for setting the result-bundle on finish().
     * @param chaynsCallResultData - object of the callResultData to return
     */
    fun setChaynsCallResultData(chaynsCallResultData: CloseInternalURLCall.CloseInternalURLCallData?) {
        // Call this before finish(), since finish reads the value only at that moment.
        this.chaynsCallResultData = chaynsCallResultData
    }

    /**
     * JvmOverloads gives Java callers overloads that leave out the trailing defaulted parameters.
     */
    @JvmOverloads
    fun showWaitCursor(
        timeout: Long? = null,
        text: String? = null,
        progress: Int? = null,
        progressText: String? = null,
        onCancel: (() -> Unit)? = null
    ) {
        // Replaces any earlier callback, even with null, so hideWaitCursor only ever invokes the
        // latest one.
        waitCursorOnCancel = onCancel
        // A cursor shown without progress records 0, so hiding it later invokes its onCancel.
        lastWaitcursorProgressUpdate = progress?: 0
        // Delay in ms before the full card and the text appear; a value of 0 or less together with
        // text shows them at once.
        val tempDelayTimeOut = timeout ?: 5000L
        if (::rlWaitCursor.isInitialized) {
            // Drops runnables still pending from an earlier show or hide, so a stale delayed card
            // or text cannot appear over this one.
            waitCursorHandler.removeCallbacksAndMessages(null)

            runOnUiThread {
                val textTime = if (rlWaitCursor.visibility != View.VISIBLE && tempDelayTimeOut > 0 && progress == null && text != null) resources.getInteger(android.R.integer.config_longAnimTime) else 0
                // Widens the card to 255 dp and makes it nearly opaque (alpha 230 of 255); at
                // density 2.0 the width is 510 px.
                val beTaken = Runnable {
                    val drawable =
                        ContextCompat.getDrawable(this, R.drawable.waitcursor_card_view)
                    drawable?.alpha = 230
                    rlWaitCursor.background = drawable
                    val params = rlWaitCursor.layoutParams
                    params.width =
                        (255 * Resources.getSystem().displayMetrics.density).toInt()
                    rlWaitCursor.layoutParams = params

                    //when showing the WaitCursor-Layout with transition, never hide it again, until hideWaitCursor() is executed.
                    if (rlWaitCursor.visibility != View.VISIBLE) {
                        rlWaitCursor.visibility = View.VISIBLE
                    }
                }

                val tvWaitCursor = findViewById<TextView>(R.id.tvWaitCursor)
                // Shows the given text; with only progress the text stays hidden; with neither,
                // the generic taking-longer message is shown.
                val takingLonger = Runnable {
                    if (text != null) tvWaitCursor.text =
                        text
                    else if (progress != null) { //kein Text, Progressbar wird angezeigt
                        tvWaitCursor.visibility = View.GONE
                        return@Runnable
                    } else tvWaitCursor.text =
                        TextStrings.General.takingLongerThanExpected
                    tvWaitCursor.visibility = View.VISIBLE
                }

                // Nothing is scheduled when the same text is already displayed. Otherwise the text
                // is shown at once for text with a timeout of 0 or less, and after the timeout in
                // all other cases; for example, text "Loading" with no timeout appears after 5000
                // ms.
                if (text != tvWaitCursor.text) {
                    if (text != null && tempDelayTimeOut <= 0) waitCursorHandler.post(takingLonger) else waitCursorHandler.postDelayed(
                        takingLonger, tempDelayTimeOut
                    )
                }

                val pbWaitCursor = findViewById<ProgressBar>(R.id.pbWaitCursor)
                val tvProgress = findViewById<TextView>(R.id.tvProgress)
                // Stops any view animation still running on the bar before the new value is
                // applied.
                pbWaitCursor.animate().cancel()
                // The bar holds progress times ten. Example: bar at 400 and progress 70 gives an
                // old value of 40 and a step of 30, so it animates 400 to 700 over 200 ms;
                // progress 20 gives a negative step and jumps straight to 200.
                val updateProgress = Runnable {
                    if (pbWaitCursor == null || progress == null) {
                        return@Runnable
                    }
                    if (pbWaitCursor.visibility == View.VISIBLE && progress == pbWaitCursor.progress) {
                        return@Runnable
                    }
                    val oldProgress =
                        if (pbWaitCursor.progress > 0) pbWaitCursor.progress / 10 else 0
                    val progressStep = progress - oldProgress
                    if (progressStep == 0) {
                        return@Runnable
                    } else if (progressStep < 0 || progress == 0) { // rewind
                        pbWaitCursor.progress = progress * 10
                        return@Runnable
                    }

                    ValueAnimator.ofInt(
                        pbWaitCursor.progress,
                        progress * 10
                    ).apply {
                        addUpdateListener { animation: ValueAnimator ->
                            val animatedValue = animation.animatedValue as Int
                            pbWaitCursor.progress = animatedValue
                        }
                        duration = 200
                        start()
                    }
                }

                // The progress caption is shown only when both a progress value and progressText
                // are given.
                if (tvProgress != null) {
                    if (progress != null && progressText != null) {
                        tvProgress.text = progressText
                        tvProgress.visibility = View.VISIBLE
                    } else tvProgress.visibility = View.GONE
                }

                // The bar is shown only for a progress call, and the progress update is posted
                // after textTime ms.
                if (pbWaitCursor != null) {
                    if (progress == null) pbWaitCursor.visibility =
                        View.GONE else {
                        pbWaitCursor.visibility = View.VISIBLE
                        waitCursorHandler.postDelayed(updateProgress, textTime.toLong())
                    }
                }

                // A progress call, or text with a timeout of 0 or less, expands the card at once;
                // otherwise expansion waits for the timeout, and a hideWaitCursor before then
                // removes it.
                if ((progress != null) || (text != null && tempDelayTimeOut <= 0)) waitCursorHandler.post(
                    beTaken
                ) else waitCursorHandler.postDelayed(beTaken, tempDelayTimeOut)
                // The cancel button calls the caller's onCancel directly and is labelled with the
                // shared cancel string.
                if (onCancel != null) {
                    val btnUptime = rlWaitCursor.findViewById<Button>(R.id.btnCancel)
                    btnUptime.setOnClickListener { onCancel() }
                    btnUptime.visibility = View.VISIBLE
                    btnUptime.text = TextStrings.General.cancel
                }

                // Fade In - Animation
                if (rlWaitCursor.visibility != View.VISIBLE && progress == null) { //when showing progress, do not disable the view (transition useless)
                    val animation: Animation = AnimationUtils.loadAnimation(
                        SlitteApp.getAppContext(),
                        android.R.anim.fade_in
                    )

                    val drawable =
                        ContextCompat.getDrawable(this, R.drawable.waitcursor_card_view)
                    drawable?.alpha = 77
                    rlWaitCursor.background = drawable
                    rlWaitCursor.animation = animation
                    rlWaitCursor.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hiding before progress reached 100, including every text-only cursor, counts as a cancel and
     * invokes the stored onCancel once; at progress 100 it is not called.
     */
    fun hideWaitCursor(disappearTimeout: Long? = null) {
        if (lastWaitcursorProgressUpdate < 100) {
            waitCursorOnCancel?.invoke()
        }
        waitCursorOnCancel = null
        // Default delay of 200 ms before the fade-out starts.
        val tempDelayTimeOut = disappearTimeout?: 200L
        // The onCancel handling above runs even when the layout was never assigned.
        if (!::rlWaitCursor.isInitialized) {
            return
        }
        // Cancels the show's pending runnables and any earlier hide, so only this hide remains
        // scheduled.
        waitCursorHandler.removeCallbacksAndMessages(null)
        waitCursorHandler.postDelayed({
            // Already hidden, so there is nothing to fade.
            if (rlWaitCursor.visibility != View.VISIBLE) {
                return@postDelayed
            }
            runOnUiThread {
                val animation: Animation = AnimationUtils.loadAnimation(
                    SlitteApp.getAppContext(),
                    android.R.anim.fade_out
                )
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    // Resets the card to its narrow translucent look, the default hidden text and
                    // a zeroed hidden bar, so the next show starts from a clean state.
                    override fun onAnimationEnd(animation: Animation) {
                        val drawable =
                            ContextCompat.getDrawable(this@BaseFragmentActivity, R.drawable.waitcursor_card_view)
                        drawable?.alpha = 77
                        rlWaitCursor.background = drawable
                        val params = rlWaitCursor.layoutParams
                        params.width =
                            (105 * Resources.getSystem().displayMetrics.density).toInt()
                        findViewById<TextView>(R.id.tvWaitCursor)?.let {
                            it.text = TextStrings.General.takingLongerThanExpected
                            it.visibility = View.GONE
                        }

                        findViewById<ProgressBar>(R.id.pbWaitCursor).also {
                            it!!.visibility = View.GONE
                            it.progress = 0
                        }
                        findViewById<TextView>(R.id.tvProgress)!!.visibility = View.GONE
                        rlWaitCursor.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                rlWaitCursor.startAnimation(animation)
            }
        }, tempDelayTimeOut)
    }

    /**
     * Shows the incognito overlay with the remove-incognito text and no delay. Inside the view
     * post, the fade-in below runs first, and the handler runnable then darkens the card and
     * widens it to 255 dp.
     */
    fun showIncognitoWaitCursor() {
        if (::rlIncognitoWaitCursor.isInitialized) {

            rlIncognitoWaitCursor.post {
                // Clears a pending hide so it cannot remove the overlay that is being shown now.
                incognitoWaitCursorHandler.removeCallbacksAndMessages(null)
                val tvIncognitoWaitCursor =
                    findViewById<TextView>(R.id.tvIncognitoWaitCursor)
                incognitoWaitCursorHandler.post {
                    tvIncognitoWaitCursor.text =
                        TextStrings.General.removeIncognitoText
                    tvIncognitoWaitCursor.visibility = View.VISIBLE
                    val drawable =
                        ContextCompat.getDrawable(this, R.drawable.waitcursor_card_view)
                    drawable?.alpha = 230
                    rlIncognitoWaitCursor.background = drawable
                    val params = rlIncognitoWaitCursor.layoutParams
                    params.width =
                        (255 * Resources.getSystem().displayMetrics.density).toInt()
                    rlIncognitoWaitCursor.layoutParams = params

                    if (rlIncognitoWaitCursor.visibility != View.VISIBLE) {
                        rlIncognitoWaitCursor.visibility = View.VISIBLE
                    }
                }

                // Fade In Animation
                if (rlIncognitoWaitCursor.visibility != View.VISIBLE) {
                    val animation: Animation = AnimationUtils.loadAnimation(
                        SlitteApp.getAppContext(),
                        android.R.anim.fade_in
                    )
                    val drawable =
                        ContextCompat.getDrawable(this, R.drawable.waitcursor_card_view)
                    drawable?.alpha = 77
                    rlIncognitoWaitCursor.background = drawable
                    rlIncognitoWaitCursor.animation = animation
                    rlIncognitoWaitCursor.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Fades the incognito overlay out after a fixed 200 ms and resets it to its narrow translucent
     * look; unlike hideWaitCursor it has no cancel callback.
     */
    fun hideIncognitoWaitCursor() {
        if (!::rlIncognitoWaitCursor.isInitialized) {
            return
        }
            incognitoWaitCursorHandler.removeCallbacksAndMessages(null)
            incognitoWaitCursorHandler.postDelayed({

                if (rlIncognitoWaitCursor.visibility != View.VISIBLE) {
                    return@postDelayed
                }
                rlIncognitoWaitCursor.post {
                    val animation: Animation = AnimationUtils.loadAnimation(
                        SlitteApp.getAppContext(),
                        android.R.anim.fade_out
                    )
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            val drawable =
                                ContextCompat.getDrawable(this@BaseFragmentActivity, R.drawable.waitcursor_card_view)
                            drawable?.alpha = 77
                            rlIncognitoWaitCursor.background = drawable
                            val params = rlIncognitoWaitCursor.layoutParams
                            params.width =
                                (105 * Resources.getSystem().displayMetrics.density).toInt()
                            rlIncognitoWaitCursor.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    rlIncognitoWaitCursor.startAnimation(animation)
                }
            }, 200L)
    }

    /**
     * Copies the raw bytes behind url into the file at path tag and returns its absolute path;
     * nothing is decoded as an image. The two gallery-type content URIs are read through the
     * content resolver, and any other URI through java.net.URL. Any failure prints the stack trace
     * and returns null, and an existing file at that path is overwritten.
     */
    fun getBitmap(tag: String, url: Uri?): String? {
        val fileName = tag
        val imageFile = File(fileName)
        try {
            val MAX_BUFFER_SIZE = 1024 // bytes
            var `is`: InputStream? =
                null
            `is` =
                if (url.toString()
                        .startsWith("content://com.google.android.gallery3d") || url.toString()
                        .startsWith("content://com.google.android.apps.photos.content")
                ) {
                    contentResolver.openInputStream(url!!)
                } else {
                    val urlConn = URL(url.toString()).openStream()
                    urlConn
                }
            // The bytes are copied in chunks of up to 1024 until read returns -1.
            val buf = ByteArray(MAX_BUFFER_SIZE)
            `is`.use { `in` ->
                FileOutputStream(imageFile).use { os ->
                    var len: Int
                    while (`in`!!.read(buf).also { len = it } != -1) {
                        os.write(buf, 0, len)
                    }
                }
            }
            return imageFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null when the subclass layout has no view with this id.
     */
    fun getHTML5VideoContainer(): FrameLayout? {
        return findViewById(R.id.customViewContainer)
    }

    /**
     * A subclass registers an implementation through setActivityResultInterface; within this class
     * only fileUploadServer is read.
     */
    interface IActivityResult {
        val snackbarContainer: View?
        val fileUploadServer: String?
    }

    /**
     * Shared intent-extra and bundle keys. Within this class only TAG,
     * INTENT_EXTRA_ANIMATION_BOTTOM and BUNDLE_RESULT_OBJECT are read.
     */
    companion object {
        private val TAG = BaseFragmentActivity::class.java.name

        const val REQUEST_CODE_RECOVER_PLAY_SERVICES = 3453

        //Activity Intent FIELDS
        const val INTENT_EXCLUSIVE = "INTENT_EXCLUSIVE"

        const val INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN"

        /**
         * Only the presence of this extra is checked in onCreate; its value is ignored.
         */
        const val INTENT_EXTRA_ANIMATION_BOTTOM = "INTENT_EXTRA_ANIMATION_BOTTOM"

        const val INTENT_LOGIN = "INTENT_LOGIN"

        const val TAPP_ID_URL = "TAPP_ID_URL"

        const val INTENT_EXTRA_PUSH_ACTION = "INTENT_EXTRA_PUSH_ACTION"

        const val INTENT_EXTRA_PREVENT_LOCATION_URL_RESOLVED =
            "INTENT_EXTRA_PREVENT_LOCATION_URL_RESOLVED"

        const val INTENT_NOPUSHNOTIFICATION = "INTENT_NOPUSHNOTIFICATION"

        const val INTENT_COLOR_MODE = "INTENT_COLOR_MODE"

        //Tapp-Parameter FIELDS
        const val TAPP_ID = "TAPP_ID"

        const val TAPP_ADDITIONAL_PARAM = "TAPP_ADDITIONAL_PARAM"

        //Site-Parameter FIELDS
        const val SITE_TAPP_QRCODE = "SITE_TAPP_QRCODE"

        const val INTENT_SITEID = "INTENT_SITEID"

        const val INTENT_FRAGMENT_TAPPID = "INTENT_FRAGMENT_TAPPID"

        //Activity Intent
        const val INTENT_ACTION_RECREATE_ACTIVITY = "INTENT_ACTION_RECREATE_ACTIVITY"

        const val INTENT_ASYNC_LOAD_URL = "INTENT_ASYNC_LOAD_URL"

        const val INTENT_MAIN_COLOR = "INTENT_MAIN_COLOR"
        const val INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE"

        //Bundle argument constants
        const val BUNDLE_RESULT_OBJECT = "BUNDLE_RESULT_OBJECT"
    }
}
