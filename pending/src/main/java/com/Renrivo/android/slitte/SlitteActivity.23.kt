package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.SensorEventListener
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.IconView
import android.widget.RelativeLayout
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.FontManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.renrivo.javaLogger.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener,
        SensorEventListener, KeyboardHeightObserver {

    // members
    private var footer: View? = null

    private var lastTapps: ArrayList<Int>? = null

    /**
     * Objects to handle access to camera
     */
    private var mCameraPhotoPath: String? = null
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    private fun updateFooter() {
        // if footer is null: create and add it to the listview
        // doing this bevor the listview is rendered avoids a fallacy
        if (footer == null) {
            footer = inflater.inflate(R.layout.left_menu_footer, null, false)

            val colors = ColorManager.getINSTANCE()
            colors?.let {
                val footerBackground: Int = it.menuFooterBackground
                val nkcFooter = footer?.findViewById<View>(R.id.rlLeftMenuItemContainer)
                nkcFooter?.setBackgroundColor(footerBackground)
            }

            // init items
            val itvTappIcon = footer?.findViewById<IconView>(R.id.itvTappIcon)
            itvTappIcon?.setTextColor(ColorManager.getINSTANCE().menuInActiveIcon)

            tabsListView.addFooterView(footer)
        }

        // update colors
        val colors = ColorManager.getINSTANCE()
        var headerColor = if (colors == null) null else colors.menuGroupArrow

        // High text contrast overrides the menu color: black on non-dark themes, white on dark.
        if (SlitteApp.isHighTextContrastEnabled()) {
            headerColor = if (SettingsManager.getINSTANCE(this).themeMode != ColorManager.MODE.DARK)
                Color.BLACK
            else
                Color.WHITE
        }
        val vSectionDivider = footer?.findViewById<View>(R.id.vSectionDivider)
        var divParams = vSectionDivider?.getLayoutParams() as? RelativeLayout.LayoutParams
        vSectionDivider?.setLayoutParams(divParams)

        // init items
        // init settings item
        val tvSettings = footer?.findViewById<TextView>(R.id.tvSettings)
        tvSettings?.setText(R.string.activity_label_settings)
        if (headerColor != null && tvSettings != null) {
            tvSettings.setTextColor(headerColor)
        }

        tvSettings?.setTypeface(FontManager.NORMAL)
        tvSettings?.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@SlitteActivity, SlittePreferenceActivity::class.java))
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        })

        // init login item
        val tvLogin = footer?.findViewById<TextView>(R.id.tvLogin)
        // When the user is logged out, the login item is hidden. It is only shown and clickable as
        // a logout button.
        if (!LoginManager.getInstance().isLoggedIn) {
            tvLogin?.setVisibility(View.GONE)
            tvLogin?.setText(TextStrings.General.getLogin())
        } else {
            tvLogin?.setVisibility(View.VISIBLE)
            tvLogin?.setText(TextStrings.General.getLogout())
            tvLogin?.setOnClickListener(View.OnClickListener { LoginManager.getInstance().logout(false, "Used logout button") })
        }
        if (headerColor != null && tvLogin != null) {
            tvLogin.setTextColor(headerColor)
        }


        tvLogin?.setTypeface(FontManager.NORMAL)
        val rlSettingsContainer = footer?.findViewById<View>(R.id.rlLeftMenuItemContainer)
        rlSettingsContainer?.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@SlitteActivity, SlittePreferenceActivity::class.java))
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        })

        // init divider
        val vLeftMenuDivider2 = footer?.findViewById<View>(R.id.vLeftMenuDivider2)
        vLeftMenuDivider2?.setVisibility(View.VISIBLE)

        // init imprint layout
        val rlImprint = footer?.findViewById<View>(R.id.rlFooterImprintContainer)
        rlImprint?.setVisibility(View.VISIBLE)
        rlImprint?.setBackground(null)

        val tvImprint = footer?.findViewById<TextView>(R.id.tvImprint)
        tvImprint?.setTypeface(FontManager.NORMAL)
        tvImprint?.setText(TextStrings.Settings.Additional.getOpenImprint())

        // The imprint link is shown only when a tapp id greater than 0 is configured. The click
        // handler reads the imprint again when clicked.
        if (SettingsManager.getINSTANCE(this).getImprint() != null &&
                SettingsManager.getINSTANCE(this).getImprint().imprintTappId > 0) {
            tvImprint?.setVisibility(View.VISIBLE)
            if (headerColor != null && tvImprint != null) {
                tvImprint.setTextColor(headerColor)
            }

            tvImprint?.setOnClickListener(View.OnClickListener { v ->
                val imprint = SettingsManager.getINSTANCE(
                        this@SlitteActivity)
                        .getImprint()
                EventBus.getInstance().post(
                        OnSelectTapEvent(true, imprint.imprintTappId,
                                imprint.imprintParam, OnSelectTapEvent.TapEventType.TAPPID, false))
            })
        } else {
            tvImprint?.setVisibility(View.GONE)
        }

        // init privacy layout
        val tvPrivacy = footer?.findViewById<TextView>(R.id.tvPrivacy)
        tvPrivacy?.setTypeface(FontManager.NORMAL)
        tvPrivacy?.setText(TextStrings.Settings.Additional.getOpenDataPrivacy())
        // The privacy link follows the same rule, using privacyTappId.
        if (SettingsManager.getINSTANCE(this).getImprint() != null &&
                SettingsManager.getINSTANCE(this).getImprint().privacyTappId > 0) {
            tvPrivacy?.setVisibility(View.VISIBLE)
            if (headerColor != null && tvPrivacy != null) {
                tvPrivacy.setTextColor(headerColor)
            }

            tvPrivacy?.setOnClickListener(View.OnClickListener {
                val imprint = SettingsManager.getINSTANCE(
                        this@SlitteActivity)
                        .getImprint()
                this@SlitteActivity.onSelectTabEvent(
                        OnSelectTapEvent(imprint.privacyTappId,
                                imprint.privacyParam, OnSelectTapEvent.TapEventType.TAPPID, false, true))
            })
        } else {
            tvPrivacy?.setVisibility(View.GONE)
        }

        val vFooterPlaceholder = footer?.findViewById<View>(R.id.vFooterPlaceholder)
        // The placeholder fills the space below the menu. For example, 1920 - (1500 + 2 × 96)
        // gives 228 px.
        val height = (displayHelper.size.y
                - (TabManager.getINSTANCE().getTotalListHeight() + resources.getDimension(R.dimen.menu_child_height) * 2)).toInt()
        var params: ViewGroup.LayoutParams? = null
        if (vFooterPlaceholder != null) {
            params = vFooterPlaceholder.getLayoutParams()
        }
        // A zero or negative value means the menu is already full height, so the layout height is
        // left as it is.
        if (height > 0 && params != null) {
            params.height = height
            vFooterPlaceholder?.setLayoutParams(params)
        }
    }

    /**
     * Adds the given tapp to the history.
     *
     * @param event The tapp that should be added
     */
    fun addToHistory(event: OnSelectTapEvent) {
        // A tapp opened from the history is not recorded again. Otherwise navigating back would
        // reorder the list.
        if (event.isSelectFromHistory()) {
            // its from history = dont add
            return
        }
        val tappID = event.getTappID()
        val tapp = TabManager.getINSTANCE().getTapp(tappID)

        if (tapp == null) {
            return
        }

        // if the url has a parameter that the tapp should be skipped on the history, skip it
        val url = tapp.getUrl()
        // The check ignores case because the URL is lowercased first, so "SkipOnBackHistory=1"
        // also keeps the tapp out of the history.
        if (!TextUtils.isEmpty(url) && url!!.toLowerCase(Locale.ROOT).contains("skiponbackhistory=1")) {
            return
        }

        // remove the tapp when it is already in the history
        if (lastTapps?.contains(tappID) == true) {
            lastTapps?.remove(tappID)
        }

        // add the tapp to the history end
        lastTapps?.add(tappID)
    }

    /**
     * Remove the given tappId from the history
     *
     * @param tappId the tappId that shall be removed
     */
    fun removeFromHistory(tappId: Int) {
        // Because addToHistory never stores duplicates, removing the first match clears the id
        // completely. If the history list is null, nothing happens.
        if (lastTapps?.contains(tappId) == true) {
            lastTapps?.remove(tappId)
        }
    }

    /**
     * Exit the App
     */
    private fun exit() {
        Log.v(TAG, "exit")
        try {
            val ista = IntercomThreadActivity.getInstance()
            ista?.moveTaskToBack(true)
            moveTaskToBack(true)

            // The app is marked as backgrounded before the stream check, so this happens whether
            // or not music is playing.
            SlitteApp.setAppFromBackground(true)

            // stop music if playing
            if (!SlitteApp.isPlayStream()) {
                return
            }

            // The stop request goes to the service only when a stream is playing. The "stop" URL
            // extra goes with the STOP_STREAM action.
            val ams = Intent(this, AudioStreamService::class.java)
            ams.action = "com.Renrivo.android.slitte.STOP_STREAM"
            ams.putExtra("INTENT_EXTRA_STREAM_URL", "stop")
            startService(ams)

            SingletonServiceManager.setAudioStreamService(true)
        } catch (e: Exception) {
            Log.e(TAG, e, "Failed to exit")
        }

    }

    /**
     * Request code 16 marks a file-chooser result. Other codes, or a result with no pending
     * callback, are ignored.
     */
    fun handleSelectFileActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 16 is the file chooser request code
        if (requestCode == 16
                && mFilePathCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A multi-select result arrives as clip data, so every item is collected. A
                    // single pick arrives as the data string.
                    if (data != null && data.getClipData() != null &&
                            data.getClipData().getItemCount() > 0) {

                        val  uriList = ArrayList<Uri>()
                        val clipItems = data.getClipData()

                        for (i in 0 until clipItems.getItemCount()) {
                            uriList.add(clipItems.getItemAt(i).getUri()!!)
                        }
                        results = uriList.toTypedArray()
                    } else {
                        val dataString = data?.getDataString()
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        } else {
                            // With neither clip data nor a data string, the result is taken to be
                            // the camera capture. The path is used once and then cleared.
                            results = arrayOf(Uri.parse(mCameraPhotoPath))
                            mCameraPhotoPath = null //reset camera path afterwards
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                    Log.e(TAG, ex, "HandleSelectFileActivityResult. Exception")
                }

            }

            // The callback always gets an answer, even on cancel or failure, and then it is
            // cleared so it fires only once. Results stay null when the result is not RESULT_OK or
            // when parsing throws.
            mFilePathCallback?.onReceiveValue(results)
            mFilePathCallback = null
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            val idToken: String?
            if (account == null || account.idToken == null)
                return

            idToken = account.idToken
            val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, idToken)
            response.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.value)
            LoginManager.getInstance().login(response)

        } catch (e: ApiException) {
            val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, null)
            response.setError(e.message)
            // A user cancel is reported as Canceled, and every other status code as Error. Both
            // cases still go to login() so the caller gets an answer.
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                Log.i(TAG, e, "handleSignInResult:canceled")
                response.setLoginState(AuthProvidersLoginCall.LoginStates.Canceled.value)
            } else {
                Log.e(TAG, e, "handleSignInResult:error")
                response.setLoginState(AuthProvidersLoginCall.LoginStates.Error.value)
            }

            LoginManager.getInstance().login(response)
        }

    }

    /**
     * Tells currently added fragment to recalculate its subview heights and reposition
     */
     fun recalculateViews() {
        // The fragment is read on the calling thread, but recalculation runs on the UI thread.
        // Only a NewURLFragment is recalculated.
        val currentFragment = navigationManager.getCurrentFragment()
        runOnUiThread(Runnable {
            if (currentFragment is NewURLFragment) {
                currentFragment.recalculateView()
            }
        })
    }


    /**
     * Clears the first start flag after a short delay.
     */

    private fun scheduleUpdate() {
        Log.v(TAG, "scheduleUpdate")
        // If UIHandler is null, nothing is scheduled and the flag stays set. After 2000 ms the
        // flag is written only while it is still true.
        UIHandler?.postDelayed({
            val first_start = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)
            if (!first_start) {
                return@postDelayed
            }
            Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false)
        }, 2000)
    }

    /**
     * Both a JSON object and a JSON array count as valid. Any other string, including an empty
     * one, returns false.
     */
    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            // e.g. in case JSONArray is valid as well...
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }

        }

        return true
    }

    fun iconAsBitmap(_iconName: String,
                     bigIcon: Boolean,
                     withShadow: Boolean,
                     style: Iconify.FAIconStyle?,
                     iconColor: Int = -1): Bitmap? {
        try {
            val res = resources

            val width:Int
            val height:Int
            // Icons are always square. Big icons use one size for all fonts, while small ones pick
            // a width by font family.
            if (bigIcon) {
                width = res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_font_size_big)
                height = width
            } else {
                // The "fa" prefix check ignores case, so every Font Awesome style gets the Font
                // Awesome width.
                if (_iconName.startsWith("fa", true)) { //support all FA fonts
                    width = res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_fontawesome_width)
                } else {
                    width = res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_font_width)
                }
                height = width
            }

            // Examples that match in full: "fa-home", "fab fa-github", "far fa-star", "ts-foo".
            // Names that match neither pattern return null.
            if (_iconName.matches(Regex("^(fa([bdlrst])?\\s)?(fa-[\\w-]+)"))
            ||  _iconName.matches(Regex("^(ts-[\\w-]+)"))) {
                // When no style is given, SOLID is used.
                return FAIconManager.getInstance(applicationContext).getBitmap(
                        applicationContext, _iconName, style ?: Iconify.FAIconStyle.SOLID,
                        width, height, iconColor, withShadow, 0
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, e, "error getIconAsBitmap")
        }

        return null
    }

    companion object {

        internal var UIHandler: Handler? = null
        private var instance: SlitteActivity? = null
        internal val TAG: String = SlitteActivity::class.java.simpleName
    }

}
