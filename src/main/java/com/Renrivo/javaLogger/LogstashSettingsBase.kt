/*
 * Holds the configuration of a log client, and provides a generic fluent builder that produces it.
 * Subclasses of Builder supply a base64 encoder and their own type parameter, so each setter
 * returns the concrete builder. build() checks the required names, assembles the User-Agent string
 * and the Basic authorization header, and passes everything positionally to the constructor.
 * During construction the settings probe the file buffer directory by creating, writing and
 * deleting a test file, and record the outcome in fileBufferWritable. Fields marked JsonIgnore
 * stay out of Jackson output, while string getters expose the URI, directory and context id.
 */
package com.renrivo.javaLogger

import com.fasterxml.jackson.annotation.JsonIgnore
import java.io.File
import java.net.URI
import java.util.UUID
import kotlin.io.FileSystemException

@Suppress("unused")
class LogstashSettingsBase(
        @field:JsonIgnore val serverUri: URI,
        authHeader: String,
        val appName: String,
        val appVersion: String?,
        val sysVersion: String?,
        val teamName: String,
        val machineName: String?,
        val identifier: String?,
        val locationId: Int?,
        val defaultTag: String,
        val minLogLevel: Int,
        val maxBufferTime: Int,
        val maxBufferSize: Int,
        val maxOfflineLogDirSize: Int,
        val maxOfflineLogCacheSize: Int,
        val maxQueueSize: Int,
        val compression: Boolean,
        val syncLogDirSizeInterval: Int,
        val chatty: Boolean,
        val disableInitLog: Boolean,
        val fileBuffer: Boolean,
        @field:JsonIgnore val fileBufferLocation: File?,
        @field:JsonIgnore val contextUid: UUID?,
        val logApiVersionName: String?,
        val logApiVersionCode: Int?,
        val logApiUid: String?,
        val userAgent: String?,
        val setUserAgentField: Boolean) {

    /**
     * Excluded from Jackson output, so the Basic credentials built by Builder.build() are not
     * serialized with the rest of the settings.
     */
    @field:JsonIgnore
    val authorizationHeader: String = authHeader

    /**
     * String form of contextUid for serialization; null when no context UID was set.
     */
    val ctxGuid: String?
        get() = contextUid?.toString()

    /**
     * The server url
     */
    val serverUrl: String
        get() = serverUri.toString()

    /**
     * Absolute path of fileBufferLocation, serialized in place of the File itself; null when no
     * location was given.
     */
    val fileBufferDir: String?
        get() = fileBufferLocation?.absolutePath

    /**
     * Returns null when no test for writing has been performed. Check `fileBuffer`
     * before accessing this property.
     */
    var fileBufferWritable: Boolean? = null
        /**
         * Only updateIsDirectoryWritable writes this, so outside code can read the probe result
         * but not override it.
         */
        private set


    /**
     * This block must stay below the fileBufferWritable declaration: Kotlin runs initializers in
     * declaration order, so a later "= null" initializer would overwrite the probe result.
     */
    init {
        updateIsDirectoryWritable()
    }


    /**
     * Checks whether the set directory `fileBufferLocation` will be accessible
     * and writable during runtime and stores the result in `fileBufferWritable`
     */
    internal fun updateIsDirectoryWritable() {
        // Any exception in the probe, including checkNotNull and require failures, is caught and
        // recorded as fileBufferWritable = false, so construction does not fail because of the
        // directory; when fileBuffer is false nothing runs and the value stays null.
        try {
            if (fileBuffer) {
                // Also smart-casts the val fileBufferLocation to non-null for the rest of the
                // block.
                checkNotNull(fileBufferLocation){ "Field `fileBufferLocation` has to be set."}

                if (!fileBufferLocation.exists()) {
                    // mkdirs also creates missing parent directories; its false result is turned
                    // into an exception so the catch records false.
                    if (!fileBufferLocation.mkdirs()) {
                        throw FileSystemException(fileBufferLocation, null, "Can't create missing directory, write access granted?")
                    }
                }

                // Checked after the creation step, so an existing regular file at the path fails
                // here while a freshly created directory passes.
                require(! fileBufferLocation.isFile) { "Field `fileBufferLocation` has to be a directory." }


                // The current millisecond time makes the file name differ between probes run at
                // different moments.
                val testFile = File(fileBufferLocation, "test-" + System.currentTimeMillis())
                if (!testFile.exists()) {
                    if (!testFile.createNewFile()) {
                        throw FileSystemException(fileBufferLocation, null, "Can't create test file, write access granted?")
                    }
                }

                // The finally deletes the test file even when writing fails; the write exception
                // still reaches the outer catch and yields false.
                try {
                    testFile.writeText("$appName - $appVersion\n")
                } finally {
                    testFile.delete()
                }

                this.fileBufferWritable = true
            }
        } catch (e: Exception) {
            this.fileBufferWritable = false
        }

    }


    /**
     * T is meant to be the concrete subclass type; childInstance casts this to T so chained
     * setters keep the subclass's own methods available.
     */
    abstract class Builder<T> {

        private var serverUri = URI("https://log-server.example")
        private var user = "log-user"
        private var password = "PASSWORD_PLACEHOLDER"
        private var contextUid: UUID? = null
        /**
         * appName and teamName are lateinit: build() throws UninitializedPropertyAccessException
         * if their setters were never called, and IllegalStateException if they were set to empty
         * strings.
         */
        protected lateinit var appName: String
        protected var appVersion: String? = null
        private var disableInitLog: Boolean = false
        private var chatty: Boolean = false
        protected var machineName: String? = null
        protected var sysVersion: String? = null
        private lateinit var teamName: String
        protected var identifier: String? = null
        private var locationId: Int? = null
        private var defaultTag = "App"
        /**
         * Stays null unless setMinLogLevel is called; build() then passes -1.
         */
        private var minLogLevel: Int? = null
        private var maxBufferTime: Int = 300 // 5min
        private var maxBufferSize: Int = 1024 * 1024 // 1MB
        private var maxQueueSize: Int = 2500
        /**
         * Both offline limits default to 0, which the setter comments describe as disabling disk
         * logging and the cache.
         */
        private var maxOfflineLogDirSize: Int = 0
        private var maxOfflineLogCacheSize: Int = 0
        private var compression = true
        private var syncLogDirSizeInterval = 600 // 10min
        protected var fileBuffer = true
        private var fileBufferLocation: File? = null
        protected val fileBufferWritable: Boolean? = null
        private var logApiVersionName: String? = null
        private var logApiVersionCode: Int? = null
        private var logApiUid: String? = null
        private var userAgent: String? = null
        private var appendUserAgentField: Boolean = false

        open fun setContextUid(contextUid: UUID): T {
            this.contextUid = contextUid
            return childInstance
        }

        fun setDisableInitLog(disableInitLog: Boolean): T {
            this.disableInitLog = disableInitLog
            return childInstance
        }

        fun setChatty(chatty: Boolean): T {
            this.chatty = chatty
            return childInstance
        }

        /**
         * The URI constructor throws URISyntaxException for malformed input before anything is
         * stored.
         */
        fun setServerUri(serverUri: String): T {
            return setServerUri(URI(serverUri))
        }

        fun setServerUri(serverUri: URI): T {
            this.serverUri = serverUri
            return childInstance
        }

        fun setUser(user: String): T {
            this.user = user
            return childInstance
        }

        fun setPassword(password: String): T {
            this.password = password
            return childInstance
        }

        fun setAppVersion(appVersion: String): T {
            this.appVersion = appVersion
            return childInstance
        }

        fun setIdentifier(identifier: String): T {
            this.identifier = identifier
            return childInstance
        }

        fun setLocationId(locationId: Int): T {
            this.locationId = locationId
            return childInstance
        }

        fun setAppName(appName: String): T {
            this.appName = appName
            return childInstance
        }

        fun setTeamName(teamName: String): T {
            this.teamName = teamName
            return childInstance
        }

        fun setDefaultTag(defaultTag: String): T {
            this.defaultTag = defaultTag
            return childInstance
        }

        fun setMachineName(machineName: String): T {
            this.machineName = machineName
            return childInstance
        }

        fun setMinLogLevel(minLogLevel: Int): T {
            // Stores the result of rangeLogLevel() applied to the argument, not the raw value.
            this.minLogLevel = minLogLevel.rangeLogLevel()
            return childInstance
        }

        /**
         * Sets the maximum waiting time of the log buffer in seconds
         */
        fun setMaxBufferTime(maxBufferTime: Int): T {
            // Each numeric setter stores the argument after range(min, max) with its own bounds,
            // here 10 to 86400 seconds; the defaults in the field list do not go through these
            // calls.
            this.maxBufferTime = maxBufferTime.range(10, 86400)
            return childInstance
        }

        /**
         * Sets the maximum size of the log buffer in bytes
         */
        fun setMaxBufferSize(maxBufferSize: Int): T {
            // Bounds are 1024 bytes to 10485760 bytes (10 MiB).
            this.maxBufferSize = maxBufferSize.range(1024, 10485760)
            return childInstance
        }

        /**
         * Sets the maximum queue size for waiting logs to be added
         */
        fun setMaxQueueSize(maxQueueSize: Int): T {
            this.maxQueueSize = maxQueueSize.range(200, 10000)
            return childInstance
        }

        /**
         * Setting the value to zero deactivates the disk logging.
         */
        fun setMaxOfflineLogDirSize(maxOfflineLogDirSize: Int): T {
            // Bounds are 0 to 104857600 bytes (100 MiB); 0 stays allowed so disk logging can be
            // turned off.
            this.maxOfflineLogDirSize = maxOfflineLogDirSize.range(0, 104857600)
            return childInstance
        }

        /**
         * Setting the value to zero deactivates the cache completely.
         */
        fun setMaxOfflineLogCacheSize(maxOfflineLogCacheSize: Int): T {
            // Bounds are 0 to 52428800 bytes (50 MiB).
            this.maxOfflineLogCacheSize = maxOfflineLogCacheSize.range(0, 52428800)
            return childInstance
        }

        fun setCompression(compression: Boolean): T {
            this.compression = compression
            return childInstance
        }

        /**
         * Intervalllength of Offlinefile synchronisation in seconds, 0 deativates the longtime synchronisation.
         */
        fun setSyncLogDirSizeInterval(interval: Int): T {
            // Bounds are 0 to 86400 seconds, that is up to one day.
            syncLogDirSizeInterval = interval.range(0, 86400)
            return childInstance
        }

        /**
         * Determines whether logs are saved to disk for later retrieval.
         */
        fun setFileBuffer(fileBuffer: Boolean): T {
            this.fileBuffer = fileBuffer
            return childInstance
        }

        /**
         * Sets the location where the file buffer (offline cache) should store
         * its log files. Make sure the app has write access to this folder.
         */
        fun setFileBufferLocation(fileBufferLocation: File): T {
            this.fileBufferLocation = fileBufferLocation
            return childInstance
        }

        /**
         * Protected, so only subclasses can set the log API metadata passed into the settings.
         */
        protected fun setLogApiVersionName(versionName: String): T {
            this.logApiVersionName = versionName
            return childInstance
        }

        protected fun setLogApiVersionCode(versionCode: Int): T {
            this.logApiVersionCode = versionCode
            return childInstance
        }

        protected fun setLogApiUid(logApiUid: String): T {
            this.logApiUid = logApiUid
            return childInstance
        }

        /**
         * Sets the header of the User-Agent used for the log request.
         */
        protected fun setUserAgent(userAgent: String): T {
            // Becomes the suffix after "JavaLogger/<version>; " in build(); empty or unset leaves
            // only the logger part.
            this.userAgent = userAgent
            return childInstance
        }

        /**
         * Returns null when no test for writing has been performed. Check `fileBuffer`
         * before accessing this property.
         */
        fun isFileBufferWritable() = fileBufferWritable

        /**
         * When true, the logger appends the value Logger to an existing user-agent field.
         * When false, a new user-agent field is created and Logger is set as the value.
         */
        fun appendUserAgentField(append: Boolean): T {
            this.appendUserAgentField = append
            return childInstance
        }

        /**
         * Left to subclasses so each platform can supply its own encoder; build() uses it for the
         * Basic authorization header.
         */
        abstract fun toBase64(data: String): String

        private fun getBasicAuthBase64(user: String, pw: String): String {
            // Produces the HTTP Basic scheme value: user "u" and password "p" encode "u:p", which
            // standard base64 turns into "Basic dTpw".
            return "Basic " + toBase64("$user:$pw")
        }


        /**
         * Validation happens here rather than in the setters, so a builder can be filled in any
         * order.
         */
        open fun build(): LogstashSettingsBase {

            if (appName.isEmpty()) {
                throw IllegalStateException("Field `appName` has to be set.")
            }

            if (teamName.isEmpty()) {
                throw IllegalStateException("Field `teamName` has to be set.")
            }

            val sdkVersion = try{
                // Reads Implementation-Version from the JAR manifest of the runtime class's
                // package, which is the concrete subclass's package; both a null result and an
                // exception fall back to "unknown".
                javaClass.`package`.implementationVersion ?: "unknown"
            } catch ( e : Exception) {
                e.printStackTrace()
                "unknown"
            }

            val userAgentLogger = "JavaLogger/$sdkVersion"
            // Example: version "1.2" and userAgent "Shop/3" give "JavaLogger/1.2; Shop/3", while
            // an unset userAgent gives "JavaLogger/1.2".
            val fullUserAgent = if (userAgent.isNullOrEmpty()) {
                userAgentLogger
            } else {
                "$userAgentLogger; $userAgent"
            }

            val authorizationHeader = getBasicAuthBase64(user, password)

            // Arguments are positional and must match the constructor order exactly;
            // appendUserAgentField feeds setUserAgentField.
            return LogstashSettingsBase(
                    serverUri, authorizationHeader, appName, appVersion, sysVersion,
                    teamName, machineName, identifier, locationId, defaultTag,
                    minLogLevel ?: -1, maxBufferTime, maxBufferSize, maxOfflineLogDirSize,
                    maxOfflineLogCacheSize, maxQueueSize, compression,
                    syncLogDirSizeInterval, chatty, disableInitLog, fileBuffer,
                    fileBufferLocation, contextUid,
                    logApiVersionName, logApiVersionCode, logApiUid, fullUserAgent, appendUserAgentField)
        }

        /**
         * The cast is unchecked and holds only when a subclass passes itself as T; with a
         * mismatched T, a ClassCastException appears where the returned value is used.
         */
        @Suppress("UNCHECKED_CAST")
        private val childInstance: T
        get()= this as T
    }
}
