/*
 * Buffers log bundles and sends them in batches to a server through logstashSendManager, using two
 * background threads started from init. log() only appends bundles to preparingLogQueue. Every 10
 * s the prepare thread turns those bundles into JSON byte entries in logQueue and adds their bytes
 * to logBufferSize. Every 15 s the send thread joins logQueue into one JSON array and sends it
 * once the buffer time has passed, the queue is too long or the shared flush flag is set; after a
 * successful or empty round it also resends cached offline batches and tmp_ files from the buffer
 * folder. flush() and close() run one prepare-and-send pass on an extra thread, and close() also
 * sets closed so both loops end at their next wake-up.
 */
package com.renrivo.javaLogger

import com.renrivo.loggerInterface.LogData
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.regex.Pattern

class LogstashLog(private val settings: LogstashSettingsBase) : Log.LogInstance() {

    companion object {
        /**
         * Returns -1 for a key not in the lists, 0 for a listed key whose value has the wrong type
         * or is empty, 1 for the keys expecting an Int or a Number, and 2 for the keys expecting a
         * non-empty UUID or String.
         */
        @JvmStatic
        fun isSpecialKey(key: String, value: Any?): Int = when (key) {
            "req_guid", "ctx_guid" -> if (value is UUID && value.isNotEmpty() || value is String && value.toUUIDSafe()
                                                    .isNotEmpty()
            ) {
                2
            } else {
                0
            }
            "user_id", "event_id", "line_number", "location_id" -> if (value is Int) {
                1
            } else {
                0
            }
            "custom_text", "identifier", "tags", "person_id", "remote_ip", "site_id" -> if (value is String && value.isNotEmpty()) {
                2
            } else {
                0
            }
            "custom_number" -> if (value is Number) {
                1
            } else {
                0
            }
            else -> -1
        }
    }

    private var logPrepareThread: Thread? = null
    private var logSendThread: Thread? = null

    private var clearedFilesOnStartup = false
    private var closed = false
    private var flush = false
    /**
     * Raised while a prepare pass is converting bundles; the send thread polls it so that it does
     * not take a batch in the middle of that pass.
     */
    private var logsInProgress = 0
    private var logBufferSize = 0 //Aktuelle BufferSize in Bytes

    /**
     * Holds raw bundles until the prepare thread converts them; log() stops adding once it holds
     * maxQueueSize entries.
     */
    private val preparingLogQueue = ConcurrentLinkedQueue<LogBundle>()
    /**
     * Holds encoded JSON entries, each the bytes of one log, waiting to be joined into a batch.
     */
    private val logQueue = ConcurrentLinkedQueue<ByteArray>()
    /**
     * Reset before every send attempt, including offline-cache and file resends, so each of those
     * also restarts the maxBufferTime countdown.
     */
    private var lastSend = System.currentTimeMillis()

    private val syncClosed = Any()

    /**
     * Matches names such as tmp_123-7.log or tmp_123-7.gz; the extension group also decides
     * whether a file is sent as gzip.
     */
    private val logFilePattern = Pattern.compile("^tmp_([0-9]+)-([0-9]{1,4})\\.((log|gz)+)\$")

    /**
     * Formats timestamps in UTC with millisecond precision and a literal Z suffix.
     */
    private val logTimeFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val logStringCreater = LogStringCreater(settings, logTimeFormat)
    private val logstashSendManager = LogstashSendManager(this, settings)

    private val syncLogPrepareThread = Any()

    private val syncLogSendThread = Any()

    private val syncFlush = Any()

    /**
     * May be null, so every use below goes through a safe call.
     */
    internal val offlineLogDir = OfflineLogDir.tryGetInstance(
        settings.maxOfflineLogDirSize, settings.fileBuffer,
        settings.fileBufferLocation, settings.syncLogDirSizeInterval
    )

    /**
     * The threads start first, so the init log queued below is only converted on the first prepare
     * pass, about 10 s later.
     */
    init {
        //Thread starten, der in Abständen versucht weiterzuschicken
        startSendThread()
        //Polling nach Logs starten
        startLogPrepareThread()

        if (!settings.disableInitLog) {
            //Log Instance wurde gestartet
            log(
                LogBundle(
                    4, System.currentTimeMillis(), "LogstashLog", "logger instance created", null,
                    LogData().add("settings", settings).add("ctx_guid", settings.logApiUid)
                        .add("custom_text", settings.logApiVersionName).add("custom_number", settings.logApiVersionCode)
                )
            )
        }
    }

