/*
 * Tracks the total byte size of the ".log" files in one directory and deletes the oldest of them
 * once that size reaches a limit. The size is cached in dirSizeCached, where -1 forces a rescan.
 * Callers adjust it with increaseDirSize and reduceDirSize as they write or remove files, and
 * syncLogDirSizeIfNecessary periodically rescans to correct drift. clearFiles takes syncClearFiles
 * and then briefly syncDirSize, in that order. Instances come only from tryGetInstance.
 */
package com.renrivo.javaLogger

import java.io.File
import java.util.Arrays

class OfflineLogDir
private constructor(private val maxDirSize: Int, private val logDirectory: File, private val syncDirSizeIntervalS: Int) {

    private var lastSyncDirSize: Long = 0
    private var dirSizeCached: Long = -1// -1 means requery size
    private val syncDirSize = Any()
    private val syncClearFiles = Any()
    private val logFileNameMustContain = ".log"




    fun increaseDirSize(dirSizeToAdd: Long) {
        // The size lock is released before clearFiles runs, so this thread never waits for
        // syncClearFiles while holding syncDirSize, which would reverse clearFiles' lock order.
        synchronized(syncDirSize) {
            initLogDirSize()
            dirSizeCached += dirSizeToAdd
        }
        clearFiles()
    }


    fun reduceDirSize(dirSizeToReduce: Long) {
        synchronized(syncDirSize) {
            initLogDirSize()
            dirSizeCached -= dirSizeToReduce
            if (dirSizeCached < 0) {
                dirSizeCached = 0
            }
        }
    }


    // Callers already hold syncDirSize; JVM monitors are reentrant, so the nested synchronized
    // does not block. A null listing counts as size 0.
    private fun initLogDirSize(forceCalculate: Boolean = false) {
        synchronized(syncDirSize) {
            try {
                if (dirSizeCached < 0 || forceCalculate) {
                    lastSyncDirSize = System.currentTimeMillis()

                    val files = listGenerellLogFiles(logDirectory)
                    dirSizeCached = if (files != null) getSize(files) else 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    fun syncLogDirSizeIfNecessary() {
        if (syncDirSizeIntervalS <= 0) return

        // Compares milliseconds: an interval of 600 triggers a rescan once more than 600000 ms
        // have passed since the last scan.
        if (System.currentTimeMillis() - lastSyncDirSize > syncDirSizeIntervalS * 1000) {
            initLogDirSize(true)
            clearFiles()
        }
    }


    fun clearFiles() {
        synchronized(syncClearFiles) {
            try {
                synchronized(syncDirSize) {
                    initLogDirSize()
                    if (dirSizeCached < maxDirSize) return
                }

                val files = listGenerellLogFiles(logDirectory)
                if (files == null || files.size == 0) return

                var size = getSize(files)
                // Example: maxDirSize 10485760 with 11 MiB on disk gives target 9437184, so files
                // are deleted until less than 9 MiB remains; a limit under 1 MiB makes the target
                // negative and removes every file.
                val targetSize = maxDirSize - 1024 * 1024 // 1MB

                // Delete the oldest files first until the size is below the target
                sortByCreationTime(files)
                for (f in files) {
                    val fs = f.length()
                    f.delete()

                    size -= fs
                    if (size < targetSize) break
                }
                // Rescans rather than trusting the subtracted total, since delete() can fail and
                // leave a file on disk.
                initLogDirSize(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    private fun sortByCreationTime(files: Array<File>) {
        // Orders by last-modification time, oldest first.
        Arrays.sort(files) { o1, o2 -> compareValues(o1.lastModified(), o2.lastModified()) }
    }


    private fun listGenerellLogFiles(directory: File): Array<File>? {
        // This listet only files which comply with the general log data pattern
        return directory.listFiles()?.filter {isLogFile(it)}?.toTypedArray()
    }


    private fun getSize(files: Array<File>): Long {
        var size: Long = 0
        for (f in files) {
            size += f.length()
        }
        return size
    }


    private fun isLogFile(f: File): Boolean {
        return f.isFile && f.name.contains(logFileNameMustContain)
    }


    companion object {

        /**
         *
         * @param maxDirSize             the maximum directory size, 0 means no disk cache
         * @param useFileBuffer          use disk cache
         * @param logDirectory           the log directory path
         * @param syncDirSizeIntervalS   synchronization intervallength
         * @return An object OfflineLogDir or null
         */
        fun tryGetInstance(maxDirSize: Int, useFileBuffer: Boolean, logDirectory: File?, syncDirSizeIntervalS: Int): OfflineLogDir? {

            // The constructor is private, so this is the only way to get an instance; null means
            // disk logging is off.
            return if (maxDirSize <= 0 || !useFileBuffer || logDirectory == null || !logDirectory.isDirectory)  null
            else  OfflineLogDir(maxDirSize, logDirectory, syncDirSizeIntervalS)
        }
    }
}
