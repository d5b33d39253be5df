/*
 * A scroll view whose single child is a vertical list of rows, built once from moreTabsList. Each
 * row's tag holds its Tab, which onResume reads to find the current tapp's row. The view inserts
 * itself into parent in the constructor, aligned to the bottom and lifted by the bottom navigation
 * height. show recolours the rows before showing them. A row tap sends an OnSelectTapEvent to the
 * activity and then asks the activity to hide the list.
 */
package com.Renrivo.android.slitte.components

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.TabManager

/**
 * The list of tapps that do not fit into the bottom navigation ("more"), laid over the main content
 * above the bottom navigation. It starts hidden; a tapped row selects its tapp.
 */
class MoreBottomTabs(
    private val activity: SlitteActivity,
    parent: RelativeLayout,
    val moreTabsList: ArrayList<Tab>,
) : ScrollView(activity) {

    /**
     * A ScrollView takes a single direct child, so every row goes into this LinearLayout.
     */
    private val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    init {
        visibility = View.GONE
        addView(rows)
        val inflater = LayoutInflater.from(activity)
        val iconSize = activity.resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_small_size)
        moreTabsList.forEachIndexed { index, tab ->
            val row = inflater.inflate(
                if (index == 0) R.layout.extra_tab_first_layout else R.layout.extra_tab_layout, rows, false
            )
            row.findViewById<TextView>(R.id.tapp_text).text = tab.text
            // Without an icon style the drawable gets a null style; without an icon, "fa-plus" is
            // drawn.
            val style = tab.iconStyle?.let { Iconify.FAIconStyle.fromInt(it) }
            row.findViewById<ImageView>(R.id.tapp_icon).setImageDrawable(
                FAIconManager.getInstance(activity).getIconDrawable(activity, tab.icon ?: "fa-plus", style, iconSize, iconSize)
            )
            // onResume reads this tag to compare the row's tapp with the current one.
            row.tag = tab
            row.setOnClickListener { select(tab) }
            rows.addView(row)
        }
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)
        // Aligned to the bottom with wrap height, a long list grows upward until this margin stops
        // it, and then it scrolls.
        params.topMargin = activity.resources.getDimensionPixelSize(R.dimen.moretabs_listview_top_margin)
        parent.addView(this, params)
        // Colours and the selection mark are applied once at creation, and again on every show.
        onResume()
    }

    private fun select(tab: Tab) {
        activity.onSelectTabEvent(
            OnSelectTapEvent(tab.tappID, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, false).apply {
                // The url is set only when the tab has a non-empty one.
                if (!TextUtils.isEmpty(tab.url)) url = tab.url
            }
        )
        // The list is hidden after the selection is handed over.
        activity.hideMoreTabsView()
    }

    fun show() {
        onResume()
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /** colours the rows again and marks the current tapp's row */
    fun onResume() {
        val colors = ColorManager.getINSTANCE()
        setBackgroundColor(colors.tappBackground)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            // Rows whose tag is not a Tab are never marked as selected.
            val selected = (row.tag as? Tab)?.tappID == TabManager.getINSTANCE().currentTappId
            row.findViewById<TextView>(R.id.tapp_text).setTextColor(
                if (selected) SlitteApp.defaultColorSchemeColor else colors.bodyText
            )
            row.setBackgroundColor(if (selected) colors.menuActiveBackground else Color.TRANSPARENT)
        }
    }
}
