/*
 * Holds a mail's fixed ids and type, with subject, sender and preview as optional fields that can
 * be filled in later.
 */
package com.Renrivo.android.slitte.smartclient

data class Email(
        val mailId: String?,
        val folderId: String?,
        val type: String?,
        var subject: String? = null,
        var from: String? = null,
        var bodyPreview: String? = null
)
