/*
 * Runs the scanner's upload path end to end against a StubServer on a free port. Before each test
 * the server starts and a session opens with a token whose claims carry type 1, the person id and
 * an expiry. The test launches the scanner for a result, accepts a scan file by hand and passes
 * the result back to the launching activity. It then polls the server until the file shows up in
 * the person's Scans folder, and downloads it through PrivateChaynsSpaceHelper to compare its
 * bytes.
 */
package com.Renrivo.android.slitte.documentscanner

import com.Renrivo.android.slitte.StartupTestRunner
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.privatechaynsspace.PrivateChaynsSpaceHelper
import com.Renrivo.stubserver.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The document scanner started with upload; the accepted scan lands, end-to-end encrypted, in the
 * "Scans" folder of the user's private space (the local stand-in), and downloads back as it was.
 */
@RunWith(StartupTestRunner::class)
class DocumentScannerUploadTest {

    private lateinit var server: StubServer

    @Before
    fun startServerAndLogIn() {
        // Port 0 lets the system pick a free port; the property then points the app's server
        // setting at the address the server reports.
        server = StubServer.start(File("stubs/com/Renrivo/stubserver/sites.json"), 0)
        System.setProperty(ServerURL.SERVER_PROPERTY, server.address())
        val claims = """{"type":1,"PersonID":"PER-SON01","exp":"2099-01-01T00:00:00Z"}"""
        // URL-safe base64 without padding or line breaks, the encoding of a token's middle part.
        val payload = Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        LoginManager.getInstance().tobitSession!!.openShortSession("e30.$payload.c2ln")
    }

    @After
    fun stopServer() {
        // Cleared after each test, so that StartupTestRunner, finding no setting, points later
        // tests at its shared server again.
        System.clearProperty(ServerURL.SERVER_PROPERTY)
        server.close()
    }

    @Test
    fun anAcceptedScanIsUploadedToTheScansFolder() {
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java).setup().get()
        DocumentScannerActivity.launchWithUpload(activity, true, null, null)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DocumentScannerActivity::class.java.name, started.intent.component!!.className)
        // the scanner screen starts here without a camera and without OpenCV's native library
        val scanner = Robolectric.buildActivity(DocumentScannerActivity::class.java, started.intent).setup().get()
        // 3000 bytes in a repeating pattern, so a changed or truncated file fails the byte
        // comparison at the end.
        val scan = ByteArray(3000) { (it * 7).toByte() }
        scanner.onDocumentAccepted(File(scanner.filesDir, "scan.jpg").apply { writeBytes(scan) }, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Robolectric does not route results between activities, so the scanner's result code and
        // intent are handed to the launching activity by hand; the test expects the upload to
        // start from there.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        var files = emptyList<String>()
        // Up to 200 rounds with a 50 ms sleep each, roughly 10 seconds; if nothing arrives, files
        // stays empty and single() below throws.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            files = server.privateSpaceFiles("PER-SON01", "Scans")
            if (files.isNotEmpty()) break
            Thread.sleep(50)
        }
        val helper = PrivateChaynsSpaceHelper(activity, LoginManager.getInstance().currentToken!!, "PER-SON01")
        // downloadFile suspends, so runBlocking holds the test thread until it finishes.
        val (status, file) = runBlocking { helper.downloadFile(files.single(), false, true) }
        assertEquals(PrivateChaynsSpaceHelper.StatusTypes.SUCCESS, status)
        assertEquals("scan.jpg", file!!.name)
        assertArrayEquals(scan, file.readBytes())
    }
}
