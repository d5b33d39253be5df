/*
 * Shows one RecyclerView row per entry in pushData.datas, each with a site icon, a name and a
 * checkbox for that site's push setting. Binding loads the icon through Coil with caching off,
 * styles the checkbox, and sets the title colour and checked state from the entry's enabled flag.
 * A tap flips enabled on the shared data object itself and reports the new value through the
 * PushChanges callback, while remove deletes an entry and reports its locationId. isRenderedDark
 * lets checkForColorModeChange rebind every row after the dark-mode state changes. Until
 * registerForPushChanges is called, changes still hit pushData but nothing is reported.
 */
package com.Renrivo.android.slitte.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.request.CachePolicy

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas

class SitesPushPreferenceAdapter(val pushData: MyChaynsPushDatas) :
    RecyclerView.Adapter<SitesPushPreferenceAdapter.ViewHolder>() {

    /**
     * Receives changes made by the user, with locationId taken from the affected entry.
     */
    interface PushChanges {
        fun onUpdateSitePushSettings(locationId: Int, enabled: Boolean)
        fun onRemoveSitePushSettings(locationId: Int)
    }

    class ViewHolder(
        itemView: LinearLayout,
        val ivSiteIcon: ImageView,
        val tvTitle: TextView,
        var cbCheckBox: CheckBox
    ) : RecyclerView.ViewHolder(itemView)

    /**
     * This is written only when an enabled row is bound and is compared with the current mode in
     * checkForColorModeChange.
     */
    private var isRenderedDark = false

    private var pushChangesCallback: PushChanges? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated with the parent and attachToRoot false, so the XML layout params
        // apply while RecyclerView does the attaching; the cast below requires a LinearLayout
        // root.
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_checkboxpreference_sitessetting, parent, false)

        val ivSiteIcon = v.findViewById(R.id.site_icon) as ImageView
        val tvTitle = v.findViewById(R.id.tvtitle) as TextView
        val cbCheckBox = v.findViewById(R.id.checkbox_checked) as CheckBox

        return ViewHolder(v as LinearLayout, ivSiteIcon, tvTitle, cbCheckBox)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry at this position returns early, so the holder keeps whatever it showed at
        // its last bind.
        val data = pushData.datas.get(position) ?: return

        // With both caches disabled, every bind fetches the icon again instead of reusing a stored
        // copy.
        holder.ivSiteIcon.load(data.iconUrl) {
            diskCachePolicy(CachePolicy.DISABLED)
            memoryCachePolicy(CachePolicy.DISABLED)
        }

        holder.tvTitle.text = data.name

        val ctx = SlitteApp.appContext!!

        //Set the height and width of the checkbox
        val param = holder.cbCheckBox.layoutParams
        param.height = ctx.resources.getDimension(R.dimen.preference_checkbox_size).toInt()
        param.width = ctx.resources.getDimension(R.dimen.preference_checkbox_size).toInt()
        // The custom drawables are set on every bind, but the background is applied only outside
        // DARK mode.
        ContextCompat.getDrawable(ctx, R.drawable.custom_checkbox)?.let {
            holder.cbCheckBox.foreground = it
        }
        ContextCompat.getDrawable(ctx, R.drawable.custom_checkbox_background)?.let {
            if (ColorManager.getINSTANCE().mode != ColorManager.MODE.DARK) {
                holder.cbCheckBox.background = it
            }
        }

        // With the default button drawable removed, the foreground is the only check graphic
        // shown.
        holder.cbCheckBox.buttonDrawable = null

        // The layoutParams were changed in place above, and the new size takes effect only after
        // this layout pass.
        holder.cbCheckBox.requestLayout()

        setCheckBoxAndTitleState(data.enabled, holder.tvTitle, holder.cbCheckBox)

        // The listener captures this row's data object, so the toggled state stays in pushData and
        // survives a rebind.
        holder.itemView.setOnClickListener {
            data.enabled = !data.enabled

            val checkState = data.enabled

            setCheckBoxAndTitleState(checkState, holder.tvTitle, holder.cbCheckBox)

            this.pushChangesCallback?.onUpdateSitePushSettings(data.locationId, checkState)
        }
    }

    /**
     * When disabled, the title is grey and the box unchecked; when enabled, the title is dark, the
     * box checked, and the current dark-mode state is recorded.
     */
    private fun setCheckBoxAndTitleState(enabled: Boolean, title: TextView, checkbox: CheckBox) {
        if (!enabled) {
            title.setTextColor(
                ContextCompat.getColor(
                    SlitteApp.appContext!!,
                    R.color.text_color_grey
                )
            )

            checkbox.isChecked = false
        } else {
            title.setTextColor(
                ContextCompat.getColor(
                    SlitteApp.appContext!!,
                    R.color.text_color_dark
                )
            )

            checkbox.isChecked = true
            this.isRenderedDark = isDarkModeOn()
        }
    }

    override fun getItemCount(): Int {
        return pushData.datas.size
    }

    fun isDarkModeOn(): Boolean {
        return SlitteApp.isDarkModeOn(SlitteApp.appContext)
    }

    /**
     * The entry is read before removal so its locationId can still be reported afterwards, and a
     * null entry does nothing. notifyItemRemoved updates only the removed row and shifts the rows
     * after it.
     */
    fun remove(position: Int) {
        this.pushData.datas.get(position)?.let {
            if (this.pushData.datas.contains(it)) {
                this.pushData.datas.removeAt(position)
                notifyItemRemoved(position)
                this.pushChangesCallback?.onRemoveSitePushSettings(it.locationId)
            }
        }
    }

    /**
     * For example, if the last enabled row was bound in light mode, isRenderedDark is false; after
     * a switch to dark this call stores true and rebinds all rows.
     */
    fun checkForColorModeChange() {
        if (isRenderedDark != isDarkModeOn()) {
            isRenderedDark = isDarkModeOn()
            notifyDataSetChanged()
        }
    }

    /**
     * Only one callback is kept, so a new registration replaces the previous one.
     */
    fun registerForPushChanges(pushChangesCallback: PushChanges) {
        this.pushChangesCallback = pushChangesCallback
    }
}
