/*
 * Launch activity that decides where the app starts and then steps aside. onCreate first handles a
 * push extra and stops the process if no system WebView exists. It then tries, in order, a
 * password-reset link, a QR-code payment launch, and a quick resume from background. Otherwise it
 * shows a full-screen splash image loaded through an RxJava Observable and bumps start-up
 * preferences. It may start a start sound, a radio stream and the analytics SDK. Every path that
 * continues ends in startSlitteActivity, which copies the incoming intent's action, data and
 * extras onto an intent for SlitteActivity and finishes this activity.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.Toast

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.webkit.WebViewCompat

import com.Renrivo.android.helpers.BadgeUtils
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.setupAppCenterSdk
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.AppStartAudioService
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.renrivo.javaLogger.Log

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteSplashScreenActivity : Activity() {
    /**
     * When set before startSlitteActivity builds its intent, it is forwarded unchanged as the
     * "dialog" extra; a null value adds nothing.
     */
    var dialogArgs: Bundle? = null
    /**
     * Stays null when onCreate returns before registering, for example on a password-reset link,
     * so onDestroy only unregisters what was registered.
     */
    private var rotationObserver: ContentObserver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        // installSplashScreen is called before super.onCreate, as the AndroidX splash-screen
        // library requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Push launches are handed to PushManager before any routing, so the push is processed
        // even when a later branch returns early.
        if (intent != null && intent.hasExtra(PushManager.extraFrom) && intent.getBooleanExtra(PushManager.extraFrom, false)) {
            PushManager.executePush(intent)
        }
        // Without an application context or an installed WebView package the app cannot render
        // anything. It shows a toast, flushes the log, closes all activities of the task and ends
        // the process.
        if (SlitteApp.appContext == null || WebViewCompat.getCurrentWebViewPackage(SlitteApp.appContext!!) == null) {
            Log.e(TAG, "System Webview is not available.")
            Log.flush()
            Toast.makeText(applicationContext, TextStrings.SplashScreen.webViewNotFound, Toast.LENGTH_LONG).show()
            finishAffinity()
            exitProcess(0)
        } else {
            // A reset link hands the URI to a browser and closes the app, so none of the later
            // start-up work runs.
            if (passwordResetLink()) return
            SlitteApp.appContext?.let { BadgeUtils.clearBadge(it) }

            rotationObserver = registerRotationSensor(this)

            // A QR-code launch opens PayByAppCardActivity directly and skips the splash and
            // SlitteActivity.
            if (startPayByAppActivity()) {
                return
            }

            // On a return from background the splash is skipped. startSlitteActivity runs without
            // the scale animation and passes any "chaynsSite" bundle from the extras along.
            if (SlitteApp.isAppFromBackground()) {
                startSlitteActivity(false, intent?.extras?.getBundle("chaynsSite"))
            } else {
                // Allow drawing under system bars
                WindowCompat.setDecorFitsSystemWindows(window, false)

                // Hide both the status bar and the navigation bar
                val controller = WindowInsetsControllerCompat(window, window.decorView)
                controller.hide(WindowInsetsCompat.Type.systemBars())
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                // Let the layout extend beyond the screen limits
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
                setContentView(R.layout.startscreen)

                val imageViewSplash = findViewById<ImageView>(R.id.ivSplashImage)
                val imageViewBrandingImage = findViewById<ImageView>(R.id.ivSplashBrandingImage)

                // Observable.create runs the decode on the subscribing thread; observeOn only
                // moves delivery to an io thread. For that reason every view change below is
                // posted to Dispatchers.Main.
                loadSplashScreen().observeOn(Schedulers.io()).subscribe(object : Observer<SplashBitmaps> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(splashScreenBitmaps: SplashBitmaps) {
                        // Neither file present nor decodable means nothing to show, so
                        // SlitteActivity starts at once.
                        if (splashScreenBitmaps.branding == null && splashScreenBitmaps.splashScreen == null) {
                            startSlitteActivity(true, null)
                        } else {
                            var hasImage = false
                            if (splashScreenBitmaps.branding != null) {

                                run {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        imageViewBrandingImage.setImageBitmap(splashScreenBitmaps.branding)
                                        imageViewBrandingImage.scaleType = ImageView.ScaleType.FIT_CENTER
                                    }
                                    // With only a branding image, the main view is filled black
                                    // behind it instead of staying empty.
                                    if (splashScreenBitmaps.splashScreen == null) {
                                        CoroutineScope(Dispatchers.Main).launch {
                                            imageViewSplash.setImageDrawable(ColorDrawable(Color.BLACK))
                                            imageViewSplash.scaleType = ImageView.ScaleType.CENTER_CROP
                                        }
                                    }
                                }
                                hasImage = true
                            }
                            if (splashScreenBitmaps.splashScreen != null) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    imageViewSplash.setImageBitmap(splashScreenBitmaps.splashScreen)
                                    imageViewSplash.scaleType = ImageView.ScaleType.CENTER_CROP
                                }
                                hasImage = true
                            }
                            val listener: Animation.AnimationListener = object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {}
                                override fun onAnimationEnd(animation: Animation) {
                                    startSlitteActivity(true, null)
                                }

                                override fun onAnimationRepeat(animation: Animation) {}
                            }
                            // A scale from 1 to 1 changes nothing on screen. Its 2000 ms run only
                            // sets how long the splash stays before onAnimationEnd starts
                            // SlitteActivity.
                            var scaleAnimation = ScaleAnimation(1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
                            if (!hasImage) {
                                // Zoom from 36% to 59.6% of the view size around its centre, used
                                // only when hasImage is false.
                                scaleAnimation = ScaleAnimation(0.36f, 0.596f, 0.36f, 0.596f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                            }
                            scaleAnimation.duration = 2000.toLong()
                            // fillAfter keeps the final scale so the image does not snap back
                            // during the transition to SlitteActivity.
                            scaleAnimation.fillAfter = true
                            scaleAnimation.setAnimationListener(listener)
                            CoroutineScope(Dispatchers.Main).launch { imageViewSplash.startAnimation(scaleAnimation) }
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // A failed load still continues into the app, so the user is never left on
                        // the splash.
                        startSlitteActivity(true, null)
                    }
                    override fun onComplete() {}
                })


                // Start counter, read with default 0 and stored plus one, so the first start
                // stores 1.
                val appCount =
                    Preferences.getPreference(SlitteApp.appContext, "PREF_NEW_APP_START_COUNT", 0)
                Preferences.setPreference(
                    SlitteApp.appContext,
                    "PREF_NEW_APP_START_COUNT",
                    appCount + 1
                )
                Preferences.getPreference(SlitteApp.appContext, "first_start", true)
                // getIdentifier returns 0 when no raw resource named "appstart" is bundled.
                val hasStartSound = resources.getIdentifier("appstart", "raw", SlitteApp.appContext?.packageName) != 0
                if (!hasStartSound) {
                    // Without a bundled sound the stored switch is dropped. Any later read falls
                    // back to its default.
                    Preferences.removePreference(SlitteApp.appContext, "PREF_APP_START_SOUND_ENABLED")
                }
                // Only on the first run where the key is absent are both audio switches set to
                // true. Later runs keep whatever the user changed.
                if (!Preferences.exists(SlitteApp.appContext, "PREF_PLAY_FIRST_START_AUDIO")) {
                    Preferences.setPreference(SlitteApp.appContext,"PREF_PLAY_FIRST_START_AUDIO", true)
                    Preferences.setPreference(SlitteApp.appContext,"PREF_AUDIO_PLAY_IN_BACKGROUND", true)
                }

                Preferences.removePreference(this, "PREFERENCES_NOTIFICATION_MESSAGES")

                // A shortcut is created at most once, and only for builds not installed from a
                // store; the stored flag prevents repeats.
                if (!SlitteApp.isInstalledFromStore() &&
                    !Preferences.getPreference(SlitteApp.appContext, "PREF_APP_ICON_CREATED", false)
                ) {
                    ShortcutBuilder.createAppShortcut()
                    Preferences.setPreference(SlitteApp.appContext,"PREF_APP_ICON_CREATED",true)
                }
                // The start sound needs three things: the setting (default on), the bundled
                // resource, and a normal ringer mode. Silent and vibrate modes play nothing.
                if (Preferences.getPreference(SlitteApp.appContext, "PREF_APP_START_SOUND_ENABLED", true)) {
                    if (hasStartSound) {
                        val audio = getSystemService(AUDIO_SERVICE) as AudioManager
                        when (audio.ringerMode) {
                            AudioManager.RINGER_MODE_NORMAL -> {
                                val audioService = Intent(SlitteApp.appContext, AppStartAudioService::class.java)
                                startService(audioService)
                            }
                        }
                    }
                }
                // "Play on start" (settings): the site's radio stream starts with the app.
                val streamUrl = SettingsManager.getINSTANCE(this).streamURL
                // The stream starts only when play-on-start is enabled and the settings hold a
                // non-empty stream URL.
                if (Preferences.getPreference(SlitteApp.appContext, "PREF_AUDIO_PLAY_ON_START", false) && !streamUrl.isNullOrEmpty()) {
                    startService(Intent(SlitteApp.appContext, AudioStreamService::class.java)
                        .setAction(AudioStreamService.ACTION_START_STREAM)
                        .putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, streamUrl))
                }
                // The AppCenter SDK is set up only after data-privacy consent has been stored as
                // granted.
                if (Preferences.getPreference(this, "PREF_DATA_PRIVACY_GRANTED", false)) {
                    setupAppCenterSdk(getApplication())
                }
            }
        }
    }

    /**
     * Returns true only when the incoming intent has a non-empty action and its URI contains
     * "code", "restore" and "email" anywhere, ignoring case. The URI is then opened in
     * SlitteApp.defaultBrowser and the app closes itself after a delay. An exception is printed
     * and yields false, so onCreate goes on with normal start-up.
     */
    private fun passwordResetLink(): Boolean {
        try {
            val startLoginIntent = Intent(this, StartLoginActivity::class.java)
            startLoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startLoginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Any reset parameter left over from an earlier start is cleared first;
            // checkQueryParams below can store a new one.
            Preferences.setPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", null)
            if (!TextUtils.isEmpty(intent?.action)) {
                val data = intent.data
                if (data != null) {
                    if (data.toString().contains("code", ignoreCase = true)
                            && data.toString().contains("restore", ignoreCase = true)
                            && data.toString().contains("email", ignoreCase = true)) {
                        if (LoginManager.instance.isLoggedIn) {
                            // wenn der User bereits eingeloggt ist, wird er ausgeloggt und die app geschlossen
                            LoginManager.instance.logout(false, "Password Reset")
                            // A logged-in user is logged out, and after 1000 ms the activity
                            // finishes, the task moves back and the process exits.
                            Handler(Looper.getMainLooper()).postDelayed({
                                finish()
                                moveTaskToBack(true)
                                exitProcess(0)
                            }, 1000)
                        } else {
                            // wenn keine session vorhanden ist, dann wird die app einfach geschlossen
                            Handler(Looper.getMainLooper()).postDelayed({ finishAndRemoveTask() }, 100)
                        }
                        // These calls run right away, before the delayed close, so the link and
                        // reset parameters are stored while the process is still alive.
                        setAuthorityPreference(data)
                        checkQueryParams(data)
                        // Passes the same URI to the chosen browser package, which finishes the
                        // reset flow outside the app.
                        val intent = Intent(Intent.ACTION_VIEW, data)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setPackage(SlitteApp.defaultBrowser)
                        startActivity(intent)
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Builds the intent for SlitteActivity from the incoming intent and finishes this activity.
     * _withAnimation picks the transition: scale-in and slide-out for the splash, fade for a
     * background resume. A non-empty bundle is passed to SlitteActivity 500 ms after the start.
     */
    fun startSlitteActivity(_withAnimation: Boolean, bundle: Bundle?) {
        val intent = Intent(this, SlitteActivity::class.java)
        val settingsManager = SettingsManager.getINSTANCE(this)
        val loginManager = LoginManager.instance
        // Forced login without a session takes a shortcut. Only ACTION_VIEW data is forwarded
        // before SlitteActivity starts, and dynamic links, notification, NFC and widget extras are
        // not handled.
        if (settingsManager.isForceLogin && !loginManager.isLoggedIn) {
            if (this.intent.action == Intent.ACTION_VIEW) {
                val data = this.intent.data
                if (data != null) {
                    setAuthorityPreference(data)
                    intent.action = "INTENT_ACTION_CHAYNS_PROTOCOL"
                    intent.data = data
                    checkQueryParams(data)
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            finish()
            return
        }

        // Asynchronous; the listeners are not bound to this activity, which finishes right after,
        // so the link is still stored for SlitteActivity.
        FirebaseDynamicLinks.getInstance().getDynamicLink(this.intent)
                .addOnSuccessListener { pendingDynamicLinkData: PendingDynamicLinkData? ->
                    if (pendingDynamicLinkData != null) {
                        // A null link stores nothing. The else branch below clears the stored
                        // value when no dynamic link is pending.
                        try {
                            val deepLink = pendingDynamicLinkData.link?.toString()
                            deepLink?.let { Preferences.setPreference(SlitteApp.appContext, "PREF_DYNAMIC_LINK_PARAM", it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Preferences.setPreference(SlitteApp.appContext, "PREF_DYNAMIC_LINK_PARAM", null)
                    }
                }
                .addOnFailureListener { e: Exception ->
                    e.printStackTrace()
                }

        try {
            // Clears an earlier reset parameter so that only a URI on this launch can set it
            // again.
            Preferences.setPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", null)
            if (!TextUtils.isEmpty(this.intent?.action)) {
                // The action is known to be non-empty here, so the non-null assertion cannot fail.
                when (val action = this.intent.action!!) {
                    SPLASH_INTENT_NOTIFICATION -> {
                        intent.action = SPLASH_INTENT_NOTIFICATION
                        // putExtras(Intent) copies all extras of the notification intent onto the
                        // SlitteActivity intent.
                        intent.putExtras(this.intent)
                    }
                    // isNFCIntent returns the action itself for the three NFC actions, so this
                    // branch matches exactly those. Any other action gets the marker string, which
                    // does not match.
                    isNFCIntent(action) -> {
                        intent.action = this.intent.action
                        // If the NFC intent has no extras this throws, and the catch below leaves
                        // the action set without an ID or tag.
                        intent.putExtra(NfcAdapter.EXTRA_ID, this.intent.extras!!.getByteArray(NfcAdapter.EXTRA_ID))
                        intent.putExtra(NfcAdapter.EXTRA_TAG, this.intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG))
                    }
                    // Links with a URI are stored by host and sent to SlitteActivity under the
                    // custom protocol action, which carries the URI as data.
                    Intent.ACTION_VIEW -> {
                        val data = this.intent.data
                        if (data != null) {
                            setAuthorityPreference(data)
                            intent.action = "INTENT_ACTION_CHAYNS_PROTOCOL"
                            intent.data = data
                            checkQueryParams(data)
                        }
                    }
                    else -> {
                        // For any other action, if the system brought an existing task to the
                        // front, only this activity finishes and SlitteActivity is not started
                        // again.
                        if (this.intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
                            finish()
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (dialogArgs != null) {
            intent.putExtra("dialog", dialogArgs)
        }

        // The incoming intent's last selected tapp and widget request codes are copied over.
        this.intent?.let {
            if (it.hasExtra("PREF_LAST_SELECTED_TAPP")) {
                intent.putExtra("PREF_LAST_SELECTED_TAPP", it.getIntExtra("PREF_LAST_SELECTED_TAPP", 0))
            }
            if (it.hasExtra("GREENPASS_WIDGET_REQUEST_CODE")) {
                intent.putExtra("GREENPASS_WIDGET_REQUEST_CODE", it.getIntExtra("GREENPASS_WIDGET_REQUEST_CODE", 0))
                // The widget codes are removed from the incoming intent once copied, so a later
                // read of this.intent does not forward them again; the tapp extra stays.
                it.removeExtra("GREENPASS_WIDGET_REQUEST_CODE")
            }
            if (it.hasExtra("SCANNER_WIDGET_REQUEST_CODE")) {
                intent.putExtra("SCANNER_WIDGET_REQUEST_CODE", it.getIntExtra("SCANNER_WIDGET_REQUEST_CODE", 0))
                it.removeExtra("SCANNER_WIDGET_REQUEST_CODE")
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        if (LoginManager.instance.isLoggedIn) {
            val personIdFromAccessToken = LoginManager.instance.personID
            // When the person ID in the access token differs from the current person, a running
            // SlitteActivity returns its accounts menu to the main account and reloads.
            if (personIdFromAccessToken != null && personIdFromAccessToken != LoginManager.instance.currentPersonId) {
                SlitteActivity.getInstance()?.accountsMenu?.setToMainAccountPosition()
                SlitteActivity.getInstance()?.reloadOnSwitchedAccount()
            }
        }
        startActivity(intent)
        if (_withAnimation) {
            // overridePendingTransition must follow startActivity to apply to this transition.
            overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_bottom)
        } else {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        // The delay gives SlitteActivity time to exist before the site view is created on its
        // instance. An empty bundle is ignored.
        if (bundle != null && bundle.size() != 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                SlitteActivity.getInstance()?.selectFirstTapp()
                SlitteActivity.getInstance()?.createChaynsSiteView(bundle)
            }, 500)
        }
        finish()
    }

    /**
     * Returns the action unchanged for NDEF, tag and tech discovery, and "NO_MATCHING_RESULT" for
     * anything else. Used as a when branch so that equality with the action selects the NFC case.
     */
    private fun isNFCIntent(action: String): String {
        return when (action) {
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                NfcAdapter.ACTION_NDEF_DISCOVERED
            }
            NfcAdapter.ACTION_TAG_DISCOVERED -> {
                NfcAdapter.ACTION_TAG_DISCOVERED
            }
            NfcAdapter.ACTION_TECH_DISCOVERED -> {
                NfcAdapter.ACTION_TECH_DISCOVERED
            }
            else -> {
                "NO_MATCHING_RESULT"
            }
        }
    }

    /**
     * Host is compared in lowercase: exact chayns.cc and stadtquiz.de, subdomains of stadtquiz.de,
     * and wmw-quiz.de with its subdomains. Other hosts or a null authority store nothing.
     */
    private fun setAuthorityPreference(data: Uri) {
        // A URI without an authority, such as some custom-scheme forms, skips all storage.
        val authority = data.authority
        authority?.let {
            when (val host = it.lowercase()) {
                "chayns.cc" -> {
                    Preferences.setPreference(SlitteApp.appContext, "PREF_CC_LINK_PARAM", data.toString())
                }
                "stadtquiz.de" -> {
                    Preferences.setPreference(SlitteApp.appContext, "PREF_STADTQUIZ_LINK_PARAM", data.toString())
                }
                else -> {
                    if (host.endsWith(".stadtquiz.de")) {
                        Preferences.setPreference(SlitteApp.appContext, "PREF_STADTQUIZ_LINK_PARAM", data.toString())
                    } else if (host == "wmw-quiz.de" || host.endsWith(".wmw-quiz.de")) {
                        Preferences.setPreference(SlitteApp.appContext, "PREF_STADTQUIZ_LINK_PARAM", data.toString())
                    }
                }
            }
        }
    }

    private fun checkQueryParams(data: Uri) {
        // Stored only when all three are present, e.g. "?code=1&restore=x&email=a@b" becomes
        // "&code=1&restore=x&email=a%40b". getQueryParameter decodes the values, so they are
        // encoded again.
        data.getQueryParameter("code")?.let { code ->
            data.getQueryParameter("restore")?.let { restore ->
                data.getQueryParameter("email")?.let { email ->
                    val queryParams = String.format("&code=%s&restore=%s&email=%s", Uri.encode(code), Uri.encode(restore), Uri.encode(email))
                    Preferences.setPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", queryParams)
                }
            }
        }
    }

    /**
     * Returns true only for the QR-code action when both the QR bytes and the username extras are
     * present; it then starts the payment card activity and finishes. Any missing piece returns
     * false and normal start-up continues.
     */
    private fun startPayByAppActivity(): Boolean {
        if (intent == null || intent.action == null || intent.action != SPLASH_INTENT_QR_CODE) {
            return false
        }
        val qrCode = intent?.getByteArrayExtra("INTENT_QR_CODE_DATA") ?: return false
        val username = intent?.getStringExtra("INTENT_USERNAME_DATA") ?: return false
        val payByAppIntent = Intent(this, PayByAppCardActivity::class.java)
        payByAppIntent.putExtra("INTENT_QR_CODE_DATA", qrCode)
        payByAppIntent.putExtra("INTENT_USERNAME_DATA", username)
        startActivity(payByAppIntent)
        finish()
        return true
    }

    /**
     * Picks the largest power of two that keeps both halved sides at or above the request.
     * Example: a 3000x4000 image for a 1080x1920 screen gives halves 1500 and 2000. With 1, 2000 ≥
     * 1920 and 1500 ≥ 1080, so it doubles to 2. Then 1000 < 1920 stops the loop, so 2 is returned
     * and the image is decoded at 1500x2000. Images already within the request return 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    private fun loadSplashScreen(): Observable<SplashBitmaps> {
        return Observable.create(
            ObservableOnSubscribe { subscriber: ObservableEmitter<SplashBitmaps> ->
                val result = SplashBitmaps()
                // The file names are the stored images FileManager places under the splash-screen
                // image types; a missing file just leaves its field null.
                val splashImage = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"))
                val brandingImage = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"))
                val imagePresent = splashImage.exists()
                if (imagePresent) {
                    var splashImageBitmap: Bitmap?
                    try {
                        val displayMetrics = DisplayMetrics()
                        // The display size in pixels is the target the sample size is computed
                        // against.
                        windowManager.defaultDisplay.getMetrics(displayMetrics)
                        val screenHeight = displayMetrics.heightPixels
                        val screenWidth = displayMetrics.widthPixels
                        val options = BitmapFactory.Options()
                        // With inJustDecodeBounds the first decode reads only the dimensions into
                        // options and allocates no pixels.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(splashImage.absolutePath, options)
                        options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight)
                        options.inJustDecodeBounds = false
                        // RGB_565 uses two bytes per pixel instead of four and has no alpha.
                        // Dithering softens the colour banding this causes.
                        options.inPreferredConfig = Bitmap.Config.RGB_565
                        options.inDither = true
                        splashImageBitmap = BitmapFactory.decodeFile(splashImage.absolutePath, options)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        splashImageBitmap = null
                    }
                    result.splashScreen = splashImageBitmap
                }
                val imageBrandingPresent = brandingImage.exists()
                if (imageBrandingPresent) {

                        // The branding image is decoded at full size without sampling. decodeFile
                        // returns null for an unreadable file, which counts as absent.
                        result.branding = BitmapFactory.decodeFile(
                            brandingImage.absolutePath
                        )

                }
                // Exactly one result is emitted and the stream completes, so the observer's onNext
                // runs once.
                subscriber.onNext(result)
                subscriber.onComplete()
            }
        )
    }

    /**
     * Unregisters the rotation observer set up in onCreate so it does not outlive the activity.
     */
    override fun onDestroy() {
        rotationObserver?.let { unregisterRotationObserver(this, it) }
        super.onDestroy()
    }

    /**
     * Result holder for loadSplashScreen; null means the file was missing or could not be decoded.
     */
    inner class SplashBitmaps {
        var branding: Bitmap? = null
        var splashScreen: Bitmap? = null
    }

    companion object {
        val TAG = SlitteSplashScreenActivity::class.java.name

        /**
         * Intent action for launches from a notification; startSlitteActivity forwards its extras
         * to SlitteActivity.
         */
        const val SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"
        /**
         * Intent action that, together with the QR bytes and username extras, routes the launch to
         * PayByAppCardActivity.
         */
        const val SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE"

        const val loginMessagePath = "/remote_chayns_login_app"
    }


}
