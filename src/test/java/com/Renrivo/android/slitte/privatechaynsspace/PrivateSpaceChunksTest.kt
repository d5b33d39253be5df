/*
 * Checks how PrivateChaynsSpaceHelper splits files into chunks, and that a file longer than one
 * chunk survives an upload and a download. The helper is built on an activity that is created but
 * not set up, with a token whose middle part holds only a PersonID. The round trip runs against a
 * StubServer started inside the test. The server setting is cleared in finally, so it does not
 * reach later tests even when an assertion fails.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.slitte.StartupTestRunner
import android.util.Base64
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.privatechaynsspace.PrivateChaynsSpaceHelper.StatusTypes
import com.Renrivo.stubserver.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * Files of more than one 10 MiB chunk through the private space: split, encrypted chunk by chunk, joined
 * again at their positions.
 */
@RunWith(StartupTestRunner::class)
class PrivateSpaceChunksTest {

    /**
     * 10485760 bytes is 10 × 1024 × 1024.
     */
    private val chunk = 10485760

    private fun helper(): PrivateChaynsSpaceHelper {
        val claims = Base64.encodeToString("""{"PersonID":"PER-SON01"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        return PrivateChaynsSpaceHelper(Robolectric.buildActivity(BaseFragmentActivity::class.java).get(), "e30.$claims.c2ln", "PER-SON01")
    }

    @Test
    fun aFileOfExactlyOneChunkIsOneFullChunk() = runBlocking {
        val file = File.createTempFile("one", ".bin").apply { writeBytes(ByteArray(chunk)) }
        // A file of exactly chunk bytes must give a single chunk, not a full chunk followed by an
        // empty one.
        assertEquals(listOf(chunk), helper().splitFileIntoChunks(file).map { it.size })
    }

    @Test
    fun aFileOverOneChunkComesBackWhole() = runBlocking {
        val server = StubServer.start(File("stubs/com/Renrivo/stubserver/sites.json"), 0)
        System.setProperty(ServerURL.SERVER_PROPERTY, server.address())
        try {
            // chunk + 5 bytes gives one full chunk and a second chunk of 5 bytes; the repeating
            // pattern makes chunks joined at the wrong position show up in the comparison.
            val bytes = ByteArray(chunk + 5) { (it % 251).toByte() }
            val file = File.createTempFile("big", ".pdf").apply { writeBytes(bytes) }
            val helper = helper()
            // Uploaded under the folder path Docs; the id in the returned data is what the
            // download asks for.
            val (uploaded, data) = helper.uploadFile(file, false, listOf("Docs"))
            assertEquals(StatusTypes.SUCCESS, uploaded)
            val (downloaded, copy) = helper.downloadFile(data!!.id, false, true)
            assertEquals(StatusTypes.SUCCESS, downloaded)
            assertArrayEquals(bytes, copy!!.readBytes())
        } finally {
            System.clearProperty(ServerURL.SERVER_PROPERTY)
            server.close()
        }
    }
}
