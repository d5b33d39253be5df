/*
 * Describes a navigation icon by name, URL, base64 data and style, each optional.
 */
package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.slitte.IconStyle

data class NavigationItemIcon(
        val name: String?,
        val url: String?,
        val base64: String?,
        val style: IconStyle?
)
