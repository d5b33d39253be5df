/*
 * Opens the settings activity under Robolectric, reads its entry titles from the ListView's
 * adapter and taps entries by their title. One tap opens the developer options, which the test
 * finds by fragment tag. A tap on the "WebView debugging" entry there must then store false for
 * PREF_WEBVIEW_DEBUGGING.
 */
package com.Renrivo.android.slitte

import android.preference.Preference
import android.widget.ListView
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** The settings screen lists its entries; the developer options store a switch. */
@RunWith(StartupTestRunner::class)
class SettingsScreenTest {

    /**
     * Each adapter item is cast to Preference; an entry without a title shows up as null and so
     * never matches a searched title.
     */
    private fun titles(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Preference).title?.toString() }

    private fun click(list: ListView, title: String) {
        val position = titles(list).indexOf(title)
        // Stops with the list of titles it saw instead of clicking at position -1.
        assertTrue("no entry '$title' in ${titles(list)}", position >= 0)
        list.performItemClick(null, position, list.adapter.getItemId(position))
        // Runs what the click posted to the main looper, such as a fragment transaction, before
        // the caller looks for its result.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun settingsListTheirEntriesAndStoreADeveloperSwitch() {
        val settings = Robolectric.buildActivity(SlittePreferenceActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val list = settings.findViewById<ListView>(android.R.id.list)
        assertTrue(titles(list).containsAll(listOf(TextStrings.Settings.General.notificationsTitle,
            TextStrings.Settings.About.getBuildVersionTitle())))

        click(list, TextStrings.Settings.Additional.getOpenDeveloperOptions())
        @Suppress("DEPRECATION")
        val advanced = settings.fragmentManager.findFragmentByTag("findThisFragment")
        click(advanced.view!!.findViewById(android.R.id.list), "WebView debugging")
        // the switch starts on (the web views' default) and a tap turns it off
        assertFalse(Preferences.getPreference(settings, "PREF_WEBVIEW_DEBUGGING", true))
    }
}
