package com.renrivo.android.tobittextlib

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renrivo.loggerInterface.LogInstance
import java.util.Locale

/**
 * Text strings of the app. Each lib is stored per language by [TobitTextLibData] as one JSON object
 * of text names to texts: the raw lib shipped in res/raw fills it at [init], and, once updates are
 * enabled, newer versions are downloaded by [TobitTextLibAPI]. A text resolves in the app language,
 * then in [DEFAULT_LANG], else the fallback or the text name itself is returned.
 */
object TobitTextLib {
    private const val TAG = "TobitTextLib"
    private const val PREF_USER_LANG = "PREF_TOBITTEXTLIB_USER_LANG"
    private const val DEFAULT_LANG = "en"

    var log: LogInstance? = null

    private var context: Context? = null

    // lib name to the prefix of its text names
    private var libs: List<Pair<String, String>> = emptyList()
    private var enableUpdates = false

    // lib identifier to the stored text and its parsed form
    private val parsedLibs = HashMap<String, Pair<String, JsonObject>>()

    fun init(context: Context, libs: List<Pair<String, String>>, rawLibName: String, enableUpdates: Boolean) {
        this.context = context.applicationContext
        this.libs = libs
        try {
            RawLib.parseAndSave(context.applicationContext, rawLibName)
        } catch (e: Exception) {
            log?.e(TAG, "Failed to read raw lib \"$rawLibName\"")
        }
        setEnableUpdates(enableUpdates)
    }

    @get:JvmName("appLangProperty")
    val appLang: String
        get() = getAppLang()

    /**
     * The language the user chose, else the device language.
     */
    fun getAppLang(): String {
        val userLang = context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString(PREF_USER_LANG, null) }
        return if (userLang.isNullOrBlank()) Locale.getDefault().language else userLang
    }

    /**
     * Sets (null: clears) the user's language; true when the app language changed by it.
     */
    fun setUserLang(lang: String?): Boolean {
        val ctx = context ?: return false
        val old = getAppLang()
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
            .putString(PREF_USER_LANG, lang?.lowercase(Locale.ROOT)).apply()
        val changed = old != getAppLang()
        if (changed) checkForUpdates()
        return changed
    }

    /**
     * Downloads are allowed only after this is enabled; enabling checks every lib at once.
     */
    fun setEnableUpdates(enable: Boolean) {
        enableUpdates = enable
        checkForUpdates()
    }

    private fun checkForUpdates() {
        val ctx = context ?: return
        if (!enableUpdates) return
        val lang = getAppLang()
        libs.forEach { TobitTextLibAPI.checkLibForUpdateAndDownloadIfNecessary(ctx, it.first, lang) }
    }

    fun getTextString(key: String, fallback: String): String = getTextString(key, replacements = emptyArray(), fallback = fallback)

    /**
     * Each replacement's first part is replaced in the text by its second part.
     */
    fun getTextString(key: String, vararg replacements: Pair<String, Any>, fallback: String? = null): String {
        var text = findText(key) ?: return fallback ?: key
        replacements.forEach { text = text.replace(it.first, it.second.toString()) }
        return text.trim()
    }

    private fun findText(key: String): String? {
        val ctx = context ?: return null
        // the lib whose prefix the name carries is asked first
        val ordered = libs.sortedByDescending { key.startsWith(it.second) }
        for (lang in listOf(getAppLang(), DEFAULT_LANG)) {
            for (lib in ordered) {
                val value = getLib(ctx, lib.first, lang)?.get(key)
                if (value != null && value.isJsonPrimitive) return value.asString
            }
        }
        return null
    }

    @Synchronized
    private fun getLib(context: Context, lib: String, lang: String): JsonObject? {
        val stored = TobitTextLibData.getText(context, lib, lang) ?: return null
        val id = TobitTextLibData.getLibIdentifier(lib, lang)
        parsedLibs[id]?.let { if (it.first == stored) return it.second }
        return try {
            JsonParser.parseString(stored).asJsonObject.also { parsedLibs[id] = Pair(stored, it) }
        } catch (e: Exception) {
            log?.e(TAG, "Stored lib \"$id\" is no JSON object")
            null
        }
    }
}
