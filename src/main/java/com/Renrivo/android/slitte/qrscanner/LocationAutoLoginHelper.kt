/*
 * Decides whether a site id qualifies for automatic login by checking a set of site ids cached in
 * memory and in default shared preferences, falling back to a network fetch. The fetch sends the
 * current login token and the last stored ETag as If-None-Match. A 200 response is stored raw in
 * preferences, parsed into the in-memory set, and its ETag saved; any other status or an exception
 * yields null and leaves the cache untouched. preload fills both layers in the background, and
 * shouldAutoLogin consults the cache first and fetches only when the id is not found there.
 */
package com.Renrivo.android.slitte.qrscanner

import android.content.Context
import androidx.preference.PreferenceManager
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.manager.LoginManager
import com.renrivo.javaLogger.Log
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class LocationAutoLoginHelper {
    companion object {
        private val TAG = LocationAutoLoginHelper::class.java.name
        private const val AUTO_LOGIN_REQUEST_URL = "https://service.example/springboard/api/Items/RawSites"
        private const val PREFERENCE_IDS_KEY = "autoLoginSiteIds"
        private const val PREFERENCE_ETAG_KEY = "autoLoginSiteIdsETAG"

        /**
         * Shared in-memory cache, filled either from preferences on first read or by each
         * successful fetch; isInitialized guards reads before either has happened.
         */
        private lateinit var autoLoginSiteIds: HashSet<String>

        /**
         * Returns null when nothing was ever stored in preferences; once the set is initialized,
         * preferences are not read again.
         */
        private suspend fun getSavedAutoLoginSiteIds(context: Context): HashSet<String>? {
            if (!::autoLoginSiteIds.isInitialized) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val rawDataString = preferences.getString(PREFERENCE_IDS_KEY, null) ?: return null
                autoLoginSiteIds = deserializeSiteIdArray(rawDataString)
            }
            return autoLoginSiteIds
        }

        /**
         * Stores the raw JSON array text rather than the parsed set, so deserializeSiteIdArray can
         * rebuild the set later.
         */
        private fun saveAutoLoginSiteIds(context: Context, siteIds: String?) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context).edit()
            preferences.putString(PREFERENCE_IDS_KEY, siteIds)
            preferences.apply()
        }

        private fun getLastETAG(context: Context): String? {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREFERENCE_ETAG_KEY, null)
        }

        private fun saveETAG(context: Context, eTag: String?) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFERENCE_ETAG_KEY, eTag).apply()
        }

        /**
         * Expects a JSON array of objects that each carry a NameId string, e.g.
         * [{"NameId":"a"},{"NameId":"b"},{"NameId":"a"}] gives {a, b}; a non-object element or a
         * missing NameId throws.
         */
        private suspend fun deserializeSiteIdArray(jsonArrayString: String): HashSet<String> {
            return withContext(Dispatchers.Default) {
                val siteIdSet = HashSet<String>()
                val siteIdArray = JSONArray(jsonArrayString)

                for (i in 0 until siteIdArray.length()) {
                    val curSiteObj: JSONObject = siteIdArray[i] as JSONObject
                    val curSiteId = curSiteObj.getString("NameId")
                    siteIdSet.add(curSiteId)
                }

                siteIdSet
            }
        }

        suspend fun loadAutoLoginSiteIds(context: Context): HashSet<String>? {
            val httpClient = OkHttpClient.Builder()
                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                    .readTimeout(1500, TimeUnit.MILLISECONDS)
                    .build()

            val requestBuilder = Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer " + LoginManager.getInstance(context).currentToken)

            // Sending the saved ETag lets the server answer 304 when the list is unchanged;
            // because only 200 is accepted below, that answer returns null and the cached set
            // stays as it was.
            val eTag = getLastETAG(context)
            if (eTag != null)
                requestBuilder.header("If-None-Match", eTag)

            val request = requestBuilder
                    .url(ServerURL.rest(AUTO_LOGIN_REQUEST_URL))
                    .get()
                    .build()

            try {
                val response = withContext(Dispatchers.IO) { httpClient.newCall(request).execute() }
                if (response.code != 200) {
                    response.close()
                    return null
                }

                return withContext(Dispatchers.Default) {
                    // A missing body returns null before anything is saved; otherwise preferences,
                    // the in-memory set and the ETag are updated in that order.
                    val jsonString = response.body?.string() ?: return@withContext null
                    saveAutoLoginSiteIds(context, jsonString)
                    autoLoginSiteIds = deserializeSiteIdArray(jsonString)
                    saveETAG(context, response.headers["etag"])
                    return@withContext autoLoginSiteIds
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun preload(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                getSavedAutoLoginSiteIds(context) // Loads ids if available in shared preferences.
                loadAutoLoginSiteIds(context) // Updates ids from server (if changed).
            }
        }

        suspend fun shouldAutoLogin(context: Context, siteId: String?): Boolean {
            // A null siteId never triggers a lookup or a network call.
            if (siteId == null)
                return false

            val preferenceIds = getSavedAutoLoginSiteIds(context)

            if (preferenceIds?.contains(siteId) == true) {
                Log.v(TAG, "Found siteId in cache.")
                return true
            }

            // Reached only on a cache miss; a failed or 304 fetch yields null here, so the method
            // returns false.
            val fetchedIds = loadAutoLoginSiteIds(context)

            if (fetchedIds?.contains(siteId) == true) {
                Log.v(TAG, "Fetch siteId after fetching.")
                return true
            }

            Log.v(TAG, "User shouldn't get logged in automatically.")

            return false
        }
    }
}
