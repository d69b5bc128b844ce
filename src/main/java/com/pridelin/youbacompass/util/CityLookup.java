package com.pridelin.youbacompass.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Looks up nearby cities in an opened SQLite database.
 */
public final class CityLookup {
	Context context;
	final String provinceKey = "province";

	public CityLookup(Context context) {
		this.context = context;
	}

	private static String readString(Cursor cursor, String key) {
		return cursor.getString(cursor.getColumnIndex(key));
	}

	// Returns the cities within half a degree of the given position; the database is closed afterwards.
	public static ArrayList findCitiesNear(double latitude, double longitude, SQLiteDatabase database) {
		Cursor cursor = null;
		ArrayList list = null;
		try {
			// The box is open at every edge. For example, latitude 30.0 keeps rows strictly
			// between 29.5 and 30.5.
			cursor = database.query("city_table", null, "latitude>'" + (latitude - 0.5D) + "' AND latitude<'" + (latitude + 0.5D) + "' AND longitude>'" + (longitude - 0.5D) + "' AND longitude<'" + (longitude + 0.5D) + "'", null, null, null, null);
			// No match returns null rather than an empty list; the database is still closed.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			} else {
				list = new ArrayList();

				CityRecord record;
				for (; cursor.moveToNext(); list.add(record)) {
					record = new CityRecord();
					record.province = readString(cursor, "province");
					record.city = readString(cursor, "city");
					record.district = readString(cursor, "district");
					record.longitude = Double.valueOf(readString(cursor, "longitude")).doubleValue();
					record.latitude = Double.valueOf(readString(cursor, "latitude")).doubleValue();
				}
			}
		} catch (Exception e) {
			// A failing row returns the rows read so far, and the finally block still closes
			// cursor and database.
			return list;
		} finally {
			closeResources(cursor, database);
		}
		return list;
	}

	private static void closeResources(Cursor cursor, SQLiteDatabase database) {
		if (cursor != null) {
			cursor.close();
		}
		if (database != null) {
			database.close();
		}
	}
}
