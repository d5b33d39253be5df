/*
 * Checks that OfflineLogDir trims an over-full folder by deleting its log files oldest first.
 */
package com.renrivo.javaLogger

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class OfflineLogDirTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun fullFolderDropsOldestLogFilesFirst() {
        val dir = tmp.newFolder()
        val files = (1..6).map { i ->
            File(dir, "tmp_$i.log").apply {
                writeBytes(ByteArray(400 * 1024))
                // Modified times rise with i, so tmp_1.log is the oldest.
                setLastModified(1_000_000L * i)
            }
        }
        // 2.4 MiB against a 2 MiB cap: deletes from the oldest until under 1 MiB.
        OfflineLogDir.tryGetInstance(2 * 1024 * 1024, true, dir, 0)!!.increaseDirSize(0)

        // Six files of 400 KiB make 2400 KiB. After three deletions 1200 KiB is still above 1024,
        // and after four, 800 KiB remain.
        assertEquals(listOf("tmp_5.log", "tmp_6.log"), files.filter { it.exists() }.map { it.name })
    }
}
