/*
 * Opens symbol.db at schema version 1 with one dictionary table of auto-numbered words. It can
 * return all rows or delete rows by word text. onUpgrade drops and recreates the table, so every
 * stored word is lost.
 */
package com.syririx.nine.shouxie.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DictionaryDB extends SQLiteOpenHelper {

	public DictionaryDB(Context context) {
		super(context, "symbol.db", null, 1);
	}

	public final Cursor getAllWords() {
		return getReadableDatabase().query(
				"dictionary", null, null,  null, null, null, null
				);
	}

	/**
	 * Deletes every row whose word matches, not just the first.
	 */
	public final void deleteWord(String word) {
		getWritableDatabase().delete(
				"dictionary", "word = ?",new String[] { word }
				);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dictionary (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS dictionary");
		onCreate(db);
	}

}
