/*
 * Throwable data class whose error string also becomes the exception message.
 */
package com.Renrivo.android.slitte.hotcards

data class InvalidViewAdded(val error: String): Throwable(error)
