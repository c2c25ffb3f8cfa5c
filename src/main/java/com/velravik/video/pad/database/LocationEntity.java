/*
 * Reads and writes rows of the locations table through the shared LocationDbHelper, pairing an IP
 * address string with a stored location string.
 */
package com.velravik.video.pad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class LocationEntity {
	public final static String TABLE_NAME = "locations";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_IP_ADDRESS = "ip_address";
	public static final String FIELD_LOCATION = "location";
	
	public long mId;
	public String mIpAddr;
	public String mLocation;
	
	private static final String[] PROJECTION = new String[] {
	    		FIELD_ID,
	    		FIELD_IP_ADDRESS,
	    		FIELD_LOCATION
            };
	 
	/**
	 * Returns the location from the newest row for the given IP. Sorting by _id descending makes
	 * the most recently inserted match come first. Returns null for a null or empty ip, or when no
	 * row matches.
	 */
	public synchronized static String findLocationByIp(Context context, String ip) {
		String location = null;
		if (!TextUtils.isEmpty(ip)) {
			SQLiteDatabase db = LocationDbHelper.getHelper(context)
					.getWritableDatabase();
			String selection = FIELD_IP_ADDRESS + "=?";
			String[] selectionArgs = new String[] { ip };
			String sortOrder = FIELD_ID + " DESC";
			
			Cursor cursor = db.query(TABLE_NAME, PROJECTION, selection, selectionArgs, null, null, sortOrder);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				location = cursor.getString(cursor.getColumnIndex(FIELD_LOCATION));
			}
			// The cursor is closed whether or not it held rows.
			if (cursor != null) {
				cursor.close();
			}
		}
		return location;
	}
	
	/**
	 * Inserts a new row on every call and does not look for an existing one, so repeated saves for
	 * one IP add rows and findLocationByIp reads the latest. Returns the new row id, or -1 if the
	 * insert fails.
	 */
	public synchronized static long saveLocationEntity(Context context, String ip, String location) {
		SQLiteDatabase db = LocationDbHelper.getHelper(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_IP_ADDRESS, ip);
		values.put(FIELD_LOCATION, location);
		
		return db.insert(TABLE_NAME, null, values);
	}
}
