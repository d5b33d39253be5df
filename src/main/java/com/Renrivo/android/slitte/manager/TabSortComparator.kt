/*
 * Orders tabs by ascending sortId, for use when sorting tab lists.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.slitte.data.model.Tab

class TabSortComparator<T> : Comparator<Tab> {
    override fun compare(o1: Tab, o2: Tab): Int = compareValues(o1.sortId, o2.sortId)
}
