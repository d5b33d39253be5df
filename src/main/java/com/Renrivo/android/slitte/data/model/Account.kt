/*
 * Value type holding a user's id, name and optional profile bitmap.
 */
package com.Renrivo.android.slitte.data.model

import android.graphics.Bitmap

data class Account(
    val userId: String,
    val userName: String,
    val profileImage: Bitmap?,
)
