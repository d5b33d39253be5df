/*
 * Pairs an Email with a non-null site id.
 */
package com.Renrivo.android.slitte.smartclient

data class EmailActionObject(
        val siteId: String,
        val mail: Email
)
