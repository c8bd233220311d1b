/*
 * Opens calla.db at schema version 1 with a settings table of name and value text pairs. onUpgrade
 * ignores both version numbers, dropping and recreating the table and losing all rows.
 * CallaContentProvider calls it directly when it rebuilds the table.
 */
package com.syririx.nine.shouxie.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class SettingsDatabase extends SQLiteOpenHelper {

	public SettingsDatabase(Context context) {
		super(context, "calla.db", null, 1);
	}

	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT)");
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS settings");
		db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT)");
	}
}