    private fun startSendThread() {
        logSendThread = Thread {

            while (true) {
                try {
                    Thread.sleep(15000) //Dem Logging Zeit geben Threads einzusammeln

                    if (closed) {
                        //Beim Schliessen der Thread-Abarbeitung abbrechen
                        break
                    }

                    // Waits at most 50 × 10 ms, about 500 ms, while a prepare pass is still adding
                    // entries; after that it sends whatever is queued.
                    var i = 1
                    do {
                        i++
                        Thread.sleep(10) //Dem Logging Zeit geben Threads einzusammeln
                    } while (areLogsInProgress() && i <= 50)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    try {
                        // Offline files are cleared only once, on the first pass, about 15 s after
                        // construction.
                        if (!clearedFilesOnStartup) {
                            offlineLogDir?.clearFiles()
                            clearedFilesOnStartup = true
                        }
                        offlineLogDir?.syncLogDirSizeIfNecessary()
                        executeSendLogs()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } finally {
                    // Also ends the loop when close() set closed while this pass was running.
                    if (closed) {
                        break
                    }
                }
            }
        }
        logSendThread!!.start()
    }

    private fun executeSendLogs() {
        // Keeps the periodic thread and a flush thread from draining logQueue and resending files
        // at the same time.
        synchronized(syncLogSendThread) {
            try {
                val logQueueSize = logQueue.size
                val current = System.currentTimeMillis()
                // For example, with maxBufferTime 30 a batch goes out once more than 30000 ms have
                // passed since lastSend, even if only one entry is queued.
                if (
                    (current - lastSend) > settings.maxBufferTime * 1000 ||
                    logQueueSize > settings.maxQueueSize ||
                    flush
                ) {
                    var logResult = false
                    var logSend = false
                    try {
                        debugPrint("sendTaskRunnable logQueue.size: $logQueueSize")

                        if (logQueueSize > 0) {
                            val output = ByteArrayOutputStream(settings.maxBufferSize * 2)
                            output.write("[".toByteArray())

                            var first = true
                            // Only the entries present when the send started are packed into this batch
                            var remaining = logQueueSize
                            while (!logQueue.isEmpty()) {
                                val log = logQueue.poll() ?: break
                                if (!first) {
                                    output.write(",".toByteArray())
                                } else {
                                    first = false
                                }
                                output.write(log)
                                // With a snapshot of 3, the loop stops after the third entry even
                                // if more arrived meanwhile; those wait for the next round.
                                if (--remaining == 0) {
                                    break
                                }
                            }
                            output.write("]".toByteArray())
                            output.flush()

                            lastSend = System.currentTimeMillis()
                            // The output also counts brackets and commas, so two 40-byte entries
                            // subtract 83 bytes; decreaseLogBufferSize clamps the result at 0.
                            decreaseLogBufferSize(output.size())
                            logSend = true
                            // flush is read here while still set; the finally block clears it
                            // afterwards, even when building or sending the batch threw.
                            logResult = logstashSendManager.sendToServer(true, flush, false, output.toByteArray(), 60)
                        }
                    } catch (e: Exception) {
                        System.err.println("logSendTask initialize failed with exception:\n $e")
                        e.printStackTrace()
                    } finally {
                        flush = false
                    }

                    val sendStart = System.currentTimeMillis()
                    try {
                        debugPrint("logSendThread, isRunning")
                        // Cached offline batches and files are only retried when the fresh batch
                        // succeeded or there was none; after a failed batch this round skips them.
                        if (logResult || !logSend) {
                            //Senden erfolgreich oder kein Leglog zu sendung
                            debugPrint("got logSendTask result ${System.currentTimeMillis() - sendStart}ms")
                            // The head is peeked and only polled after a successful send, so a
                            // failing batch stays first for the next round; 250 ms pauses separate
                            // the sends.
                            while (logstashSendManager.offlineLogCache.size > 0) {
                                val offlineLog = logstashSendManager.offlineLogCache.peek()
                                try {
                                    lastSend = System.currentTimeMillis()
                                    if (logstashSendManager.sendToServer(false, false, offlineLog.first, offlineLog.second, 20)) {
                                        logstashSendManager.removeOfflineLogCacheSize(offlineLog.second)
                                        logstashSendManager.offlineLogCache.poll()
                                        if (logstashSendManager.offlineLogCache.isNotEmpty()) {
                                            Thread.sleep(250)
                                        } else {
                                            logstashSendManager.resetOfflineLogCache()
                                            break
                                        }
                                    } else {
                                        System.err.println(
                                            "Send offline log cache failed"
                                        )
                                        break
                                    }
                                } catch (e: Exception) {
                                    System.err.println("offlineLogSendTask execution failed with exception:\n $e")
                                    e.printStackTrace()
                                    break
                                }
                            }
                            val folder = settings.fileBufferLocation
                            val files = folder?.listFiles { _, name ->
                                logFilePattern.matcher(name).find()
                            }
                            if (files != null && files.isNotEmpty()) {
                                for (file in files) {
                                    val data = file.readBytes()
                                    debugPrint("Sending temporary file: ${file.name}")
                                    lastSend = System.currentTimeMillis()
                                    // Files ending in .gz are flagged as compressed data; every
                                    // other matching file is sent as plain bytes.
                                    val sent = logstashSendManager.sendToServer(false, false, file.extension == "gz", data, 20)
                                    try {
                                        if (sent) {
                                            // The length is read before deleting, because
                                            // java.io.File.length returns 0 for a file that no
                                            // longer exists.
                                            val fileLength = file.length()
                                            if (file.delete()) {
                                                offlineLogDir?.reduceDirSize(fileLength)
                                            } else {
                                                System.err.println(
                                                    "Deleting temporary log file failed: ${file.name}"
                                                )
                                            }
                                        } else {
                                            System.err.println(
                                                "Sending temporary log file failed: ${file.name}"
                                            )
                                        }
                                        // The pause follows every file, whether it was sent or
                                        // not.
                                        Thread.sleep(250)
                                    } catch (e: Exception) {
                                        System.err.println("fileSendTask execution failed with exception:\n $e")
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        System.err.println(
                            "logSendThread execution failed with exception ${System.currentTimeMillis() - sendStart}ms:\n $e"
                        )
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun startLogPrepareThread() {
        // Wakes every 10 s, converts pending bundles, and ends once closed is set.
        logPrepareThread = Thread {
            while (true) {
                try {
                    //Wieder Nachrichten prüfen
                    Thread.sleep(10000)
                    if (closed) {
                        //Beim Schliessen der Thread-Abarbeitung abbrechen
                        break
                    }
                    executePrepareLogs()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (closed) {
                        break
                    }
                }
            }
        }
        logPrepareThread!!.start()
    }

    private fun executePrepareLogs() {
        synchronized(syncLogPrepareThread) {
            // While logQueue is already over the limit no more bundles are converted; only the
            // flag is set so that the next send pass drains the queue.
            if (logQueue.size > settings.maxQueueSize) {
                setFlushFlag()
            } else {
                if (preparingLogQueue.size > 0) {
                    var flushFlag = false
                    // Marks the pass as running so the send thread's wait loop holds back.
                    increaseLogsInProgress()
                    try {
                        while (preparingLogQueue.size > 0) {
                            // A bundle whose conversion throws has already been polled and is
                            // lost.
                            val log = preparingLogQueue.poll() ?: break
                            try {
                                val logString = logStringCreater.createLogString(log).toString() //Als Json erstellen
                                flushFlag = addLog(logString) //Aktuellen Log hinzufügen

                                if (flushFlag) {
                                    // Conversion stops at the buffer limit; the remaining bundles
                                    // stay queued for a later pass.
                                    break
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } finally {
                        // Runs even when conversion throws, so the send thread never waits on a
                        // pass that has ended.
                        decreaseLogsInProgress()
                        if (flushFlag) {
                            //Beim setzen des Flush Flags wird die Zeit nicht neu erstellt
                            setFlushFlag()
                        }
                    }
                }
            }
        }
    }

    /**
     * When preparingLogQueue is full the bundle is dropped without any message.
     */
    override fun log(bundle: LogBundle) {
        try {
            if (preparingLogQueue.size < settings.maxQueueSize) {
                preparingLogQueue.add(bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fügt den Log der Queue hinzu
     *
     * @param text Logeinträge die als Json String vorliegen
     * @return Return TRUE wenn das Senden anzustossen ist
     */
    @Synchronized
    private fun addLog(text: String): Boolean {
        val log = text.toByteArray()
        logQueue.add(log)
        increaseLogBufferSize(log.size)
        return logBufferSize >= settings.maxBufferSize ||
                logQueue.size > settings.maxQueueSize
    }

    /**
     * A minimum level set in settings that differs from the global Log.minLogLevel takes
     * precedence; otherwise the base class decides.
     */
    override fun isLoggable(level: Int): Boolean = if (settings.minLogLevel != Log.minLogLevel) {
        level >= settings.minLogLevel
    } else {
        super.isLoggable(level)
    }

    /**
     * Returns right away; the work runs on a new thread, and syncFlush makes concurrent flushes
     * run their passes one after another.
     */
    @Synchronized
    override fun flush() {
        try {
            Thread {
                try {
                    synchronized(syncFlush) {
                        setFlushFlag()
                        executePrepareLogs()
                        executeSendLogs()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setFlushFlag() {
        flush = true
    }

    /**
     * closed is set before the final flush, so both loops stop at their next wake-up while the
     * flush thread still does one prepare-and-send pass.
     */
    override fun close() {
        closed = true
        flush()
    }

    @Synchronized
    private fun increaseLogsInProgress() {
        logsInProgress++
    }

    @Synchronized
    private fun decreaseLogsInProgress() {
        // Resets the counter to zero instead of decrementing it.
        if (logsInProgress > 0) {
            logsInProgress = 0
        }
    }

    @Synchronized
    private fun increaseLogBufferSize(logSize: Int) {
        logBufferSize += logSize
    }

    @Synchronized
    private fun decreaseLogBufferSize(logSize: Int) {
        logBufferSize -= logSize
        // The clamp keeps the count at zero when a batch subtracts more bytes than its entries
        // added.
        if (logBufferSize < 0) {
            logBufferSize = 0
        }
    }

    @Synchronized
    private fun areLogsInProgress(): Boolean {
        return logsInProgress > 0
    }

    /**
     * Prints only when settings.chatty is set.
     */
    internal fun debugPrint(text: String) {
        if (settings.chatty) {
            println(text)
        }
    }
}
