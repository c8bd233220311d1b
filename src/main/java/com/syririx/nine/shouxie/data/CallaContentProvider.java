/*
 * Serves one SQLite table, settings, from SettingsDatabase through the ContentProvider interface;
 * every operation ignores the Uri. onCreate opens the helper that the other methods use. It
 * rebuilds and reseeds the table with NULL values when the row for the last settings key is
 * missing. Query, update and delete pass their selection arguments straight to SQLite.
 */
package com.syririx.nine.shouxie.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallaContentProvider extends ContentProvider {

	private SettingsDatabase dbHelper;

	public int delete(Uri uri, String where, String[] whereArgs) {
		return dbHelper.getWritableDatabase().delete("settings", where,
				whereArgs);
	}

	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The row id from insert is thrown away, so callers always get null back.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		dbHelper.getWritableDatabase().insert("settings", null, values);
		return null;
	}

	public boolean onCreate() {
		dbHelper = new SettingsDatabase(getContext());

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The table counts as current only if it holds a row named after the last entry of
		// CallaData.settingKeys; otherwise it is dropped, recreated and reseeded.
		Cursor cursor = db.query("settings",
				new String[] { "name" },
				"name='" + CallaData.settingKeys[CallaData.settingKeys.length - 1] + "'", null,
				null, null, null);

		// A null cursor is handled like an empty result and falls through to the rebuild.
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				if (cursor.getString(0).equalsIgnoreCase(
						CallaData.settingKeys[CallaData.settingKeys.length - 1])) {
					cursor.close();
					return true;
				}
			}

			cursor.close();
		}

		// old database used, must update
		dbHelper.onUpgrade(db, 0, 0);

		// restore default values for the settings
		try {
			// If any insert throws, the remaining keys get no row and onCreate still returns true.
			for (int i = 0; i < CallaData.settingKeys.length; i++) {
				dbHelper.getWritableDatabase().execSQL(
						"INSERT INTO settings (name, value) VALUES('"
								+ CallaData.settingKeys[i] + "', NULL);");
			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/**
	 * Grouping and having are always null; projection, selection and sort go to SQLite unchanged.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		return dbHelper.getReadableDatabase().query("settings", projection,
				selection, selectionArgs, null, null, sort);
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		return dbHelper.getWritableDatabase().update("settings", values, where,
				whereArgs);
	}

}
