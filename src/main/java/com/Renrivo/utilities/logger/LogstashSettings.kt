/*
 * Builds Logstash settings for an Android app on top of LogstashSettingsBase.Builder. The
 * no-argument constructor sets the machine name, the log API uid and the version fields. The
 * Context constructor runs it first, then adds the OS version, the app version, a device
 * identifier and a file buffer under the cache directory. The setters return the builder so calls
 * can be chained. build() puts the user agent together from the platform codename, the SDK level,
 * appName and identifier, then hands off to the base build, so those fields must be set before it
 * is called.
 */
package com.renrivo.utilities.logger

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.renrivo.javaLogger.LogstashSettingsBase
import com.renrivo.utilities.helper.getAndroidVersionCode
import java.io.File
import java.net.URISyntaxException
import java.util.Base64

class LogstashSettings {
    class Builder @Throws(URISyntaxException::class) constructor() : LogstashSettingsBase.Builder<Builder>() {
        init {
            setMachineName(Build.MODEL)
            setLogApiUid("00000000-0000-0000-0000-000000000000")
            setLogApiVersionName("2.5.7")
            setLogApiVersionCode(Integer.parseInt("257"))
        }

        @Throws(URISyntaxException::class)
        constructor(context: Context) : this() {
            setOperatingSystemVersion()
            setAppVersion(context)
            setIdentifier(context)
            setFileBufferInCacheDir(context)
        }


        fun setAppVersion(context: Context): Builder {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

                // Produces "versionName (longVersionCode)". If the package is not found, the error
                // is printed and the placeholder "not found (0)" is stored instead.
                setAppVersion("${packageInfo.versionName} (${packageInfo.longVersionCode})")
            } catch (e: PackageManager.NameNotFoundException) {
                System.err.println(e.message)
                setAppVersion("not found (0)")
            }

            return this
        }

        fun setOperatingSystemVersion(): Builder {
            sysVersion = (
                "Android ${Build.VERSION.RELEASE} (${getAndroidVersionCode()}) | sdk: ${Build.VERSION.SDK_INT}"
            )

            return this
        }

        fun setIdentifier(context: Context): Builder {
            // The hardware serial is used only when READ_PHONE_STATE is granted. Otherwise the
            // Settings.Secure ANDROID_ID is used.
            if (
                context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                setIdentifier(Build.getSerial())
            } else {
                setIdentifier(android.provider.Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
            }

            return this
        }

        fun setFileBufferInExternalStorage(directory: String): Builder {
            // The directory name is resolved relative to the external storage root.
            return setFileBufferLocation(File(Environment.getExternalStorageDirectory(), directory))
        }

        fun setFileBufferInCacheDir(context: Context): Builder {
            // The buffer goes in a log_cache folder inside the app's cache directory.
            return setFileBufferLocation(File(context.cacheDir, "log_cache"))
        }

        override fun toBase64(data: String): String {
            // Encodes the string's UTF-8 bytes as Base64. The encoded bytes are ASCII, so decoding
            // them as UTF-8 gives the Base64 text unchanged.
            return Base64.getEncoder().encode(data.toByteArray()).toString(Charsets.UTF_8)
        }

        override fun build(): LogstashSettingsBase {
            // An identifier "abc" adds "|abc" to the user agent, while a null or empty identifier
            // adds nothing.
            val identifierSuffix = if (identifier.isNullOrEmpty()) "" else "|$identifier"
            setUserAgent("AndroidLogger/2.5.7 (${Build.VERSION.CODENAME}; ${Build.VERSION.SDK_INT}) $appName" + identifierSuffix)

            return super.build()
        }
    }
}
