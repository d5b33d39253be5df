/*
 * Binds a list of ThreeStateCheckBoxPreference items into list rows through an ArrayAdapter.
 * getView either reuses the ViewHolder stored in a recycled row's tag or inflates a new row and
 * builds one. It then sizes the checkbox, fills the checkbox, title and summary from the item, and
 * picks text colours from the ColorManager singleton's mode. On the last position it also clears
 * the separator background. Each bound row is stored by position in allPreferencesViews, and
 * SlitteApp.appContext must be non-null whenever a row is bound.
 */
package com.Renrivo.android.slitte.adapters

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class PreferenceAdapter(
    context: Context, _iTextViewResourceId: Int, objects: List<ThreeStateCheckBoxPreference>
) : ArrayAdapter<ThreeStateCheckBoxPreference>(context, _iTextViewResourceId, objects) {
    /**
     * This is the same list handed to ArrayAdapter, and here it is only read to find the last
     * position.
     */
    private val allPreferences: List<ThreeStateCheckBoxPreference>

    /**
     * This are the references to all views for every preference element
     */
    private val allPreferencesViews: SparseArray<View>

    /**
     * Keeps a row's child views in the row's tag, and llTexts stays null until the row is bound as
     * the last position.
     */
    private data class ViewHolder(
        var tvTitle: TextView, var tvSummary: TextView, var cbCheckBox: ImageView, var llTexts: LinearLayout? = null
    )

    init {
        Log.v(TAG, "PreferenceAdapter", LogData().add("iTextViewResourceId", _iTextViewResourceId))

        this.allPreferences = objects
        this.allPreferencesViews = SparseArray()
    }

    /**
     * Returns a bound row for the position; a null item from getItem ends early, and any other
     * item runs the full styling below.
     */
    override fun getView(_iPosition: Int, _vConvertView: View?, _parent: ViewGroup): View {
        Log.v(TAG, "getView", LogData().add("iPosition", _iPosition))

        var nvConvertView = _vConvertView
        val holder: ViewHolder

        if (nvConvertView != null) {
            // A recycled row must carry a ViewHolder in its tag, written at the end of an earlier
            // call, or this cast throws.
            holder = nvConvertView.tag as ViewHolder

            holder.tvTitle = nvConvertView.findViewById(R.id.tvtitle)
            holder.tvSummary = nvConvertView.findViewById(R.id.tvsummary)
            holder.cbCheckBox = nvConvertView.findViewById(R.id.checkbox_checked)
        } else {
            // Because the row is inflated without a parent, the layout params of the XML root are
            // not applied.
            nvConvertView =
                (LayoutInflater.from(this.context).inflate(R.layout.item_checkboxpreference_pushsetting, null))

            val tvTitle = nvConvertView.findViewById(R.id.tvtitle) as TextView
            val tvSummary = nvConvertView.findViewById(R.id.tvsummary) as TextView
            val cbCheckBox = nvConvertView.findViewById(R.id.checkbox_checked) as ImageView

            holder = ViewHolder(tvTitle, tvSummary, cbCheckBox)
        }

        //Set the height and width of the checkbox
        val param = holder.cbCheckBox.layoutParams
        // Both sides read the same dimen, so the checkbox is square, and getDimension gives pixels
        // that toInt truncates.
        param.height = SlitteApp.appContext!!.resources.getDimension(R.dimen.preference_checkbox_size).toInt()
        param.width = SlitteApp.appContext!!.resources.getDimension(R.dimen.preference_checkbox_size).toInt()

        // apply returns the item itself, so the elvis return runs only for a null item; that row
        // gets only the checkbox size, with no text colours, tag or entry in allPreferencesViews.
        getItem(_iPosition)?.apply {
            //don't show the checkbox for the entry with key 998
            if (this.key == 998) {
                holder.cbCheckBox.visibility = View.GONE
            } else {
                holder.cbCheckBox.visibility = View.VISIBLE
                holder.cbCheckBox.foreground = this.drawable
            }

            // The background is only assigned outside DARK mode, and in DARK mode the view keeps
            // whatever background it already had.
            if (ColorManager.getINSTANCE().mode != ColorManager.MODE.DARK) {
                holder.cbCheckBox.background = this.backgroundDrawable
            }

            holder.tvTitle.text = this.title
            // A null, empty or whitespace-only summary hides the summary line, leaving the title
            // as the only text.
            if (!this.summary.isNullOrBlank()) {
                holder.tvSummary.visibility = View.VISIBLE
                holder.tvSummary.text = this.summary
            } else {
                holder.tvSummary.visibility = View.GONE
            }
        } ?: return nvConvertView

        // In DARK mode both texts are white, and otherwise the title is black and the summary
        // grey.
        if (ColorManager.getINSTANCE().mode == ColorManager.MODE.DARK) {
            holder.tvTitle.setTextColor(Color.WHITE)
            holder.tvSummary.setTextColor(Color.WHITE)
        } else {
            holder.tvTitle.setTextColor(Color.BLACK)
            holder.tvSummary.setTextColor(Color.GRAY)
        }

        /** remove seperator line at bottom
         */
        if (_iPosition == allPreferences.size - 1) {
            // For example, with 5 preferences only position 4 looks up llTexts and clears its
            // background.
            holder.llTexts = nvConvertView.findViewById(R.id.llTexts)
            holder.llTexts!!.background = null
        }

        // The tag is written on every bind so that the next recycle of this view finds its holder.
        nvConvertView.tag = holder
        // This is keyed by position, so a later bind of the same position replaces the stored
        // view.
        this.allPreferencesViews.put(_iPosition, nvConvertView)
        return nvConvertView
    }

    companion object {
        private val TAG: String = PreferenceAdapter::class.java.name
    }
}
