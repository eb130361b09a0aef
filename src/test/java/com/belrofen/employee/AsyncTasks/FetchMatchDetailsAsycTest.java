/*
 * Checks FetchMatchDetailsAsyc against rows written straight into the game info content provider.
 * Each row has a game type, an upcoming flag and an expiry time. The task runs once per game type
 * and mode, and its listener's match ids are collected. waitUntil drives the main looper until the
 * listener answers, and the rule holds each background load to its own test.
 */
package com.belrofen.employee.AsyncTasks;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.provider.GameInfoContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FetchMatchDetailsAsycTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void itReadsOneGameTypesCurrentOrWeeklyMatchesAndDropsExpiredOnes() {
        // Expiry is in milliseconds and stored as text; one hour either side of now keeps each row
        // clearly live or expired.
        long now = System.currentTimeMillis();
        // Match 1 is the baseline; each later row differs from it in one field: 2 has expired, 3
        // has game type 1, 4 is flagged upcoming.
        store("1", "2", "0", now + 3600000);
        store("2", "2", "0", now - 3600000);
        store("3", "1", "0", now + 3600000);
        store("4", "2", "1", now + 3600000);

        // Game type 2 read as current leaves out 2 (expired), 3 (other type) and 4 (upcoming),
        // giving [1]; read as weekly it gives only [4].
        assertEquals("[1]", read("2", false).toString());
        assertEquals("[4]", read("2", true).toString());
        assertEquals("[3]", read("1", false).toString());
        // The expired match 2 must be gone from the provider itself, not just left out of the
        // listener's list.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GameInfoContract.GameInfo.CONTENT_URI, new String[] {"match_id"}, "match_id = ?", new String[] {"2"}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    /** The match ids FetchMatchDetailsAsyc hands its listener. */
    private static List<String> read(String gameType, boolean weekly) {
        List<String> ids = new ArrayList<>();
        // A one-element array, so the listener lambda can set it; done only when the answer is for
        // the mode asked for.
        boolean[] done = {false};
        new FetchMatchDetailsAsyc((matches, forUpComing) -> {
            for (GameInfo match : matches) {
                ids.add(match.getMatchID());
            }
            done[0] = forUpComing == weekly;
        }, RuntimeEnvironment.getApplication(), gameType, weekly).execute();
        // Running the looper delivers the task's result to the listener on the main thread.
        AppHarness.waitUntil(() -> done[0]);
        return ids;
    }

    private static void store(String matchId, String gameType, String upcoming, long expires) {
        ContentValues row = new ContentValues();
        row.put("match_id", matchId);
        row.put("game_type_id", gameType);
        row.put("is_upcoming_match", upcoming);
        row.put("expire_time_stamp", String.valueOf(expires));
        // Each text column gets its own name as filler; only the columns set above and below
        // decide what a read returns.
        for (String column : new String[] {"title", "team_one_name", "team_two_name", "team_one_short_name",
                "team_two_short_name", "team_one_id", "team_two_id", "team_one_image_url", "team_two_image_url",
                "match_date", "tournament_icon", "match_day", "match_start_time", "match_location"}) {
            row.put(column, column);
        }
        row.put("is_bid_done", "0");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(GameInfoContract.GameInfo.CONTENT_URI, row);
    }
}
