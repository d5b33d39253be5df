/*
 * Shows a full-screen consent screen with a title, privacy text that has a clickable policy word,
 * and an accept button, and moves the layout into a second arrangement half a second after
 * creation. Accepting stores the consent flag, switches on the update, logger, Crashlytics and
 * messaging helpers, requests settings data and opens StartLoginActivity. When the screen was
 * opened through a view link, the accept path also stores the link under a preference chosen by
 * its host, stores password-reset parameters from its query, and forwards the link to the login
 * screen.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.Renrivo.android.helpers.setTextWithLinkSupport
import com.Renrivo.android.helpers.setupAppCenterSdk
import com.Renrivo.android.slitte.manager.LoggingManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.FirebaseUtil
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.android.tobittextlib.TobitTextLib

import java.util.Locale

class DataPrivacyActivity : AppCompatActivity() {

    companion object {
        /**
         * Preference key that the accept button sets to true.
         */
        const val PREF_DATA_PRIVACY_GRANTED = "PREF_DATA_PRIVACY_GRANTED"
        /**
         * Extra key, set to true, that is the only extra the login intent carries.
         */
        const val OPEN_LOGIN_DIALOG = "OPEN_LOGIN_DIALOG"
    }

    /**
     * Holds 400 dp in pixels; it stays -1 until onCreate computes it.
     */
    private var scrollOnClickSize = -1
    
    private lateinit var btnNext: Button
    private lateinit var tvDataPrivacy: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ivLogo: ImageView
    private lateinit var clRoot: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, because a window feature can only be
        // requested before content is added.
        setFullscreenFlags()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_privacy)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val scale = resources.displayMetrics.density
        // For example, a density of 2.5 gives 400 * 2.5 = 1000 pixels; toInt drops any fraction.
        scrollOnClickSize = (400 * scale).toInt()

        btnNext = findViewById(R.id.btnNext)
        tvDataPrivacy = findViewById(R.id.tvMainText)
        tvTitle = findViewById(R.id.tvTitle)
        ivLogo = findViewById(R.id.ivLogo)
        clRoot = findViewById(R.id.clRoot)

        // The lateinit view fields must be assigned first, because these three calls read them and
        // would throw before assignment.
        setupText()
        setupButton()
        startMoveAnimation()
    }

    private fun setFullscreenFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        val actionBar = supportActionBar
        actionBar?.hide()
    }

    private fun setupText() {
        tvTitle.text = TextStrings.DataPrivacyScreen.title
        // The HTML is flattened to plain text, so its tags are dropped and only the wording
        // remains; the helper gets the policy word and a click action that opens WebActivity with
        // the policy URL and an empty title.
        tvDataPrivacy.setTextWithLinkSupport(
            Html.fromHtml(TextStrings.DataPrivacyScreen.text, Html.FROM_HTML_MODE_COMPACT).toString(),
            TextStrings.DataPrivacyScreen.privacyPolicyWord
        ) {
            val intent = Intent(this@DataPrivacyActivity, WebActivity::class.java)
            intent.putExtra(
                "INTENT_EXTRA_URL_EXTERN",
                "https://privacy.example/DatenschutzApp?fullscreen=6"
            )
            intent.putExtra("INTENT_EXTRA_TITLE", "")
            startActivity(intent)
        }
        // Draws links in white instead of the theme's link color.
        tvDataPrivacy.setLinkTextColor(Color.WHITE)
        btnNext.text = TextStrings.DataPrivacyScreen.acceptBtn
    }

    private fun setupButton() {
        val buttonDrawable = ContextCompat.getDrawable(this, R.drawable.rounded_corner)
        // mutate gives this drawable its own state, so the white filter does not tint other views
        // that load the same resource.
        buttonDrawable?.mutate()
        // SRC_ATOP paints white only over the drawable's opaque pixels, which keeps the rounded
        // shape.
        buttonDrawable?.colorFilter = PorterDuffColorFilter(
            Color.WHITE,
            PorterDuff.Mode.SRC_ATOP
        )
        btnNext.background = buttonDrawable
        btnNext.setOnClickListener {
            // Consent is stored first, and then the helpers that follow it are switched on.
            Preferences.setPreference(
                this@DataPrivacyActivity,
                PREF_DATA_PRIVACY_GRANTED,
                true
            )
            TobitTextLib.setEnableUpdates(true)
            LoggingManager.getINSTANCE(application).initTobitLogger();
            FirebaseUtil.enableCrashlytics(enable = true, force = true)
            FirebaseUtil.enableMessaging(enable = true, force = true)
            setupAppCenterSdk(application)

            // The settings data request is sent before the login screen is opened.
            startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings))
            var intent = Intent(this@DataPrivacyActivity, StartLoginActivity::class.java)
            // Only a launch through ACTION_VIEW supplies a link; after any other launch the login
            // intent has no action or data.
            if(this.intent.action == Intent.ACTION_VIEW){
                this@DataPrivacyActivity.intent.data?.apply {
                    // The preference chosen by host and the reset parameters are stored before the
                    // link is forwarded under a custom action.
                    setAuthorityPreference(this@apply)
                    intent.action = "INTENT_ACTION_CHAYNS_PROTOCOL"
                    intent.data = this
                    checkQueryParams(this)
                }
            }
            // replaceExtras drops any earlier extras, so the login screen receives only
            // OPEN_LOGIN_DIALOG = true.
            intent.replaceExtras(Bundle().apply { putBoolean(OPEN_LOGIN_DIALOG, true) })
            // Brings an existing StartLoginActivity to the front instead of stacking a new one;
            // this screen is not finished here.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            this@DataPrivacyActivity.startActivity(intent)
            this@DataPrivacyActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * The layout first shows as inflated; after 500 ms the second frame's constraints are applied
     * to the root and AutoTransition animates the change over 1000 ms, so the motion ends about
     * 1.5 s after onCreate.
     */
    private fun startMoveAnimation() {
        val firstConstraint = ConstraintSet()
        firstConstraint.clone(this, R.layout.activity_data_privacy_frame_one)

        val secondConstraint = ConstraintSet()
        secondConstraint.clone(this, R.layout.activity_data_privacy_frame_two)

        val transition: Transition = AutoTransition()
        transition.duration = 1000

        Handler(Looper.getMainLooper()).postDelayed({
            // beginDelayedTransition has to come before applyTo, because it records the current
            // positions that the animation starts from.
            TransitionManager.beginDelayedTransition(clRoot, transition)
            secondConstraint.applyTo(clRoot)
        }, 500)
    }


    /**
     * The authority is lowercased with Locale.ROOT, so matching does not depend on the device
     * language; it includes any port, so "portal.example:8080" matches nothing. Suffixes start
     * with a dot, so "a.citygame.example" matches and "xcitygame.example" does not; a host not
     * listed stores nothing.
     */
    private fun setAuthorityPreference(intentData: Uri) {

        intentData.authority?.lowercase(Locale.ROOT)?.apply {
            when {
                this.equals("portal.example") -> {
                    Preferences.setPreference(SlitteApp.appContext, "PREF_CC_LINK_PARAM", intentData.toString())
                }
                this.equals("citygame.example") -> {
                    Preferences.setPreference(SlitteApp.appContext, "PREF_STADTQUIZ_LINK_PARAM", intentData.toString())
                }
                this.endsWith(".citygame.example") -> {
                    Preferences.setPreference(SlitteApp.appContext, "PREF_STADTQUIZ_LINK_PARAM", intentData.toString())
                }
                // contest.example and its subdomains.
                this.equals("contest.example") || this.endsWith(".contest.example") -> {
                    Preferences.setPreference(SlitteApp.appContext, "PREF_STADTQUIZ_LINK_PARAM", intentData.toString())
                }
            }
        }
    }

    /**
     * code, restore and email must all be present; if any one is missing the method returns,
     * nothing is stored and any earlier stored value stays.
     */
    private fun checkQueryParams(intentData: Uri){

        val code = intentData.getQueryParameter("code") ?: return
        val restore = intentData.getQueryParameter("restore") ?: return
        val email = intentData.getQueryParameter("email") ?: return

        // For example, code=1, restore=2, email=a gives "&code=1&restore=2&email=a". The values
        // getQueryParameter returns are decoded, so they are encoded again.
        val resetpaswordParam = String.format("&code=%s&restore=%s&email=%s", Uri.encode(code), Uri.encode(restore), Uri.encode(email))
        Preferences.setPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", resetpaswordParam)
    }
}
