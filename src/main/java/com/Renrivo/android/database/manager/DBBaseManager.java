/*
 * Abstract base for table managers that share the single database helper, each keeping its own
 * handle to the writable database. Subclasses must call open() before reading or deleting:
 * getDataset returns null and del returns false while the handle is still null. getDataset
 * assembles a raw SELECT from string fragments, and both getCount variants build on it. Subclasses
 * supply table creation and upgrade steps through the two abstract methods.
 */
package com.Renrivo.android.database.manager;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

public abstract class DBBaseManager {

	private static final String TAG = DBBaseManager.class.getName();

    protected SQLDatabaseNew dbHelper;

	protected SQLiteDatabase database;

	protected DBBaseManager() {
        this.dbHelper = SQLDatabaseNew.getInstance();
	}

	/**
	 * Die Datenbank wird geöffnet. Diese ist erst dann verwendbar.
	 */
	protected void open() {
		try {
			// A failure is only printed, which leaves database at its previous value (null on
			// first use); the other methods check for that.
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Die Datenbank wird geschlossen. Diese ist erst nach dem open Befehl
	 * wieder verwendbar.
	 */
	protected void close() {
		// Closes the shared helper, so the handles of all managers end up closed; getDataset
		// reopens its handle, but del then returns false.
		dbHelper.close();
	}

    protected synchronized Cursor getDataset(String strTabelle, String strOrdnerRowGroup, String strWhereCondition,
											 String strOrder, boolean bAscending, int iOffset, int iLimit) {
        Cursor cRS = null;
        // Reopening is tried only when a handle already exists, so a manager that never called
        // open() gets null back.
        if (database != null) {
            if(!database.isOpen()) {
                open();
            }
            if (database.isOpen()) {
                String whereClause = "";
                String orderClause = "";
                String limitClause = "";

                // The where fragment is appended after a single space, so it must carry its own
                // WHERE keyword; for example table "t", columns "*", condition "WHERE a=1", order
                // "a" descending, offset 20 and limit 10 give "SELECT * FROM t WHERE a=1 ORDER BY
                // a DESC LIMIT 10 offset 20".
                if (strWhereCondition != null) {
                    whereClause = " " + strWhereCondition;
                }
                if (strOrder != null) {
                    orderClause = " ORDER BY " + strOrder + (bAscending ? " ASC" : " DESC");
				}
				// A limit of zero or less drops both LIMIT and the offset, so all matching rows
				// are returned.
				if (iLimit > 0) {
					limitClause = " LIMIT " + iLimit + " offset " + iOffset;
				}

                String strSelectStatement = "SELECT " + strOrdnerRowGroup + " FROM " +
                        strTabelle + whereClause + orderClause + limitClause;

                cRS = database.rawQuery(strSelectStatement, null);
            } else {
                Log.e(TAG,"getDataset - Die Datenbank konnte nicht geoeffnet werden!");
            }
        } else {
            Log.e(TAG,"getDataset - Die Datenbank ist nicht initialisiert!");
        }

        return cRS;
	}

	/**
	 * Die angeforderte Tabelle wird als Cursor zurückgegeben.
	 * @param strTabelle - Die anzufordernde Tabelle
     * @param iLimit - Maximale Anzahl der Datensätze, 0 für alle
     * @return Cursor		Data set, or null if the database is not available
     */

    protected synchronized Cursor getDataset(String strTabelle, String strOrdnerRowGroup, String strWhereCondition,
											 String strOrder, boolean bAscending, int iLimit) {
		return getDataset(strTabelle, strOrdnerRowGroup, strWhereCondition, strOrder, bAscending, 0, iLimit);
	}

    /**
     * Returns number of records in data set.
	 *
	 * @return int					Number of records in data set, or -1 if the database is not available
	 */
    protected synchronized int getCount(String strTabelle, String strSpalten, String strWhereString) {
		// Counts by loading every matching row into a cursor and reading its size, so -1 rather
		// than 0 signals that no usable database was available.
		Cursor c = getDataset(strTabelle, strSpalten, strWhereString, null, false, 0);
        int count = -1;

        if (c != null) {
            count = c.getCount();
            c.close();
        }

		return count;
	}

	protected synchronized int getCount(String strTabelle, String strSpalten, String strWhereString, int iLimit) {
		// With a positive limit the count is capped at that limit; for example 500 matches with
		// limit 100 give 100.
		Cursor c = getDataset(strTabelle, strSpalten, strWhereString, null, false, iLimit);
		int count = -1;

		if (c != null) {
			count = c.getCount();
			c.close();
		}

		return count;
	}

	/**
	 * Löscht die Einträge einer Tabelle, die der Where-Bedingung entsprechen.
	 */
	protected synchronized boolean del(String _strTabelle, String _whereString) {
        Log.v(TAG,"del", new LogData().add("_strTabelle",_strTabelle).add("_whereString",_whereString));
		try {
			if(database != null && database.isOpen()) {
                // delete returns the number of affected rows, so true is also returned when
                // nothing matched; a null where string removes every row.
                if (database.delete(_strTabelle, _whereString, null) != -1)
                    return true;
            }
		} catch (Exception e) {
            Log.e(TAG,"Fehler beim Loeschen eines Datensatzes! ", new LogData().add("ex",e));
		}

		return false;
	}

	protected boolean updateColumn(String strTabelle, String strColumnsAndValues) {
        Log.v(TAG,"updateColumn", new LogData().add("strTabelle",strTabelle).add("strColumnsAndValues",strColumnsAndValues));

        // Unlike del, this opens the database itself; if strColumnsAndValues holds no WHERE part,
        // the UPDATE changes every row.
        open();
		if (database != null && database.isOpen()) {
			try {
				String updateStatement = "UPDATE " + strTabelle + " SET " + strColumnsAndValues;
				database.execSQL(updateStatement);
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else
			return false;
	}

    public abstract void onCreateTable(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion);

}
