package com.Renrivo.android.slitte

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Job 26: the PDF viewer opens a local file under its name, with share and print buttons. */
@RunWith(StartupTestRunner::class)
class PdfActivityTest {

    @Test
    fun opensALocalPdf() {
        val app = RuntimeEnvironment.getApplication()
        val pdf = File(app.filesDir, "report.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        val intent = Intent(app, PdfActivity::class.java)
            .putExtra(PdfActivity.INTENT_FILE_URL, Uri.fromFile(pdf).toString())
            .putExtra(PdfActivity.INTENT_FILE_NAME, pdf.name)
        val activity = Robolectric.buildActivity(PdfActivity::class.java, intent).create().get()

        assertEquals("report", activity.findViewById<TextView>(R.id.custom_action_bar_title).text.toString())
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.custom_action_bar_icon_wrapper).childCount)
        // the document was handed to the viewer (decoding runs on a worker; its result is not awaited)
        assertFalse(activity.findViewById<PDFView>(R.id.pdfView).isRecycled)
    }
}
