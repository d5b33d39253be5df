/*
 * Shows and edits push notification settings: a ListView of per-type settings headed by a master
 * notifications row, and a RecyclerView of per-site push entries that can be swiped away. onCreate
 * colours the bars from ColorManager, fills both lists from SettingsManager and
 * MyChaynsPushManager, and asks SlitteDataService to fetch site push data. Taps change the
 * preference objects in place and save them through SettingsManager; onStop saves every type row
 * again and sends both the type settings and the site data. The master row sits at index 0, so
 * loops over the type rows start at index 1.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Renrivo.android.chayns.api.models.PushSetting
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.slitte.adapters.PreferenceAdapter
import com.Renrivo.android.slitte.adapters.SitesPushPreferenceAdapter
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Acts as its own list click listener and as the PushChanges receiver for the site adapter, so
 * site edits reach MyChaynsPushManager through the two callbacks at the end.
 */
class NewPushPreferenceActivity : BaseActivity(), AdapterView.OnItemClickListener, SitesPushPreferenceAdapter.PushChanges {

    private var lvPushPreferences : ListView? = null

    /**
     * Built empty in onCreate and filled only by initPrefs; onItemClick, onStop and the dialog
     * callback all read its rows by index, with index 0 reserved for the master row.
     */
    var preferenceAdapter : PreferenceAdapter? = null

    /**
     * Stays null when the layout lacks the view, in which case the swipe helper attaches to
     * nothing and no decoration is added.
     */
    private var rvSitePush : RecyclerView? = null

    companion object {

        /**
         * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation
         * and after destruction.
         */
        private var sInstance : NewPushPreferenceActivity? = null

        @JvmStatic
        fun getInstance() : NewPushPreferenceActivity?
        {
            return sInstance
        }
    }

