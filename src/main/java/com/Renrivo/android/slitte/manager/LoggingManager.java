/*
 * Sets up a Logstash-backed logger the first time the singleton is built, but only if the
 * data-privacy preference allows it. Failed setup attempts are counted in preferences together
 * with the last stack trace. The next successful setup reports them in its first log entry and
 * then resets them. The context is static and replaced on every getINSTANCE call.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.util.Log;

import com.Renrivo.android.chayns.api.network.ServerURL;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.util.LoggingUtil;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renrivo.javaLogger.LogstashLog;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.utilities.logger.LogstashSettings;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Manages logging.
 */
public class LoggingManager {
	private static final String TAG = LoggingManager.class.getName();

	private static final String PREF_INIT_LOGGER_FAILED = "PREF_INIT_LOGGER_FAILED";
	private static final String PREF_INIT_LOGGER_LAST_EXCEPTION_STACKTRACE = "PREF_INIT_LOGGER_LAST_EXCEPTION_STACKTRACE";

	private static LoggingManager INSTANCE = null;
	private static Context context = null;

	public static LoggingManager getINSTANCE(Context c){
		context = c;
		if(INSTANCE == null){
			INSTANCE = new LoggingManager();
		}
		return INSTANCE;
	}

	private LoggingManager(){
		// An unset preference counts as granted.
		boolean privacyGranted = Preferences.getPreference(context, "PREF_DATA_PRIVACY_GRANTED", true);
		if(privacyGranted){
			initTobitLogger();
		}
	}

	/**
	 * Initializes the logger.
	 */
	public void initTobitLogger(){
		// The failure counter and stack trace are read through the application context, not the
		// passed one.
		final int logInitFailed = Preferences.getPreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_FAILED,0);
		final String lastExceptionStacktrace = Preferences.getPreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_LAST_EXCEPTION_STACKTRACE,null);
		try {
			File directory = new File(context.getCacheDir() + "/" + context.getPackageName() + "/LogTemp");
		}
		catch(Exception e){
			// On failure the counter goes up by one, the trace is stored, and the method returns
			// before any logger is attached.
			e.printStackTrace();
			Preferences.setPreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_FAILED, logInitFailed + 1);
			Preferences.setPreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_LAST_EXCEPTION_STACKTRACE, ExceptionUtils.getStackTrace(e));
			android.util.Log.e(TAG,"LogeTemp failed",e);
			return;
		}

		try {
			String tag = TAG;
			android.util.Log.v(tag,"init logger");

			// The two site string resources are joined by a hyphen. The same value goes to
			// Crashlytics as site_id, which lets entries in both be matched.
			String identifier = context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2);

			// A new random ID is made on each setup. It is sent as the Logstash context UID and as
			// Crashlytics ctx_guid, linking the two.
			UUID uuid = UUID.randomUUID();

			LogstashSettings.Builder logstashSettingsBuilder = new LogstashSettings.Builder()
					.setAppName("log_api_chaynsAndroid")
					.setTeamName("apps")
					.setIdentifier(identifier)
					.setDisableInitLog(true)
					.setFileBuffer(true)
					.setOperatingSystemVersion()
					.setMaxOfflineLogDirSize(50 * 1024 * 1024)
					.setFileBufferInCacheDir(context)
					.setMaxOfflineLogCacheSize(5 * 1024 * 1024)
					.setAppVersion("7.214")
					.setContextUid(uuid);

			FirebaseCrashlytics.getInstance().setCustomKey("ctx_guid",uuid.toString());
			FirebaseCrashlytics.getInstance().setCustomKey("site_id",identifier);
			FirebaseCrashlytics.getInstance().setCustomKey("build_type","release");

			logstashSettingsBuilder.setServerUri(ServerURL.rest("https://logging.example"));
			logstashSettingsBuilder.setPassword("YOUR_LOGGING_PASSWORD");

			logstashSettingsBuilder.setMaxBufferTime(5 * 60);

			logstashSettingsBuilder.setMinLogLevel(4);

			// Must be attached before the log calls below, or they would not reach Logstash.
			com.renrivo.javaLogger.Log.attach(new LogstashLog(logstashSettingsBuilder.build()));

            LoggingUtil.INSTANCE.addLoggerToExternalLibraries(com.renrivo.javaLogger.Log.asLogInstance());

			// Example: after two failed attempts this logs a warning with failedSinceLastInit 2
			// and the stored trace; otherwise it logs an info entry with 0.
			if(logInitFailed > 0){
				com.renrivo.javaLogger.Log.w(tag, "Init session logger", new LogData()
						.add("failedSinceLastInit", logInitFailed)
						.add("lastStacktrace", lastExceptionStacktrace));
			} else {
                com.renrivo.javaLogger.Log.i(tag, "Init session logger", new LogData().add("failedSinceLastInit", logInitFailed));
			}

			com.renrivo.javaLogger.Log.flush();

			// Reset only after everything above succeeded; any exception skips it and increments
			// the counter instead.
			Preferences.setPreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_FAILED, 0);
			Preferences.removePreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_LAST_EXCEPTION_STACKTRACE);
		}
		catch(Exception e){
			e.printStackTrace();
			Preferences.setPreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_FAILED, logInitFailed + 1);
			Preferences.setPreference(SlitteApp.Companion.getAppContext(),PREF_INIT_LOGGER_LAST_EXCEPTION_STACKTRACE, ExceptionUtils.getStackTrace(e));
            android.util.Log.e(TAG,"init logger failed",e);
		}
	}

	/**
	 * Clears this instance.
	 */
	public void clearInstance(){
		// The next getINSTANCE builds again and repeats setup if privacy is granted; a logger
		// attached earlier is not detached here.
		INSTANCE = null;
	}
}
