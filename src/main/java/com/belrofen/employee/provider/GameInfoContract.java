package com.belrofen.employee.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the gameInfo table: the provider URI, MIME types and column names that the provider
 * and its callers share. GameInfo also inherits _ID and _COUNT from BaseColumns. GameTypeContract
 * builds its URI from Constants.BASE_CONTENT_URI, not from the BASE_CONTENT_URI declared here.
 */
public class GameInfoContract {

	// Base content URI of the provider
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.belrofen.employee.bragtrack");
	// Path component for the game info table's data
	private static final String PATH_GAME_INFO = "gameInfo";

	/*
	 * Database table defined by this contract
	 */
	public static class GameInfo implements BaseColumns {
		/*
		 * URI definitions
		 */
		/**
		 * The table provider URI
		 */
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_GAME_INFO).build();
		/** The name of the game info table. */
		public static final String TABLE_NAME = "gameInfo";
		/**
		 * The MIME type for a content URI that points to multiple rows.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.automaticsyncadapter.gameInfoList";
		/**
		 * The MIME type for a content URI that points to a single row.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.automaticsyncadapter.gameInfo";

		/*
		 * Column definitions
		 */
		public static final String COLUMN_GAME_TYPE_ID = "game_type_id";
		/**
		 * The string values are the SQL column names, so changing one changes the schema and every
		 * query that uses it, not just the Java name.
		 */
		public static final String COLUMN_NAME_MATCH_ID = "match_id";
		public static final String COLUMN_TEAM_ONE_ID = "team_one_id";
		public static final String COLUMN_TEAM_TWO_ID = "team_two_id";
		public static final String COLUMN_TEAM_ONE_SHORT_NAME = "team_one_short_name";
		public static final String COLUMN_TEAM_TWO_SHORT_NAME = "team_two_short_name";
		public static final String COLUMN_NAME_TEAM_ONE = "team_one_name";
		public static final String COLUMN_NAME_TEAM_TWO = "team_two_name";
		public static final String COLUMN_TEAM_ONE_IMAGE_URL = "team_one_image_url";
		public static final String COLUMN_TEAM_TWO_IMAGE_URL = "team_two_image_url";
		/**
		 * The stored column is named "title", not tournament_title, so raw SQL must use this
		 * constant's value.
		 */
		public static final String COLUMN_TOURNAMENT_TITLE = "title";
		public static final String COLUMN_MATCH_LOCATION = "match_location";
		public static final String COLUMN_MATCH_DATE = "match_date";
		public static final String COLUMN_MATCH_DAY = "match_day";
		public static final String COLUMN_IS_UPCOMING_MATCH = "is_upcoming_match";
		public static final String COLUMN_IS_BID_DONE = "is_bid_done";
		public static final String COLUMN_TOURNAMENT_ICON = "tournament_icon";
		public static final String COLUMN_MATCH_START_TIME = "match_start_time";
		public static final String COLUMN_EXPIRE_TIME_STAMP = "expire_time_stamp";

		
	}

	/**
	 * Hide the constructor.
	 */
	private GameInfoContract() {
	}
}
