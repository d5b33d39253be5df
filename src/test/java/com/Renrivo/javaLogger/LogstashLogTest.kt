/*
 * Tests the Logstash output in two parts. LogStringCreater turns a captured LogBundle into JSON in
 * which the person id set on LogstashData becomes person_id, level and message are top-level
 * fields, and the other keys go into a nested "data" JSON string. LogstashSendManager, sending to
 * a port where nothing listens, returns false and keeps the payload as a tmp_*.log file in the
 * buffer folder. Each test gets its own temporary buffer folder through the rule.
 */
package com.renrivo.javaLogger

import com.Renrivo.android.slitte.StartupTestRunner
import com.renrivo.loggerInterface.LogstashData
import com.renrivo.utilities.logger.LogstashSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import java.net.ServerSocket
import java.text.SimpleDateFormat

@RunWith(StartupTestRunner::class)
class LogstashLogTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun settings(port: Int = 9) = LogstashSettings.Builder()
        .setAppName("app").setTeamName("team").setServerUri("http://127.0.0.1:$port/")
        .setFileBufferLocation(tmp.root).setMaxOfflineLogDirSize(10 * 1024 * 1024).setDisableInitLog(true)
        .build()

    @Test
    fun logstashDataKeysBecomeTopLevelFields() {
        var captured: Log.LogInstance.LogBundle? = null
        Log.attach(object : Log.LogInstance() {
            override fun log(bundle: LogBundle) { captured = bundle }
            override fun flush() {}
            override fun close() {}
        })
        Log.i("Tag", "msg", LogstashData().setPersonId("ABC-12345").add("tappId", 42))
        // Detached straight away, so the capturing instance does not outlive this test.
        Log.detachAll()

        val json = JSONObject(LogStringCreater(settings(), SimpleDateFormat("yyyy")).createLogString(captured!!).toString())
        assertEquals("ABC-12345", json.getString("person_id"))
        assertEquals("info", json.getString("level"))
        assertEquals("msg", json.getString("message"))
        // "data" is a JSON string, so it is parsed a second time.
        assertEquals(42, JSONObject(json.getString("data")).getInt("tappId"))
    }

    @Test
    fun failedSendIsKeptInOfflineFolder() {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        val port = ServerSocket(0).use { it.localPort }
        val settings = settings(port)
        val log = LogstashLog(settings)
        try {
            assertFalse(LogstashSendManager(log, settings).sendToServer(true, false, false, "[{}]".toByteArray(), 1))
            // Exactly one file starting with tmp_ must exist.
            val saved = tmp.root.listFiles()!!.single { it.name.startsWith("tmp_") }
            assertEquals("log", saved.extension)
            assertEquals("[{}]", saved.readText())
        } finally {
            // Closed in finally, so the log's resources are released even when an assertion fails.
            log.close()
        }
    }
}
