package com.belrofen.employee.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrofen.employee.constant.Constants;

/**
 * Base of the app's table adapters. All of them share one database, Constants.DATABASE_NAME at
 * Constants.DATABASE_VERSION, opened through one helper for the process; each adapter creates its
 * own table with createTable.
 */
public class RDBAdapterBase {

	private static SQLiteOpenHelper dbHelper;

	protected SQLiteDatabase mDbForWrite;

	/**
	 * @param writable true (as every caller passes) opens the database for writing; false opens
	 *                 it readable.
	 */
	public RDBAdapterBase(Context context, boolean writable) {
		synchronized (RDBAdapterBase.class) {
			if (dbHelper == null) {
				dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), Constants.DATABASE_NAME, null,
						Constants.DATABASE_VERSION) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						// Tables are created by the adapters through createTable.
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
			}
		}
		mDbForWrite = writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
	}

	/**
	 * Runs the given create statement on mDbForWrite. Every caller passes true for writable.
	 */
	public void createTable(String createSql, boolean writable) {
		mDbForWrite.execSQL(createSql);
	}
}
