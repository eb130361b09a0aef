/*
 * Robolectric tests of the league-tables screen opened from the home drawer: the national tab, the
 * user's custom leagues, a league's own table and the search box. Each test signs in a new user,
 * opens MainActivity through LeagueSteps, and reads the rows the list's adapter makes. The
 * expected names and points come from predictions already on the harness server. Shares are
 * checked through ShareApi.shared(), whose size before and after the share click is compared. One
 * test checks that rows already shown stay unchanged when a reload or search is answered, until
 * the screen puts in a new adapter.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.bragtrack.LeagueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.LeaderBoardAdapter;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhotoContent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardFragmentTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void nationalTabRanksTheCountryByPointsAndSharesTheTable() throws Exception {
        // The new user has no predictions, so their own row shows 0 points below.
        AppHarness.signedInNewUser("Neha");
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.leagueTables(main);

        main.findViewById(R.id.ivNationalTab).performClick();
        // The national table has loaded once the list's adapter changes from the league adapter to
        // a LeaderBoardAdapter.
        AppHarness.waitUntil(() -> list.getAdapter() instanceof LeaderBoardAdapter);
        // Rahul and Arjun both won two football predictions (6 points); Rahul made three.
        assertEquals("Rahul", text(main, R.id.textViewFirstName));
        assertEquals("6", text(main, R.id.textViewFirstPoints));
        // Won over made predictions; the percent below is 2/3 = 66.7% shown as 66%, cut rather
        // than rounded.
        assertEquals("Won 2/3", text(main, R.id.textViewFirstWon));
        assertEquals("Win% 66%", text(main, R.id.textViewFirstWonPercent));
        assertEquals("Arjun", text(main, R.id.textViewSecondName));
        // Arjun won two of his two predictions, hence 100%.
        assertEquals("100%", text(main, R.id.textViewSecondWonPercentage));
        // The signed-in user's row reads "You" instead of their name.
        View mine = LeagueSteps.row(list, R.id.tvName, "You");
        assertNotNull("the signed-in user's row", mine);
        assertEquals("0", text(mine, R.id.tvPoints));

        // The count is taken before the click, so the new share is found at this index.
        int shared = ShareApi.shared().size();
        main.findViewById(R.id.shareWithFBIV).performClick();
        assertEquals(shared + 1, ShareApi.shared().size());
        assertTrue(ShareApi.shared().get(shared) instanceof SharePhotoContent);
        // The success toast only comes once the main looper runs, so a second of it is run before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Successfully posted to facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customLeaguesTabListsMyLeaguesAndARowsTableRanksItsMembers() throws Exception {
        String me = AppHarness.signedInNewUser("Kiran");
        // Joining league 1 directly on the server gives the new user exactly one custom league,
        // the count checked below.
        AppHarness.post("acceptleague", new JSONObject().put("league_user", me).put("league_id", "1"));
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.leagueTables(main);
        // The search box is shown on the custom leagues tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchContainer).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = LeagueSteps.row(list, R.id.tvLeagueName, "Office Football League");
        assertEquals("Rahul", text(row, R.id.createdByTV));

        row.findViewById(R.id.showDetailViewIV).performClick();
        // The row's detail icon starts CustomLeaderBoardActivity with that league's table.
        CustomLeaderBoardActivity table = AppHarness.next(main);
        ListView rows = (ListView) table.findViewById(R.id.lvLeaderBoard);
        AppHarness.waitUntil(() -> rows.getAdapter() != null);
        assertEquals("Office Football League Table", text(table, R.id.vsTeamsTV));
        // Premier League predictions only: Rahul won both of his, Arjun one of one, Priya none.
        assertEquals("Rahul", text(table, R.id.textViewFirstName));
        assertEquals("6", text(table, R.id.textViewFirstPoints));
        // With 3 points a win, Rahul's two wins give 6 and Arjun's one gives 3.
        assertEquals("Won 2/2", text(table, R.id.textViewFirstWon));
        assertEquals("Arjun", text(table, R.id.textViewSecondName));
        assertEquals("3", text(table, R.id.textViewSecondPoints));
        assertNotNull(LeagueSteps.row(rows, R.id.tvName, "Priya"));
        View mine = LeagueSteps.row(rows, R.id.tvName, "You");
        assertNotNull(mine);
        // With no predictions made, the user's won column reads 0/0.
        assertEquals("0/0", text(mine, R.id.tvWonPercents));

        int shared = ShareApi.shared().size();
        table.findViewById(R.id.shareWithFBIV).performClick();
        assertEquals(shared + 1, ShareApi.shared().size());
        // Unlike the national tab, this screen's toast is there right after the click, with no
        // looper idling.
        assertEquals("Photo Uploaded Sucessfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReloadLeavesTheShownRowsAloneUntilTheScreenTakesTheNewList() throws Exception {
        String me = AppHarness.signedInNewUser("Omid");
        AppHarness.post("acceptleague", new JSONObject().put("league_user", me).put("league_id", "1"));
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.leagueTables(main);
        // The adapter shown now is kept, so its count can be read after the search is answered.
        Adapter leagues = list.getAdapter();
        ((EditText) main.findViewById(R.id.etSearch)).setText("no such league");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The main looper has not run since the search was typed, so the old adapter must still
        // count its one league.
        Thread.sleep(1000); // the search is answered; the screen has not yet run
        assertEquals(1, leagues.getCount());

        // Once the looper runs, the screen puts in a new adapter rather than emptying the old one.
        AppHarness.waitUntil(() -> list.getAdapter() != leagues);
        main.findViewById(R.id.ivNationalTab).performClick();
        AppHarness.waitUntil(() -> list.getAdapter() instanceof LeaderBoardAdapter);
        Adapter table = list.getAdapter();
        int rows = table.getCount();
        // A new user adds a row on the server; the second tap reloads the national table.
        AppHarness.newUser("Ravi");
        main.findViewById(R.id.ivNationalTab).performClick();
        Thread.sleep(1000);
        // The adapter already shown keeps its row count after the reload.
        assertEquals(rows, table.getCount());
    }

    @Test
    public void aUserInNoLeagueIsToldSoAndSearchNarrowsTheLeaguesByName() throws Exception {
        String me = AppHarness.signedInNewUser("Tara");
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.leagueTables(main);
        // A user who joined no league gets an empty list as well as the toast.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("You have not joined any league yet", ShadowToast.getTextOfLatestToast());

        // An eight-character random tag keeps these league names apart from leagues made by other
        // tests.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        LeagueSteps.newLeague(me, "Lunch League " + tag, "public");
        LeagueSteps.newLeague(me, "Night League " + tag, "public");
        ((EditText) main.findViewById(R.id.etSearch)).setText("lunch league " + tag);
        AppHarness.waitUntil(() -> list.getAdapter().getCount() > 0);
        // The Night League with the same tag is left out, so the search narrows by the whole name.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(LeagueSteps.row(list, R.id.tvLeagueName, "Lunch League " + tag));
    }
}
