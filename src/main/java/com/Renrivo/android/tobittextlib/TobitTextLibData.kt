/*
 * Keeps each text library's download time, ETag and text in the app's default SharedPreferences,
 * under keys built from the "lib:lang" identifier. The getters each read one value and return 0 or
 * null when nothing is stored. Updater gathers puts on one editor, so all three values of a lib
 * are written together when save or saveNow is called.
 */
package com.renrivo.android.tobittextlib

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

object TobitTextLibData {
    fun getLibIdentifier(lib: String, lang: String): String {
        // For example, lib "app" and lang "de" give "app:de", and the ETag key becomes
        // "PREF_TOBITTEXTLIB_app:de_ETAG".
        return "$lib:$lang"
    }

    private fun getDownloadTimeKey(lib: String, lang: String): String {
        return "PREF_TOBITTEXTLIB_${getLibIdentifier(lib, lang)}_DOWNLOADTIME"
    }

    private fun getETagKey(lib: String, lang: String): String {
        return "PREF_TOBITTEXTLIB_${getLibIdentifier(lib, lang)}_ETAG"
    }

    private fun getTextKey(lib: String, lang: String): String {
        return "PREF_TOBITTEXTLIB_${getLibIdentifier(lib, lang)}_TEXT"
    }

    /**
     * Returns 0 when this lib and language has never been stored.
     */
    fun getDownloadTime(context: Context, lib: String, lang: String): Long {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getLong(getDownloadTimeKey(lib, lang), 0L)
    }

    fun getETag(context: Context, lib: String, lang: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(getETagKey(lib, lang), null)
    }

    fun getText(context: Context, lib: String, lang: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(getTextKey(lib, lang), null)
    }

    /**
     * The editor is taken once, so several updateLib calls before save land in one batch.
     */
    class Updater(context: Context) {
        private val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(context).edit()

        fun updateLib(lib: String, lang: String, downloadTime: Long, eTag: String, text: String): Updater {
            editor
                .putLong(getDownloadTimeKey(lib, lang), downloadTime)
                .putString(getETagKey(lib, lang), eTag)
                .putString(getTextKey(lib, lang), text)
            return this
        }

        fun save() {
            // apply updates memory at once and writes to disk in the background, with no result
            // reported.
            editor.apply()
        }

        fun saveNow() {
            // commit blocks until written and returns a success flag, which is ignored here.
            editor.commit()
        }

    }
}
