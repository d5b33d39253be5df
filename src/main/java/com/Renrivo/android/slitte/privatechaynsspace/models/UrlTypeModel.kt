/*
 * Holds three optional identifiers, each null unless given.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

data class UrlTypeModel (
        val siteId: String? = null,
        val uacId: String? = null,
        val intercomThreadId: String? = null
)