    /**
     * While a web dialog is shown, back posts OnBackPressedEvent on the EventBus instead of
     * closing the activity.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                val webDialogWrapper = WebDialogWrapper.getInstance()
                if (webDialogWrapper != null && webDialogWrapper.isWebDialogShown)
                {
                    EventBus.getInstance().post(OnBackPressedEvent())
                }
                else {
                    finish()
                    // Slides the page out to the right, the reverse of the slide-in started in
                    // onCreate.
                    overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
                }

            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Called before super.onCreate so the slide-in animation applies to this activity's entry.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_push_preference)

        sInstance = this

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val mainLayout = findViewById<View>(R.id.mainLayout)
        val actionBar = findViewById<LinearLayout>(R.id.custom_action_bar)
        val actionBarBack = findViewById<ImageView>(R.id.custom_action_bar_back)
        val actionBarTitle = findViewById<TextView>(R.id.custom_action_bar_title)
        val contentWrapper = findViewById<ScrollView>(R.id.content_wrapper)

        mainLayout?.let{

            // Pads the root by the combined system bar, cutout and IME insets, then returns insets
            // with those types set to NONE so child views do not apply the same padding a second
            // time.
            ViewCompat.setOnApplyWindowInsetsListener(it) { v: View, insets: WindowInsetsCompat ->
                // Set an immediate bg colour
                v.setBackgroundColor(ColorManager.getINSTANCE().toolbar)
                SlitteApp.setSystemBarTexColorDependingOnColor(this, ColorManager.getINSTANCE().toolbar)

                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime())

                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)

                WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build()
            }
        }

        actionBar?.setBackgroundColor(ColorManager.getINSTANCE().toolbar)

        actionBarBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }



        contentWrapper.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)

        // Picks the text and icon colour by toolbar brightness: a white toolbar has luminance 1.0
        // and gets black, while a dark blue near 0.1 gets white.
        if (Color(ColorManager.getINSTANCE().toolbar).luminance() >= 0.6f) {
            actionBarTitle.setTextColor(Color.Black.toArgb())
            actionBarBack.setColorFilter(Color.Black.toArgb())
        } else {
            actionBarTitle.setTextColor(Color.White.toArgb())
            actionBarBack.setColorFilter(Color.White.toArgb())
        }
        // has no title
        actionBarTitle?.text = ""
        actionBarTitle?.visibility = View.GONE

        findViewById<ViewGroup>(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().tappBackground)

        // The adapter must exist before initPrefs runs, because initPrefs only fills it through a
        // null-safe let.
        preferenceAdapter = PreferenceAdapter(applicationContext!!, R.id.lvPushPreferences ,ArrayList())
        lvPushPreferences = findViewById(R.id.lvPushPreferences)
        // lvPushPreferences must be assigned here because initPrefs later measures it with a
        // non-null assertion.
        lvPushPreferences!!.adapter = preferenceAdapter
        lvPushPreferences!!.onItemClickListener = this

        initPrefs()
        // Order matters: the sites RecyclerView must be looked up before the touch helper and the
        // decoration attach to it.
        setUpSitesRecyclerView()
        setUpItemTouchHelper()
        setUpAnimationDecoratorHelper()

        val dataService = Intent(SlitteApp.getAppContext(), SlitteDataService::class.java)
        // Asks the data service to fetch site push data; the list below is built from whatever
        // MyChaynsPushManager already holds at this point.
        dataService.putExtra("GET_MYCHAYNS_PUSH", 1)
        SlitteApp.getAppContext()?.startServiceIntent(dataService)

        val tvSitesTitle: TextView = findViewById(R.id.tvSitesTitle)
        val tvPushTitle: TextView = findViewById(R.id.tvPushTitle)

        val active = ColorManager.getINSTANCE().menuActiveIcon
        val divColor = Color.White.toArgb()
        val colorDrawable = ColorDrawable(divColor)

        lvPushPreferences?.divider = colorDrawable

        tvSitesTitle.setTextColor(active)
        tvPushTitle.setTextColor(active)

    }

    /**
     * Registers with the EventBus here, and onStop unregisters in its finally block.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getInstance().register(this)

        SlitteApp.setSystemBarTexColorDependingOnColor(this, ColorManager.getINSTANCE().toolbar)

        WebDialogWrapper.getInstance()?.returnDefaultValueAndReset()
    }

    override fun onPause() {
        super.onPause()

        WebDialogWrapper.getInstance()?.returnDefaultValueAndReset()
    }

    override fun onStop() {
        super.onStop()

        preferenceAdapter?.let {
            // Skips index 0 because the master row wraps a fresh PushSetting that belongs to no
            // push type.
            for (i in 1 until it.count) {
                SettingsManager.getINSTANCE(this).savePushSetting(it.getItem(i)?.settings)
            }
        }

        // Any failure while sending is only printed, and the finally block still unregisters from
        // the EventBus.
        try {
            SettingsManager.getINSTANCE(this).sendPushSettings()

            rvSitePush?.adapter?.let {
                // If the adapter is not a SitesPushPreferenceAdapter, null is passed on as the
                // push data.
                MyChaynsPushManager.getINSTANCE().saveMyChaynsPush((it as? SitesPushPreferenceAdapter)?.pushData)
            }

            MyChaynsPushManager.getINSTANCE().sendMyChaynsPush()

        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            EventBus.getInstance().unregister(this)
        }


    }

    override fun onDestroy() {
        // Clears the static reference only if it still points at this activity, so a newer
        // instance created before this one is destroyed keeps its reference.
        if (sInstance === this) {
            sInstance = null
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        (rvSitePush?.adapter as? SitesPushPreferenceAdapter)?.checkForColorModeChange()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Routes the home button through the back dispatcher, so it behaves the same as system
            // back, including the web dialog case.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Chooses by preference key: 998 opens the system notification settings, 0 toggles the master
     * row, and any other key opens a multiselect web dialog for that type's display, sound and
     * vibration flags.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

        preferenceAdapter?.getItem(position)?.let { preference ->

            if (preference.key == 998) {
                // FLAG_ACTIVITY_NEW_TASK opens the system settings screen in its own task, with
                // this app's package passed as the target.
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivity(intent)

            } else if (preference.key == 0) {

                // Toggling the master row changes only the isEnabled flag of each type row; their
                // own display, sound and vibrate flags stay as they were and are saved unchanged.
                preference.activePush = !preference.activePush

                preferenceAdapter?.let { adapter ->

                    for (i in 1 until adapter.count) {
                        adapter.getItem(i)?.let { pref ->

                            pref.isEnabled = (preference.activePush)

                            SettingsManager.getINSTANCE(this).savePushSetting(pref.settings)
                        }
                    }

                    adapter.notifyDataSetChanged()

                }

            } else {

                // The dialog offers Save (buttonType 1) and Cancel (buttonType -1) and lists the
                // three modes with values from NotificationModes, each preselected from the row's
                // current flags.
                val dialogJson = "{\"buttons\":[{\"text\": \"" +
                        TextStrings.General.save + "\", \"buttonType\": 1},{\"text\": \"" +
                        TextStrings.General.cancel + "\", \"buttonType\": -1}],\"callType\":174,\"message\":\"\",\"multiselect\":true,\"preventCloseOnClick\":false,\"quickfind\":false,\"list\": [{\"name\":\"" +
                        TextStrings.PushSettings.PushTypes.display + "\",\"isSelected\": " + preference.activePush +
                        ", \"value\": " + NotificationModes.DISPLAY + "},{\"name\":\"" +
                        TextStrings.PushSettings.PushTypes.sound + "\",\"isSelected\": " + preference.activeSound +
                        ", \"value\": " + NotificationModes.SOUND + "},{\"name\":\"" +
                        TextStrings.PushSettings.PushTypes.vibration + "\",\"isSelected\": " + preference.activeVibrate +
                        ", \"value\": " + NotificationModes.VIBRATION + "}]}"

                // Gson turns the string into plain maps and lists, which createWebDialog receives
                // as its parameters.
                val params = Gson().fromJson(dialogJson, Any::class.java)

                WebDialogWrapper.getInstance()?.createWebDialog(
                    this,
                    {
                        (it as JsonObject?)?.let { dialogResult ->

                            if (dialogResult.has("buttonType") && dialogResult["buttonType"].asInt != -1 && dialogResult.has("selection")) {

                                // Every flag starts false, so any mode not selected ends up off.
                                // For example, a selection of values 0 and 2 gives display true,
                                // sound false and vibrate true.
                                var display = false
                                var sound = false
                                var vibrate = false

                                for (jsonProperty in dialogResult.getAsJsonArray("selection")) {
                                    jsonProperty.asJsonObject.also { selection ->

                                        if (selection.has("value")) {
                                            when (selection["value"].asInt) {
                                                NotificationModes.DISPLAY -> display = true
                                                NotificationModes.SOUND -> sound = true
                                                NotificationModes.VIBRATION -> vibrate = true
                                            }
                                        }
                                    }
                                }

                                preference.activePush = display
                                preference.activeSound = sound
                                preference.activeVibrate = vibrate

                                // disablePush stays true only if no type row has any of its three
                                // flags set; the master row is then disabled, and otherwise its
                                // activePush is switched on.
                                var disablePush = true

                                for (i in 1 until preferenceAdapter!!.count) {
                                    if ((preferenceAdapter!!.getItem(i)?.activePush) == true || (preferenceAdapter!!.getItem(i)?.activeSound) == true || (preferenceAdapter!!.getItem(i)?.activeVibrate) == true)
                                        disablePush = false
                                }

                                preferenceAdapter?.getItem(0)?.let {
                                    if (disablePush) {
                                        it.isEnabled = false
                                    } else {
                                        it.activePush = true
                                    }

                                    SettingsManager.getINSTANCE(this).savePushSetting(it.settings)
                                }

                                preferenceAdapter?.notifyDataSetChanged()

                                // Saved after the master row, so both the changed type and the
                                // recomputed master state are stored.
                                SettingsManager.getINSTANCE(this).savePushSetting(preference.settings)
                            }
                        }
                    },
                    false,
                    false,
                    false,
                    null,
                    params,
                    null,
                    null
                )

            }

        }

    }

    private fun initPrefs()
    {
        // Does nothing when there are no push types or the list is empty, which leaves the adapter
        // empty.
        SettingsManager.getINSTANCE(this).pushTypes?.let { pushTypes ->

            if (pushTypes.size > 0) {

                val prefList: MutableList<ThreeStateCheckBoxPreference> = ArrayList()

                // The master row gets a new PushSetting whose isDisplay is decided after every
                // type has been read.
                val pushSetting = PushSetting()

                prefList.add(
                    ThreeStateCheckBoxPreference(
                        TextStrings.Settings.General.notificationsTitle,
                        TextStrings.Settings.General.notificationsSummary,
                        0,
                        pushSetting
                    )
                )

                val pushTypesSize = pushTypes.size
                var hardDisabledPushCount = 0

                for (i in 0 until pushTypesSize) {

                    // Types for which getPushSetting returns null are left out of prefList, but
                    // they still count in pushTypesSize.
                    SettingsManager.getINSTANCE(this).getPushSetting(pushTypes[i].id)?.let { type ->

                        if (!type.isDisplay) {
                            hardDisabledPushCount++
                        }

                        prefList.add(
                            ThreeStateCheckBoxPreference(
                                pushTypes[i].name,
                                pushTypes[i].summary,
                                pushTypes[i].id,
                                type
                            )
                        )

                    }
                }

                // The master row is off only when every type had a setting with isDisplay false.
                // With 3 types all hidden, the count is 3 == 3, so rows 1 to 3 are disabled; if
                // one type's setting were null, the count would be 2 and the master stays on.
                if (hardDisabledPushCount == pushTypesSize) {
                    pushSetting.isDisplay = false

                    for (i in 1 until prefList.size) {
                        prefList[i].isEnabled = false
                    }
                }
                else {
                    pushSetting.isDisplay = true
                }


                preferenceAdapter?.let { adapter ->

                    adapter.clear()
                    adapter.addAll(prefList)
                    adapter.notifyDataSetChanged()

                    // The ListView sits inside a ScrollView, so its height is set to the full
                    // content height to show every row without inner scrolling.
                    setListViewHeightBasedOnChildren(lvPushPreferences!!)

                }

            }

        }


    }

    private fun setUpSitesRecyclerView() {
        rvSitePush = findViewById(R.id.lvSitesPreferences)

        val myChaynsPushDatas = MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas()
        // The sites block is made visible only when the manager returns data; otherwise
        // rlPushSites keeps the visibility set in the layout.
        if (myChaynsPushDatas != null && rvSitePush != null) {
            val adapter = SitesPushPreferenceAdapter(myChaynsPushDatas)
            adapter.registerForPushChanges(this)
            rvSitePush?.let {
                it.layoutManager = LinearLayoutManager(this)
                it.adapter = adapter
                it.setHasFixedSize(true)
                // Nested scrolling is disabled so the outer ScrollView handles scrolling for this
                // list as well.
                it.isNestedScrollingEnabled = false
            }


            findViewById<RelativeLayout?>(R.id.rlPushSites)?.visibility =
                View.VISIBLE

        }
    }

    private fun setUpItemTouchHelper() {
        // Drag directions are 0 and the swipe direction is LEFT only, so rows can be swiped left
        // to remove but never reordered.
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT
        ) {
            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            var background: Drawable? = null
            var xMark: Drawable? = null
            var xMarkMargin = 0
            // The drawables are created on the first onChildDraw call instead of at construction,
            // and this flag keeps that from happening again.
            var initiated = false

            private fun init() {
                background = ColorDrawable(Color.Red.toArgb())
                xMark = ContextCompat.getDrawable(this@NewPushPreferenceActivity, R.drawable.chayns_site_push_delete_icon)
                xMark?.colorFilter = PorterDuffColorFilter(Color.White.toArgb(), PorterDuff.Mode.SRC_ATOP)
                xMarkMargin =
                    resources.getDimension(R.dimen.chayns_push_swipe_gesture_icon_margin)
                        .toInt()
                initiated = true
            }

            // not important, we don't want drag & drop
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
                val swipedPosition = viewHolder.adapterPosition
                // Removes the swiped row from the adapter by its current adapter position.
                val adapter = rvSitePush?.adapter as SitesPushPreferenceAdapter?
                adapter?.remove(swipedPosition)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                val itemView = viewHolder.itemView
                // -1 is RecyclerView.NO_POSITION; a holder whose item is already gone is not
                // painted.
                if (viewHolder.adapterPosition == -1) {
                    return
                }
                if (!initiated) {
                    init()
                }
                // draw red background
                background?.setBounds(
                    itemView.right + dX.toInt(),
                    itemView.top,
                    itemView.right,
                    itemView.bottom
                )
                background?.draw(c)

                // draw x mark

                xMark?.let{
                    val itemHeight = itemView.bottom - itemView.top
                    val intrinsicWidth = it.intrinsicWidth
                    val intrinsicHeight = it.intrinsicHeight

                    // The icon is placed against the right edge with a margin and centred
                    // vertically. With a row height of 200 and an icon height of 48, its top is 76
                    // px below the row top.
                    val xMarkLeft = itemView.right - xMarkMargin - intrinsicWidth
                    val xMarkRight = itemView.right - xMarkMargin
                    val xMarkTop = itemView.top + (itemHeight - intrinsicHeight) / 2
                    val xMarkBottom = xMarkTop + intrinsicHeight
                    it.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom)

                    it.draw(c)
                }

                // The super call applies the dX translation to the row, so the row slides over the
                // red area drawn first.
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        }

        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)

        itemTouchHelper.attachToRecyclerView(rvSitePush)
    }

    private fun setUpAnimationDecoratorHelper() {
        // While the item animator runs after a removal, paints red into the gap that rows are
        // closing, so the swipe background does not appear to vanish.
        rvSitePush?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // we want to cache this and not allocate anything repeatedly in the onDraw method
            var background: Drawable? = null
            var initiated = false
            private fun init() {
                background = ColorDrawable(Color.Red.toArgb())
                initiated = true
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                if (!initiated) {
                    init()
                }

                // only if animation is in progress
                if (parent.itemAnimator?.isRunning == true) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    var lastViewComingDown: View? = null
                    var firstViewComingUp: View? = null

                    // this is fixed
                    val left = 0
                    val right = parent.width

                    // this we need to find out
                    var top = 0
                    var bottom = 0

                    // find relevant translating views
                    val childCount = parent.layoutManager!!.childCount
                    // Walks children in layout order, so lastViewComingDown ends as the lowest row
                    // with negative translation and firstViewComingUp as the highest row with
                    // positive translation.
                    for (i in 0 until childCount) {
                        val child = parent.layoutManager!!.getChildAt(i)!!
                        if (child.translationY < 0) {
                            // view is coming down
                            lastViewComingDown = child
                        } else if (child.translationY > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child
                            }
                        }
                    }
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                        bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.bottom + lastViewComingDown.translationY.toInt()
                        bottom = lastViewComingDown.bottom
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.top
                        bottom = firstViewComingUp.top + firstViewComingUp.translationY.toInt()
                    }
                    // If no child is translating, top and bottom stay 0 and the bounds are empty,
                    // so nothing visible is drawn.
                    background?.setBounds(left, top, right, bottom)
                    background?.draw(c)
                }
                super.onDraw(c, parent, state)
            }
        })
    }

    /**
     * These values go into the dialog JSON and are matched back from the selection, so each must
     * stay distinct.
     */
    object NotificationModes {

