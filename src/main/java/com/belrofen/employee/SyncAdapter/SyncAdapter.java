/*
 * Runs the background sync that refreshes the local match table from the server. onPerformSync
 * acts only when the extras ask for match list data. It then downloads two lists, current and
 * weekly, and merges each into the rows with the matching is_upcoming_match value. Each merge keys
 * the server entries by match ID and walks the local rows. It schedules title updates for rows
 * still present and deletions for rows that vanished, then inserts the remaining server entries,
 * all in one batch, and notifies observers of the match table.
 */
package com.belrofen.employee.SyncAdapter;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.belrofen.employee.builder.GameInfoOrGameTypeBuilder;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.provider.GameInfoContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class SyncAdapter extends AbstractThreadedSyncAdapter{
	
	/**
	 * Column positions in PROJECTION_GAME_INFO: _id, match_id and title are its first three
	 * entries, so reordering that array breaks the merge loop.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_ENTRY_ID = 1;
	public static final int COLUMN_TITLE = 2;

	private static final String[] PROJECTION_GAME_INFO = new String[] {
			"_id", "match_id",
			"title", "team_one_name",
			"team_two_name", "team_one_short_name",
			"team_two_short_name", "team_one_id",
			"team_two_id", "team_one_image_url",
			"team_two_image_url", "match_date",
			"tournament_icon", "is_upcoming_match",
			"is_bid_done", "match_day", "match_start_time",
			"match_location", "expire_time_stamp"};
	
	/**
	 * Resolver used to apply the batch and send change notifications; updateMatchListData runs its
	 * query through a separate resolver taken from getContext().
	 */
	private ContentResolver mContentResolver ;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver() ;
		
	}
	public SyncAdapter(Context context, boolean autoInitialize , boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		mContentResolver = context.getContentResolver() ;
		
	}
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,ContentProviderClient provider, SyncResult syncResult) {

		// A request without what_to_sync reads as 0 and only proceeds if that equals
		// SYNC_MATCH_LIST_DATA.
		int whatToSync = extras.getInt("what_to_sync");
		
		if(whatToSync == Constants.SYNC_MATCH_LIST_DATA){
			GameInfoOrGameTypeBuilder gameBuilder = new GameInfoOrGameTypeBuilder(getContext())  ;
			// The current list is merged before the weekly one is fetched, and each merge touches
			// only rows with its own is_upcoming_match value.
			List<GameInfo> list = gameBuilder.GetDataOfMatchesFromServer("https://matches.example/admin/gamerestapinew/index.php/users/matchList", true,false) ;
			
			updateMatchListData(list, syncResult, false) ;	
			
			List<GameInfo> listWeekData = gameBuilder.GetDataOfMatchesFromServer("https://matches.example/admin/gamerestapinew/index.php/users/matchListweekly", true,true) ;
			updateMatchListData(listWeekData, syncResult, true) ;	
		
			
			
		}
	}
	/**
	 * Merges serverList into the local rows of one kind and records counts in syncResult.stats.
	 * Example: local match IDs A and B, server entries A and C. A is updated if its title differs,
	 * B is deleted and C is inserted, and numEntries rises by 2.
	 */
	private void updateMatchListData(List<GameInfo> serverList, SyncResult syncResult , boolean isWeeklyData) {
        final ContentResolver contentResolver = getContext().getContentResolver() ;

        final String TAG = "syncAdapter" ;
        Log.i(TAG, "Parsing stream as Atom feed");
        final List<GameInfo> serverMatchList = serverList ;
        Log.i(TAG, "Parsing complete. Found " + serverMatchList.size() + " entries");


        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Build hash table of incoming entries
        HashMap<String, GameInfo> serverMatchMap = new HashMap<String, GameInfo>();
        // If two server entries share a match ID, the later one replaces the earlier in the map.
        for (GameInfo e : serverMatchList) {
            serverMatchMap.put(e.getMatchID(), e);
        }

        // Get local entries of the same list type (weekly or current)
        Log.i(TAG, "Fetching local entries for merge");
        Uri uri = GameInfoContract.GameInfo.CONTENT_URI;
        Cursor c = null;
        // Local rows are selected only by is_upcoming_match, not by game type, so any local row of
        // that kind whose match ID is absent from the server list is deleted, whatever its game
        // type.
        if(isWeeklyData){
         c = contentResolver.query(uri, PROJECTION_GAME_INFO, "is_upcoming_match = ? ",
                new String[]{
                        "1"
                },
                null);
        }else{
        	c = contentResolver.query(uri, PROJECTION_GAME_INFO, "is_upcoming_match = ? ",
                    new String[]{
                            "0"
                    },
                    null);
        }
        
        assert c != null;
        Log.i(TAG, "Found " + c.getCount() + " local entries. Computing merge solution...");

        // Find stale data
        int id;
        String entryId;
        String title;
        while (c.moveToNext()) {
            // numEntries counts local rows examined, not server entries.
            syncResult.stats.numEntries++;
            id = c.getInt(COLUMN_ID);
            entryId = c.getString(COLUMN_ENTRY_ID);
            title = c.getString(COLUMN_TITLE);
            GameInfo match = serverMatchMap.get(entryId);
            if (match != null) {
                // Entry exists. Remove from entry map to prevent insert later.
                serverMatchMap.remove(entryId);
                // Check to see if the entry needs to be updated
                Uri existingUri = GameInfoContract.GameInfo.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(id)).build();
                // Only the title is compared and written, so changes to other fields of an
                // existing match are not applied here; a null tournament name never overwrites the
                // stored title.
                if (match.getTournamentName() != null && !match.getTournamentName().equals(title)) {
                    // Update existing record
                    Log.i(TAG, "Scheduling update: " + existingUri);
                    batch.add(ContentProviderOperation.newUpdate(existingUri)
                            .withValue("title", match.getTournamentName())
                            .build());
                    syncResult.stats.numUpdates++;
                }  else {
                    Log.i(TAG, "No action: " + existingUri);
                }
                
            } else {
                // Entry doesn't exist. Remove it from the database.
                Uri deleteUri = GameInfoContract.GameInfo.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(id)).build();
                Log.i(TAG, "Scheduling delete: " + deleteUri);
                batch.add(ContentProviderOperation.newDelete(deleteUri).build());
                syncResult.stats.numDeletes++;
            }
        }
        c.close();

        // Add new items
        for (GameInfo e : serverMatchMap.values()) {
            Log.i(TAG, "Scheduling insert: entry_id=" + e.getMatchID());
            // Booleans are stored as "1" or "0", the same strings the queries here and in
            // FetchMatchDetailsAsyc select on.
            batch.add(ContentProviderOperation.newInsert(GameInfoContract.GameInfo.CONTENT_URI)
                    .withValue("match_id", e.getMatchID())
                    .withValue("title", e.getTournamentName())
                    .withValue("team_one_name", e.getTeamOneName())
                    .withValue("team_two_name", e.getTeamTwoName())
                    .withValue("team_one_short_name", e.getTeamoneShortName())
                    .withValue("team_two_short_name", e.getTeamTwoShortName())
                    .withValue("team_one_id", e.getTeamOneID())
                    .withValue("team_two_id", e.getTeamTwoID())
                    .withValue("team_one_image_url", e.getTeamOneImageUrl())
                    .withValue("team_two_image_url", e.getTeamTwoImageUrl())
                    .withValue("match_date", e.getMatchDate())
                    .withValue("tournament_icon", e.getTournamentIcon())
                    .withValue("is_upcoming_match", e.isUpComingOrCurrent() ? "1" : "0")
                    .withValue("is_bid_done", e.isBidDone() ? "1" : "0" )
                    .withValue("match_day", e.getMatchDay())
                    .withValue("game_type_id", e.getMatchType())
                    .withValue("match_start_time", e.getMatchTime())
                    .withValue("match_location", e.getMatchLocation())
                    .withValue("expire_time_stamp", e.getExpireTimeStamp())
                   
                    
                    .build());
            syncResult.stats.numInserts++;
        }
        Log.i(TAG, "Merge solution ready. Applying batch update");
        // Errors are printed and the sync still returns normally, so the counts in syncResult
        // include operations that may not have been applied.
        try {
			mContentResolver.applyBatch("com.belrofen.employee.bragtrack",
					batch);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
        // Runs even when the batch failed, so observers may reload unchanged data.
        mContentResolver.notifyChange(
                GameInfoContract.GameInfo.CONTENT_URI, // URI where data was modified
                null,                           // No local observer
                false);                         // IMPORTANT: Do not sync to network
    }
}
