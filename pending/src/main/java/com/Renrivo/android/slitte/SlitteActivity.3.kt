package com.Renrivo.android.slitte

import android.content.Context
import android.hardware.SensorEventListener
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.UserManager
import com.Renrivo.android.slitte.hotcards.AccordionLayout
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.keyboard.KeyboardHeightProvider
import com.Renrivo.android.slitte.manager.ScreenBlinkManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Objects

class SlitteActivity : BaseFragmentActivity(),
    BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener,
    SensorEventListener,
    KeyboardHeightObserver {

    // Teil 1: Variablen, Initialzierung, Getter und Setter etc
    var screenBlinkManager: ScreenBlinkManager? = null

    /**
     * Must be assigned before first use, or access throws UninitializedPropertyAccessException.
     */
    lateinit var shareExtensionManager: ShareExtensionManager

    val userManager = UserManager

    var preLoadPagesStatus: HashMap<Int, Boolean> = HashMap()

    /**
     * Fetched from the singleton on every access rather than cached here.
     */
    val navigationManager: BaseNavigationManager
        get() = BaseNavigationManager.getInstance()

    /**
     * Tapp ids are read from integer resources on each access.
     */
    val smartClientTappId: Int
        get() = resources.getInteger(R.integer.david3_tappid)

    val cardsTappId: Int
        get() = resources.getInteger(R.integer.chayns_cards_tappid)

    val calendarTappId : Int
        get() = resources.getInteger(R.integer.calendar_tappid)

    /**
     * Falls back to -1 when nothing is stored or the stored value can't be parsed. The value may
     * be a JSON string, such as "\"42\"", or a bare number such as "42"; both give 42.
     */
    private val selectedTappPref: Int
        get() {
            var startTappId = -1
            try {
                val gson = Gson()
                val settings = getSharedPreferences(BOTTOM_TAPPS, 0)
                val json = settings.getString(BOTTOM_SELECTED_TAPP, null)
                if (TextUtils.isEmpty(json))
                    return -1
                if (isJSONValid(json!!)) {
                    val type =
                        object : TypeToken<String>() {
                        }.type
                    // A JSON null makes requireNonNull throw, and a non-numeric string makes
                    // parseInt throw. Both are caught below, so -1 is returned.
                    val startTappStr = Objects.requireNonNull(gson.fromJson<String>(json, type))
                    startTappId = Integer.parseInt(startTappStr)
                } else {
                    // Taken when isJSONValid rejects the text; toInt throws NumberFormatException
                    // for non-numeric text, which also ends in -1.
                    startTappId = json.toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return startTappId
        }

    //region setter/getter
    val lastSelectedTappId: Int
        get() = navigationManager.lastSelectedTappId

    var chaynsSiteViewColor: String? = null
    var pushUrl: String? = null
    var currentSiteId: String? = null
    var lastVisitedUrl: String? = null

    // -200 and 0 are ids without an own tab entry
    internal val currentTabName: String?
        get() {
            val currentTappId = navigationManager.currentTappId
            return if (currentTappId == -200 || currentTappId == 0) {
                null
            } else TabManager.INSTANCE.getTapp(currentTappId)?.name
        }
    //endregion

    private fun getBottomTappsPref(): ArrayList<Tapp>? {
        // Gson returns null when no list is stored, so callers must handle null. Malformed stored
        // JSON is not caught here and throws.
        return Gson().fromJson<ArrayList<Tapp>>(getSharedPreferences(BOTTOM_TAPPS, Context.MODE_PRIVATE).getString(BOTTOM_TAPPS_LIST, null), object : TypeToken<ArrayList<Tapp>>() {

        }.type)
    }

    var scanBleCallback: Callback<Int>? = null

    var scanWifiCallback: Callback<Any>? = null

    var connectWifiBleCallback: Callback<Any>? = null

    // Teil 3: Views und PanelSlide etc

    var ivChaynsLogoBackground: View? = null


    private val inflater: LayoutInflater by lazy { layoutInflater }

    private val vSnackbarContainer: View by lazy {
        val inflater = layoutInflater
        val inflaterView = Objects.requireNonNull<LayoutInflater>(inflater)
        // Inflated without a parent, so layout_ attributes on the root of this layout are not
        // applied until it is added to a container.
        inflaterView.inflate(R.layout.layout_snackbar_container, null)
    }

    /**
     * Each view is looked up on first access and then kept, so the first access must come after
     * the layout holding these ids is set.
     */
    private val drawerBackground: RelativeLayout by unsafeLazy { find(R.id.rl_drawer_background) }

    private val rlBottomNavigationView: RelativeLayout by unsafeLazy { find(R.id.rl_bottom_navigation) }


    private val rlFragmentContainer: RelativeLayout by unsafeLazy { find(R.id.rl_fragment_container) }

    internal val rlMainContent: RelativeLayout by unsafeLazy { find(R.id.rl_main_content) }

    private val rlChaynsContent: RelativeLayout by unsafeLazy { find(R.id.rl_chayns_content) }

    private val rlMenuContent: RelativeLayout by unsafeLazy { find(R.id.rl_menu_content) }

    var customBottomNavigationView: CustomBottomNavigationView? = null

    private val rlTempBackground: RelativeLayout by unsafeLazy { find(R.id.rl_temp_background) }

    internal val panelContainer: RelativeLayout by unsafeLazy { find(R.id.rl_accordion_container) }

    val cvHeaderTextBackground: CardView by unsafeLazy { find(R.id.cv_header_text_background) }

    val alHotCards: AccordionLayout by unsafeLazy { find(R.id.al_accordion_layout) }

    private val tabsListView: ListView by unsafeLazy { find(R.id.lv_menu_list) }

    private val ivChaynsLogo: ImageView by unsafeLazy { find(R.id.iv_chayns_logo) }

    private val profileImage: CircleImageView by unsafeLazy { find(R.id.civ_profile_image_menu) }

    internal val bottomNavigationView: BottomNavigationView by unsafeLazy { find(R.id.bottom_navigation) }

    private val pbChaynsWebview: ProgressBar by unsafeLazy { find(R.id.pb_load_website) }

    val drawerLayout: DrawerLayout by unsafeLazy { find(R.id.drawer_layout) }

    var chaynsCodesWebView: ChaynsCodesWebView? = null

    var isLandscape: Boolean = false

    var showLocationOutAnimation = true
    /**
     * Value for saving the last activity lifecycle state
     */
    var activityPaused: Boolean = false
    var isScreenSmall: Boolean = false
    var isAnimating: Boolean = false
    private var isKeyboardOpen: Boolean = false
        set(value) {
            currentWebView?.showHotCards
            field = value
        }
    /**
     * Tells if internet connection is avilable
     */
    var isNetworkConnected: Boolean = false

    /**
     * Tells if the chayns location web view is shown
     */
    val isChaynsSiteViewVisible: Boolean
        get() {
            // True only when the location fragment exists, its web view is VISIBLE and the
            // fragment itself reports isVisible.
            val chaynsLocationFragment: ChaynsLocationFragment? = navigationManager.chaynsLocationFragment
            if (chaynsLocationFragment != null) {
                val webView: ChaynsLocationWebView? = chaynsLocationFragment.webView
                if (webView != null && webView.visibility == View.VISIBLE) {
                    return navigationManager.chaynsLocationFragment?.isVisible == true
                }
            }
            return false
        }

    var showNetworkError: Boolean = false
    /**
     * A flag indicating if an error page should be shown to the user. No error page will be shown
     * if this value is set to TRUE
     */
    var preventShowError: Boolean = false

    var wasLocationTokenExpired: Boolean = false
    var wasIntercomTokenExpired: Boolean = false
    var wasChaynsSVCTokenExpired: Boolean = false
    var wasSmartClientTokenExpired: Boolean = false

    /**
     * Created on first access, which is also when this activity registers as its observer;
     * keyboard height changes are only reported after that.
     */
    private val keyboardHeightProvider: KeyboardHeightProvider by unsafeLazy { KeyboardHeightProvider(this).apply { addKeyboardHeightObserver(this@SlitteActivity) } }

    /**
     * Tells if the smart client tapp is visible
     *
     * @return TRUE when shown
     */
    val isSmartClientVisible: Boolean
        get() {
            // False when the smart client fragment was never created, not only when it is hidden.
            val fragment = navigationManager.getFragmentById(smartClientTappId)
            return fragment != null && !fragment.isHidden
        }

    var bleConnectionStatus: Int = 0

    private companion object {
        /**
         * These must be assigned before the preference readers run; reading them earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var BOTTOM_TAPPS: String
        private lateinit var BOTTOM_TAPPS_LIST: String
        private lateinit var BOTTOM_SELECTED_TAPP: String
    }
}
