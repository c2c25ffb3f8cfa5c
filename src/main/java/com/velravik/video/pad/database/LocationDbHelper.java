/*
 * Opens the SQLite database that holds a locations table, which pairs an IP address text with a
 * location text. It hands out one shared helper instance to its callers.
 */
package com.velravik.video.pad.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDbHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "com.velravik.video.location.db";
	private static final int DB_VERSION = 1;
	private final String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS locations("
												+ "_id INTEGER PRIMARY KEY,"
												+ "ip_address TEXT,"
												+ "location TEXT"
												+ ");";
	private static LocationDbHelper sInstance;

	/**
	 * Creation is guarded by the method lock and by the class lock, so concurrent callers all get
	 * the same instance. The Context passed by the first caller is kept in the static field.
	 */
	public synchronized static LocationDbHelper getHelper(Context context) {
		if (null == sInstance) {
			synchronized (LocationDbHelper.class) {
				if (null == sInstance) {
					sInstance = new LocationDbHelper(context);
				}
			}
		}

		return sInstance;
	}

	public LocationDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this only when the database file is first created. IF NOT EXISTS makes
	 * the statement a no-op if the table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LOCATION_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
