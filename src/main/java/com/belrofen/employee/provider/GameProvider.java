/*
 * Serves the gameInfo and gameType SQLite tables through a ContentProvider. Each call first maps
 * the uri to a match code with sUriMatcher; table() then picks the table, and where() with
 * whereArgs() add an _id restriction for item uris before the call goes to GameDatabase. Inserts,
 * updates and deletes notify the resolver on the uri they were given, and query cursors watch that
 * uri, so open cursors learn of changes. Unmatched uris end in UnsupportedOperationException.
 */
package com.belrofen.employee.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.provider.GameInfoContract.GameInfo;
import com.belrofen.employee.provider.GameTypeContract.GameType;

/**
 * Provider for the gameInfo and gameType tables (authority Constants.CONTENT_AUTHORITY). Paths:
 * gameInfo, gameInfo/<_id>, gameType, gameType/<_id>. applyBatch uses ContentProvider's default.
 */
public class GameProvider extends ContentProvider {

	private static final String DATABASE_NAME = "game_provider.db";
	/**
	 * Raising this makes onUpgrade drop and rebuild both tables, so every stored row is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final int GAME_INFO = 1;
	private static final int GAME_INFO_ID = 2;
	private static final int GAME_TYPE = 3;
	/**
	 * Match codes only need to differ from each other and from UriMatcher.NO_MATCH (-1), which
	 * table() and getType() reject.
	 */
	private static final int GAME_TYPE_ID = 4;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(Constants.CONTENT_AUTHORITY, GameInfo.TABLE_NAME, GAME_INFO);
		sUriMatcher.addURI(Constants.CONTENT_AUTHORITY, GameInfo.TABLE_NAME + "/#", GAME_INFO_ID);
		sUriMatcher.addURI(Constants.CONTENT_AUTHORITY, GameType.TABLE_NAME, GAME_TYPE);
		sUriMatcher.addURI(Constants.CONTENT_AUTHORITY, GameType.TABLE_NAME + "/#", GAME_TYPE_ID);
	}

	private GameDatabase mDatabaseHelper;

	@Override
	public boolean onCreate() {
		// The helper opens or creates the database file lazily, on the first getReadableDatabase
		// or getWritableDatabase call.
		mDatabaseHelper = new GameDatabase(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case GAME_INFO:
			return GameInfo.CONTENT_TYPE;
		case GAME_INFO_ID:
			return GameInfo.CONTENT_ITEM_TYPE;
		case GAME_TYPE:
			return GameType.CONTENT_TYPE;
		case GAME_TYPE_ID:
			return GameType.CONTENT_ITEM_TYPE;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = sUriMatcher.match(uri);
		Cursor c = mDatabaseHelper.getReadableDatabase().query(table(match), projection,
				where(match, selection), whereArgs(uri, match, selectionArgs), null, null, sortOrder);
		// Lets the cursor's observers hear the notifyChange calls that insert, update and delete
		// make on this uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sUriMatcher.match(uri);
		// Inserting at an item uri such as gameType/3 is refused, because the new row's _id comes
		// from the database.
		if (match != GAME_INFO && match != GAME_TYPE) {
			throw new UnsupportedOperationException("Insert not supported on uri: " + uri);
		}
		// insertOrThrow throws SQLException instead of returning -1; a new row id of 7 on gameType
		// yields gameType/7.
		long id = mDatabaseHelper.getWritableDatabase().insertOrThrow(table(match), null, values);
		getContext().getContentResolver().notifyChange(uri, null, false);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sUriMatcher.match(uri);
		int count = mDatabaseHelper.getWritableDatabase().update(table(match), values,
				where(match, selection), whereArgs(uri, match, selectionArgs));
		// Notifies even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = sUriMatcher.match(uri);
		// With a table uri and a null selection, SQLite removes every row of the table.
		int count = mDatabaseHelper.getWritableDatabase().delete(table(match),
				where(match, selection), whereArgs(uri, match, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null, false);
		return count;
	}

	/**
	 * List and item codes share a table; only where() and whereArgs() tell them apart.
	 */
	private static String table(int match) {
		switch (match) {
		case GAME_INFO:
		case GAME_INFO_ID:
			return GameInfo.TABLE_NAME;
		case GAME_TYPE:
		case GAME_TYPE_ID:
			return GameType.TABLE_NAME;
		default:
			throw new UnsupportedOperationException("Unknown uri match: " + match);
		}
	}

	/** A uri ending in /<_id> narrows the selection to that row. */
	private static String where(int match, String selection) {
		if (match != GAME_INFO_ID && match != GAME_TYPE_ID) {
			return selection;
		}
		// Example: gameType/12 with selection "title = ?" gives "_id = ? AND (title = ?)"; the
		// brackets keep an OR in the selection from widening the match past the _id.
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
		if (match != GAME_INFO_ID && match != GAME_TYPE_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The id goes first because its placeholder comes before the caller's in the text where()
		// builds; the caller's args follow, so ["x"] becomes ["12", "x"].
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	/** The provider's database: one table per contract, every column stored as text. */
	static class GameDatabase extends SQLiteOpenHelper {

		/**
		 * AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row, so the item uri of a
		 * removed row never points at a new one.
		 */
		private static final String SQL_CREATE_GAME_INFO = "CREATE TABLE " + GameInfo.TABLE_NAME + " ("
				+ GameInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ GameInfo.COLUMN_NAME_MATCH_ID + " TEXT, "
				+ GameInfo.COLUMN_TOURNAMENT_TITLE + " TEXT, "
				+ GameInfo.COLUMN_NAME_TEAM_ONE + " TEXT, "
				+ GameInfo.COLUMN_NAME_TEAM_TWO + " TEXT, "
				+ GameInfo.COLUMN_TEAM_ONE_SHORT_NAME + " TEXT, "
				+ GameInfo.COLUMN_TEAM_TWO_SHORT_NAME + " TEXT, "
				+ GameInfo.COLUMN_TEAM_ONE_ID + " TEXT, "
				+ GameInfo.COLUMN_TEAM_TWO_ID + " TEXT, "
				+ GameInfo.COLUMN_TEAM_ONE_IMAGE_URL + " TEXT, "
				+ GameInfo.COLUMN_TEAM_TWO_IMAGE_URL + " TEXT, "
				+ GameInfo.COLUMN_MATCH_DATE + " TEXT, "
				+ GameInfo.COLUMN_GAME_TYPE_ID + " TEXT, "
				+ GameInfo.COLUMN_TOURNAMENT_ICON + " TEXT, "
				+ GameInfo.COLUMN_IS_UPCOMING_MATCH + " TEXT, "
				+ GameInfo.COLUMN_IS_BID_DONE + " TEXT, "
				+ GameInfo.COLUMN_MATCH_DAY + " TEXT, "
				+ GameInfo.COLUMN_MATCH_START_TIME + " TEXT, "
				+ GameInfo.COLUMN_MATCH_LOCATION + " TEXT, "
				+ GameInfo.COLUMN_EXPIRE_TIME_STAMP + " TEXT)";

		private static final String SQL_CREATE_GAME_TYPE = "CREATE TABLE " + GameType.TABLE_NAME + " ("
				+ GameType._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ GameType.COLUMN_NAME_GAME_TITLE + " TEXT, "
				+ GameType.COLUMN_NAME_GAME_TYPE_ID + " TEXT, "
				+ GameType.COLUMN_NAME_GAME_SMALL_ICON + " TEXT, "
				+ GameType.COLUMN_NAME_GAME_LARGE_ICON + " TEXT)";

		GameDatabase(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when the database file is first created, and builds both tables.
			db.execSQL(SQL_CREATE_GAME_INFO);
			db.execSQL(SQL_CREATE_GAME_TYPE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + GameInfo.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + GameType.TABLE_NAME);
			onCreate(db);
		}
	}
}
