package com.belrofen.employee.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.belrofen.employee.constant.Constants;

/**
 * Contract for the gameType table. CONTENT_URI is built on Constants.BASE_CONTENT_URI, so it
 * follows whatever authority that constant holds.
 */
public class GameTypeContract {
	// Path component for the game type table's data
	private static final String PATH_GAME_TYPE = "gameType";
	
	/*
	 * Database table defined by this contract
	 */
	public static class GameType implements BaseColumns {
		/*
		 * URI definitions
		 */
		/** The table provider URI */
		public static final Uri CONTENT_URI =
				Constants.BASE_CONTENT_URI.buildUpon().appendPath(PATH_GAME_TYPE).build();
		/** The name of the game type table. */
		public static final String TABLE_NAME = "gameType";
		/** The MIME type for a content URI that points to multiple rows. */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.automaticsyncadapter.gameTypeList";
		/** The MIME type for a content URI that points to a single row. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.automaticsyncadapter.gameType";
		
		/*
		 * Column definitions
		 */
		public static final String COLUMN_NAME_GAME_TITLE = "game_title";
		/**
		 * This column name is also used in gameInfo, where it is GameInfo.COLUMN_GAME_TYPE_ID.
		 */
		public static final String COLUMN_NAME_GAME_TYPE_ID = "game_type_id";
		public static final String COLUMN_NAME_GAME_SMALL_ICON = "game_small_icon";
		public static final String COLUMN_NAME_GAME_LARGE_ICON = "game_large_icon";
	}

	/**
	 * Hide the constructor.
	 */
	private GameTypeContract() {
	}
}
