/*
 * Wraps one nullable private string, so there is no public getter, yet equals and toString still
 * include it.
 */
package com.Renrivo.android.chayns.calls.data

data class DavidServerResponse (
        private val davidSiteId: String?
)
