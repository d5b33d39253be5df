/*
 * Holds one navigation menu entry with optional id, names, icon, url, type and nested child
 * entries, plus a hidden flag that defaults to false. The nested Builder collects the same values
 * through chainable setters, which can be called in any order. build then passes them to the
 * constructor, and the children list is handed over as the same reference.
 */
package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.slitte.NavigationItem
import java.util.ArrayList

class NavigationMenuItem(var id: Int?,
                         var showName: String?,
                         var menuName: String?,
                         var icon: NavigationItemIcon?,
                         var url: String?,
                         var type: NavigationItem.NavigationItemType?,
                         var children: ArrayList<NavigationMenuItem>?,
                         var isHidden: Boolean = false) {

    /**
     * Being a data class, Builder also gets equals, hashCode and copy over all eight fields.
     */
    data class Builder(
        var id: Int? = null,
        var showName: String? = null,
        var menuName: String? = null,
        var icon: NavigationItemIcon? = null,
        var url: String? = null,
        var type: NavigationItem.NavigationItemType? = null,
        var children: ArrayList<NavigationMenuItem>? = null,
        var isHidden: Boolean = false
    ) {

        fun id(id: Int?): Builder {
            this.id = id
            return this
        }

        fun showName(showName: String?): Builder {
            this.showName = showName
            return this
        }

        fun menuName(menuName: String?): Builder {
            this.menuName = menuName
            return this
        }

        fun icon(icon: NavigationItemIcon?): Builder {
            this.icon = icon
            return this
        }

        fun url(url: String?): Builder {
            this.url = url
            return this
        }

        fun type(type: NavigationItem.NavigationItemType?): Builder {
            this.type = type
            return this
        }

        fun children(children: ArrayList<NavigationMenuItem>?): Builder {
            this.children = children
            return this
        }

        /**
         * Called with no argument this sets isHidden back to false, not to true.
         */
        fun isHidden(isHidden: Boolean = false): Builder {
            this.isHidden = isHidden
            return this
        }

        /**
         * Can be called repeatedly; each call returns a new item, and items built from one Builder
         * share its children list.
         */
        fun build(): NavigationMenuItem {
            return NavigationMenuItem(id, showName, menuName, icon, url, type, children, isHidden)
        }
    }
}
