/*
 * Keeps one process-wide SQLite helper for the database file, built lazily from the application
 * context on first request. On a fresh database, creation only logs and sets up no tables here. On
 * a version change it logs the old and new versions and resets the saved preference entry.
 */
package com.Renrivo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

public class SQLDatabaseNew extends SQLiteOpenHelper {

	public static final String TAG = SQLDatabaseNew.class.getName();

    public static final String DATABASE_NAME = "Slitte.db";

    /**
     * Raising this number makes the framework call onUpgrade the next time an existing database
     * file is opened.
     */
    public static final int DATABASE_VERSION = 52;

    private static SQLDatabaseNew INSTANCE = null;

    private SQLDatabaseNew(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper, and every later call
     * returns that same object.
     */
    public static synchronized SQLDatabaseNew getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new SQLDatabaseNew(SlitteApp.Companion.getAppContext());
        }

        return INSTANCE;
    }

    public synchronized void clearInstance() {
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        INSTANCE = null;
    }

    @Override
	public void onCreate(SQLiteDatabase database) {
        Log.v(TAG,"onCreate");
    }

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v(TAG,"onUpgrade", new LogData().add("oldVersion",oldVersion).add("newVersion",newVersion));
        Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_SAVED_TAPPS", null);
    }

}
