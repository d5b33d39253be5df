package com.Renrivo.android.helpers

import android.app.PendingIntent
import android.os.Build

/**
 * From Android 12 on, pending intents must explicitly declare their mutability,
 * so the flag is determined at runtime.
 */
fun getPendingIntentFlag(flag: Int, isMutable: Boolean): Int {
	// Below API 31 the flags are returned unchanged.
	return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
		flag or if (isMutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
	} else {
		flag
	}
}
