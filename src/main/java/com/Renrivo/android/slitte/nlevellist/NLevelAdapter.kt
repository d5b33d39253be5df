/*
 * Shows a flat list of parent-linked NLevelItem nodes as a tree, keeping in filtered only roots
 * and items whose every ancestor is expanded. Positions always index filtered, not the source
 * list. toggle flips expansion at a visible position; NLevelFilter.filter then recomputes the
 * visible set on a background dispatcher and posts it on the main thread, which refreshes the
 * view.
 */
package com.Renrivo.android.slitte.nlevellist

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NLevelAdapter(activity: Activity, list: List<NLevelItem>) : BaseAdapter() {
    var list: List<NLevelItem>
    var filtered: List<NLevelListItem>
    var selectedTab: NLevelItem? = null

    init {
        this.list = list
        filtered = filterItems()
    }

    private fun setFiltered(filtered: ArrayList<NLevelListItem>) {
        this.filtered = filtered
    }

    override fun isEnabled(position: Int): Boolean {
        // The cast assumes every filtered entry is an NLevelItem.
        return (filtered[position] as NLevelItem).isEnabled
    }

    override fun getCount(): Int {
        return filtered.size
    }

    override fun getItem(position: Int): NLevelListItem {
        return filtered[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        return getItem(position).view
    }

    fun getFilter(): NLevelFilter {
        return NLevelFilter()
    }

    suspend fun postItemsFilter(result: ArrayList<NLevelListItem>) {
        setFiltered(result)
        notifyDataSetChanged()
    }

    /**
     * Example: root A is expanded, child B is collapsed, and C is B's child. A and B are kept, and
     * C is dropped because the ancestor walk stops at B.
     */
    fun filterItems(): List<NLevelListItem> {
        val list: ArrayList<NLevelListItem> = ArrayList()
        for (item: NLevelItem in this.list) {
            if (item.parent == null) {
                list.add(item)
                continue
            }
            var parent: NLevelItem? = item.parent
            while (parent != null) {
                if (!parent.isExpanded) {
                    break
                }
                parent = parent.parent
            }

            // A null parent here means the walk reached a root without meeting a collapsed
            // ancestor.
            if (parent == null) {
                list.add(item)
            }
        }
        return list
    }

    fun toggle(position: Int) {
        if (position < filtered.size) {
            selectedTab = filtered[position] as NLevelItem
            selectedTab!!.toggle()
        }
    }

    inner class NLevelFilter {
        fun filter() {
            CoroutineScope(Dispatchers.Default).launch {
                val result = filterItems() as ArrayList<NLevelListItem>
                withContext(Dispatchers.Main) {
                    postItemsFilter(result)
                }
            }
        }
    }

}