        const val DISPLAY = 0

        const val SOUND = 1

        const val VIBRATION = 2
    }

    /**
     * Creates each row with getView, measures it with no size limit, and adds the dividers between
     * rows. For example, 4 rows of 120 px with a 2 px divider give 480 + 2 × 3 = 486.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val listAdapter = listView.adapter
        var totalHeight = 0

        for (i in 0 until listAdapter.count) {
            val listItem = listAdapter.getView(i, null, listView)
            listItem.measure(
                makeMeasureSpec(0, UNSPECIFIED),
                makeMeasureSpec(0, UNSPECIFIED)
            )
            totalHeight += listItem.measuredHeight
        }

        val params = listView.layoutParams
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
        listView.layoutParams = params
        // Sets the new height on the layout params and requests layout, so the ListView is
        // remeasured at the full height inside the ScrollView.
        listView.requestLayout()
    }

    /**
     * Forwards the site removal from the adapter to MyChaynsPushManager by location id; onStop
     * later saves and sends that data.
     */
    override fun onRemoveSitePushSettings(locationId: Int) {
        MyChaynsPushManager.getINSTANCE().removeMyChaynsPushData(locationId)
    }

    /**
     * Forwards a site's enabled toggle to MyChaynsPushManager by location id, in the same way as
     * removal.
     */
    override fun onUpdateSitePushSettings(locationId: Int, enabled: Boolean) {
        MyChaynsPushManager.getINSTANCE().updateMyChaynsPushData(locationId, enabled)
    }

}
