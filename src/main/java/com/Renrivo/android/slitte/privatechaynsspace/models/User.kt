/*
 * Identifies a user solely by a person ID string.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

data class User(
    val personId: String
)
