/*
 * Hands a small file with PDF markers, the PDF MIME type and a display name to FileViewHelper from
 * a plain host activity. It then takes the intent that started and builds PdfActivity from it. The
 * test checks both the routing and the viewer's action bar.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.Renrivo.android.helpers.FileViewHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A downloaded PDF opens in the PDF viewer under its name, with share and print buttons. */
@RunWith(StartupTestRunner::class)
class PdfActivityTest {

    @Test
    fun downloadedPdfOpensInTheViewer() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pdf = File(host.filesDir, "download.tmp").apply { writeText("%PDF-1.4\n%%EOF\n") }
        FileViewHelper(host).viewFile(pdf, "application/pdf", "report.pdf")
        // The started intent must target PdfActivity rather than an outside viewer.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PdfActivity::class.java.name, intent.component?.className)

        val viewer = Robolectric.buildActivity(PdfActivity::class.java, intent).create().get()
        // The title drops the extension: "report.pdf" becomes "report".
        assertEquals("report", viewer.findViewById<TextView>(R.id.custom_action_bar_title).text.toString())
        // The icon wrapper holds two children, matching the share and print buttons.
        assertEquals(2, viewer.findViewById<LinearLayout>(R.id.custom_action_bar_icon_wrapper).childCount)
    }
}
