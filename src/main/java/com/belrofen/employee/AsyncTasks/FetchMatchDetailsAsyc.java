/*
 * Loads stored matches of one game type from the content provider on a background thread, reading
 * either the upcoming rows or the other rows depending on the weekly flag. Rows whose
 * expire_time_stamp is earlier than the current time are queued for deletion instead of being
 * returned. The queued deletions run as one batch after the cursor is closed. The remaining rows
 * are handed to the MatchDetailsInterface listener together with the weekly flag.
 */
package com.belrofen.employee.AsyncTasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.belrofen.employee.MatchDetailsInterface;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.provider.GameInfoContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class FetchMatchDetailsAsyc extends
		AsyncTask<Void, Void, ArrayList<GameInfo>> {

	/**
	 * Chooses the is_upcoming_match value queried (true means "1"), and is passed back to the
	 * listener so it can tell which list arrived.
	 */
	private final boolean isWeekly;
	private final MatchDetailsInterface listener;
	private final Context context;
	/**
	 * Bound to the game_type_id placeholder, so only rows of this game type are read or expired.
	 */
	private String gameType;

	/**
	 * Collects delete operations while the cursor is read; they are applied only once the loop has
	 * finished and the cursor is closed.
	 */
	private final ArrayList<ContentProviderOperation> batch;

	/**
	 * _id must stay first, since expired rows read their id with getInt(0).
	 */
	private static final String[] PROJECTION = new String[] {
			"_id", "match_id",
			"title", "team_one_name",
			"team_two_name", "team_one_short_name",
			"team_two_short_name", "team_one_id",
			"team_two_id", "team_one_image_url",
			"team_two_image_url", "match_date", "game_type_id",
			"tournament_icon", "is_upcoming_match",
			"is_bid_done", "match_day", "match_start_time",
			"match_location", "expire_time_stamp" };

	public FetchMatchDetailsAsyc(MatchDetailsInterface listener,
			Context context, String gameType, boolean isWeekly) {
		this.isWeekly = isWeekly;
		this.gameType = gameType;
		this.listener = listener;
		this.context = context;
		batch = new ArrayList<ContentProviderOperation>();
	}

	@Override
	protected ArrayList<GameInfo> doInBackground(Void... params) {
		ArrayList<GameInfo> FilteredGameList = new ArrayList<GameInfo>();
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = GameInfoContract.GameInfo.CONTENT_URI;

		Cursor cursor = null;
		if (!isWeekly) {
			cursor = contentResolver.query(uri, PROJECTION,
					"game_type_id = ?  AND is_upcoming_match = ? ",
					new String[] { gameType, "0" }, null);
			 DatabaseUtils.dumpCursor(cursor);	
		} else {
			cursor = contentResolver.query(uri, PROJECTION,
					"game_type_id = ?  AND is_upcoming_match = ? ",
					new String[] { gameType, "1" }, null);
			 DatabaseUtils.dumpCursor(cursor);	
		}

		// An empty result skips the loop, so the listener receives an empty list and an empty
		// batch is applied.
		if (cursor.moveToFirst()) {
			do {
				
				
				
				// The stored value must be a numeric string, and it is compared with epoch
				// milliseconds below, so it has to be in that unit.
				Long expireTimeStamp = Long.parseLong(cursor.getString(cursor
						.getColumnIndex("expire_time_stamp")));

				final SimpleDateFormat df = new SimpleDateFormat();
				df.setTimeZone(TimeZone.getTimeZone("gmt"));
				// format() sets the formatter's calendar to the current time
				df.format(new Date());
				// getTimeInMillis gives epoch milliseconds, which do not depend on the GMT zone
				// set on the formatter.
				long currentTime = df.getCalendar().getTimeInMillis();

				 // For example, an expiry of 1000 with a current time of 1001 deletes the row,
				 // while equal values keep it.
				 if (currentTime > expireTimeStamp) {
					 System.out.println("Time Expired");
					 int id = cursor.getInt(0);
				        Uri deleteUri = GameInfoContract.GameInfo.CONTENT_URI.buildUpon()
				                .appendPath(Integer.toString(id)).build();
				        
				        batch.add(ContentProviderOperation.newDelete(deleteUri).build());
					 
					 
				 }else {
					 
						// Flag columns become true only for the exact string "1"; any other value,
						// such as "0", gives false.
						GameInfo gameInfo = new GameInfo(cursor.getString(cursor
								.getColumnIndex("match_id")),
								cursor.getString(cursor
										.getColumnIndex("team_one_id")),
								cursor.getString(cursor
										.getColumnIndex("team_two_id")),
								cursor.getString(cursor
										.getColumnIndex("team_one_name")),
								cursor.getString(cursor
										.getColumnIndex("team_two_name")),
								cursor.getString(cursor
										.getColumnIndex("team_one_image_url")),
								cursor.getString(cursor
										.getColumnIndex("team_two_image_url")),
								cursor.getString(cursor
										.getColumnIndex("title")),
								cursor.getString(cursor
										.getColumnIndex("match_location")),
								cursor.getString(cursor
										.getColumnIndex("match_date")), cursor
										.getString(
												cursor.getColumnIndex("is_bid_done"))
										.equals("1") ? true : false, cursor
										.getString(
												cursor.getColumnIndex("is_upcoming_match"))
										.equals("1") ? true : false, cursor
										.getString(
												cursor.getColumnIndex("game_type_id")),
								cursor.getString(cursor
										.getColumnIndex("tournament_icon")),
								cursor.getString(cursor
										.getColumnIndex("match_start_time")), "",
								cursor.getString(cursor
										.getColumnIndex("match_day")),
								cursor.getString(cursor
										.getColumnIndex("team_one_short_name")),
								cursor.getString(cursor
										.getColumnIndex("team_two_short_name")),
								cursor.getString(cursor	.getColumnIndex("expire_time_stamp")));

						FilteredGameList.add(gameInfo);
						
						
				}
					

			} while (cursor.moveToNext());
		}
		cursor.close();
		// Batch failures are only printed, so the list is still returned even when expired rows
		// stay stored.
		try {
			context.getContentResolver().applyBatch(
					"com.belrofen.employee.bragtrack", batch);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
		return FilteredGameList;
	}

	/**
	 * Runs on the main thread after doInBackground and reports the unexpired list with the flag it
	 * was queried with.
	 */
	@Override
	protected void onPostExecute(ArrayList<GameInfo> result) {
		super.onPostExecute(result);
		listener.matchDetailsTaskFinished(result, isWeekly);
	}

}
