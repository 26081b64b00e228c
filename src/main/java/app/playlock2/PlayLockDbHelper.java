/*
 * Stores app lock flags, per-app daily usage seconds and integer settings in one SQLite database
 * reached through a lazily created singleton. Lock rows are written from AppLockStatus objects and
 * read back by column position; usage rows are merged by recordUsage through private find, insert,
 * update and delete helpers; settings are upserted on a background AsyncTask and read
 * synchronously. saveSettingAsync requires getInstance2 to have been called first.
 */
package app.playlock2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.Calendar;
import java.util.HashMap;

public class PlayLockDbHelper extends SQLiteOpenHelper {
	
	private static PlayLockDbHelper instance = null;
	
	/**
	 * Constructor
	 */
	private PlayLockDbHelper(Context context) {
		// Version 2 makes SQLiteOpenHelper run onUpgrade for databases created at version 1.
		super(context, "br_playlock", null, 2);
	}

	/**
	 * Creating Tables
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
			// Column order matters: the load methods read package_name, is_locked and
			// is_delayed_locked by positions 1, 2 and 3.
			String CREATE_APPS_TABLE = "CREATE TABLE apps("
					+ "id INTEGER PRIMARY KEY,"
					+ "package_name TEXT," 
					+ "is_locked INT," 
					+ "is_delayed_locked INT)";
			db.execSQL(CREATE_APPS_TABLE);

			// kliuch is the primary key, which lets the REPLACE conflict rule in SettingSaveTask
			// overwrite an existing setting.
			String CREATE_NASTROIKI_TABLE = "CREATE TABLE nastroiki("
					+ "kliuch TEXT PRIMARY KEY," 
					+ "stoinost INT)";
			db.execSQL(CREATE_NASTROIKI_TABLE);
			String CREATE_APPSTATS_TABLE = "CREATE TABLE appstats("
					+ "id INTEGER PRIMARY KEY,"
					+ "package_name TEXT," 
					+ "seconds_used INT," 
					+ "last_updated INT)";
			db.execSQL(CREATE_APPSTATS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database below version 2 gets the appstats table with the same schema onCreate builds.
		if (oldVersion < 2) {
			String CREATE_APPSTATS_TABLE = "CREATE TABLE appstats("
					+ "id INTEGER PRIMARY KEY,"
					+ "package_name TEXT," 
					+ "seconds_used INT," 
					+ "last_updated INT)";
			db.execSQL(CREATE_APPSTATS_TABLE);
		}
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Singelton
	public static synchronized PlayLockDbHelper getInstance2(Context context) {
		// Keeps the application context rather than the caller's, and synchronized ensures only
		// one helper is created across threads.
		if (instance == null) {
			instance = new PlayLockDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	// Inserting app name with lock/delayedlock states to the base
	public void insertApp(AppLockStatus app) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("package_name", app.getPackageName());
		values.put("is_locked", app.getLockedFlag());
		values.put("is_delayed_locked", app.getDelayedLockedFlag());

		// No existing row is checked, so inserting the same package twice leaves two rows.
		db.insert("apps", null, values);
	}

	// Deleting app from base
	public void deleteApp(String packageName) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("apps", "package_name = ?", new String[] { packageName });
	}

	// Updating locked/delayedlock states of one app
	public int updateApp(AppLockStatus app) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Flags are stored as the strings "1" or "0"; the return value is the number of rows
		// changed, 0 when the package has no row.
		values.put("is_locked", String.valueOf(app.getLockedFlag()));
		values.put("is_delayed_locked",
				String.valueOf(app.getDelayedLockedFlag()));

		return db.update("apps", values, "package_name = ?",
				new String[] { String.valueOf(app.getPackageName()) });
	}

	// Deleting single app's stats
	private void deleteAppStats(String packageName) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("appstats", "package_name = ?", new String[] { packageName });
	}

	// Updating single app stats
	private int updateAppStats(String packageName, int secondsUsed) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("seconds_used", secondsUsed);
		// Only the day of month is recorded; recordUsage compares it with today to decide whether
		// to restart the total.
		values.put("last_updated", Calendar.getInstance()
				.get(Calendar.DAY_OF_MONTH));

		return db.update("appstats", values, "package_name = ?",
				new String[] { packageName });
	}

	// Save setting (kvpair)
	public void saveSettingAsync(String key, int value) {
		// Relies on the static instance rather than this, so it throws until getInstance2 has
		// created it.
		if (instance == null)
			throw new IllegalStateException(
					"Singelton of PlayLockDbHandler broken! First call getInstance(..) method!");
		SettingSaveTask task = new SettingSaveTask(instance);
		// The int travels as a string because the task takes String parameters, and it is parsed
		// back before storing.
		task.execute(key, String.valueOf(value));
	}

	// Inserting app's usage stats to the base
	private void insertAppStats(String packageName, int secondsUsed) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		values.put("seconds_used", secondsUsed);
		values.put("last_updated", Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH));

		db.insert("appstats", null, values);
	}

	public HashMap<String, AppLockStatus> loadAllApps() {
		HashMap<String, AppLockStatus> result = new HashMap<>();
		String selectQuery = "SELECT  * FROM apps";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// A package stored in several rows maps to whichever of its rows the cursor returns last.
		if (cursor.moveToFirst()) {
			do {
				result.put(
						cursor.getString(1),
						new AppLockStatus(cursor.getString(1), (cursor
								.getInt(2) > 0), (cursor.getInt(3) > 0)));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	// Package name to locked state
	public HashMap loadLockedStates() {
		HashMap result = new HashMap();

		String selectQuery = "SELECT  * FROM apps";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {				
				// The value is a Boolean, true when is_locked is positive.
				result.put(cursor.getString(1), (cursor.getInt(2) > 0));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	// Finding single app entry in applocked'list
	public AppLockStatus findApp(String packageName) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query("apps", new String[] { "id", "package_name",
				"is_locked", "is_delayed_locked" }, "package_name=?",
				new String[] { String.valueOf(packageName) }, null, null, null, null);
		AppLockStatus app = null;
		// Returns null when no row matches; with several matching rows only the first is used.
		if (cursor != null && cursor.moveToFirst()) {
			app = new AppLockStatus(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
		}
		if (cursor != null) {
			cursor.close();
		}
		return app;
	}

	// Finding single app entry in appstats
	private AppStats findAppStats(String packageName) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("appstats", new String[] { "id",
				"package_name", "seconds_used", "last_updated" },
				"package_name=?", new String[] { String.valueOf(packageName) }, null,
				null, null, null);
		AppStats appStats = null;
		if (cursor != null && cursor.moveToFirst()) {
			appStats = new AppStats(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getInt(2),
					cursor.getInt(3));
		} 
		if (cursor != null) {
			cursor.close();
		}
		return appStats;
	}

	public int getSettingInt(String key) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("nastroiki",
				new String[] { "kliuch", "stoinost" }, "kliuch=?",
				new String[] { String.valueOf(key) }, null, null, null, null);
		// A key never saved yields -1, so callers cannot tell it apart from a stored -1.
		int stoinost = -1;
		if (cursor != null && cursor.moveToFirst()) {
			stoinost = Integer.parseInt(cursor.getString(1));
		}
		if (cursor != null) {
			cursor.close();
		}
		return stoinost;
	}

	// Inserting/updating app's usage stats to the base
	public long recordUsage(String packageName, long totalTimeInForeground, boolean write) {
		// Milliseconds are truncated to whole seconds. When write is false, the total is computed
		// but nothing is written.
		int ttfSeconds = (int) (totalTimeInForeground / 1000);
		AppStats appStats = findAppStats(packageName);
		if (appStats == null) {
			if (write)
				insertAppStats(packageName, ttfSeconds);
			return totalTimeInForeground;
		} else {
			int updatedDay = appStats.getLastUpdated();
			if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) != updatedDay) {
				if (write) {
					// Replacing the row restarts the count from today's value instead of adding to
					// an earlier day's.
					deleteAppStats(packageName);
					insertAppStats(packageName, ttfSeconds);
				}
				return totalTimeInForeground;
			} else {
				ttfSeconds += appStats.getSecondsUsed();
				if (write)
					updateAppStats(packageName, ttfSeconds);
				return ttfSeconds * 1000;
			}
		}
	}

	/**
	 * Writes one setting off the calling thread; params are the key, then the value as a decimal
	 * string.
	 */
	private static class SettingSaveTask extends
			AsyncTask<String, Void, SQLiteDatabase> {
		private SQLiteOpenHelper dbHelper;

		SettingSaveTask(SQLiteOpenHelper dbHelper) {
			this.dbHelper = dbHelper;
		}
		
		protected SQLiteDatabase saveInBackground(String... params) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("kliuch", params[0]);
			values.put("stoinost", Integer.valueOf(params[1]));

			// REPLACE on the kliuch primary key turns the insert into an upsert.
			db.insertWithOnConflict("nastroiki", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			return db;
		}

		protected void callSuperPostExecute(SQLiteDatabase result) {
			super.onPostExecute(result);
		}
		
		@Override
		protected SQLiteDatabase doInBackground(String... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(SQLiteDatabase result) {
			callSuperPostExecute(result);
		}
		
	}

}
