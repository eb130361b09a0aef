/*
 * Tests the tournament-choosing screen of onboarding. The first test picks the first sport, opens
 * the tournaments from the home drawer, picks one, follows a league found by a random tag, then
 * checks the home intent, the user's profile and the league membership on the server. The second
 * opens the screen directly with a tournament already saved and checks the tabs, the refusal of
 * Next without a pick, and that Skip clears the saved tournaments. The third holds requests with
 * LeagueSteps.Stall and checks that the screen still opens and that a failed Skip toasts and
 * changes nothing.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.TournamentAdapter;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.prefstore.PrefStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TournamentActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void theChosenSportOpensFavouriteTournamentsAndTheLeaguesPickedToFollowGoToTheProfile() throws Exception {
        // The eight-character random tag makes the league name unique, so the search below matches
        // one league only.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Vik creates the public league; Ira then signs in and is the user the rest of the test
        // acts as.
        String league = LeagueSteps.newLeague(AppHarness.newUser("Vik"), "Weekend Picks " + tag, "public");
        String me = AppHarness.signedInNewUser("Ira");
        SportsSelectionActivity sports = Robolectric.buildActivity(SportsSelectionActivity.class).setup().get();
        GridView sportsGrid = (GridView) sports.findViewById(R.id.grid);
        AppHarness.waitUntil(() -> sportsGrid.getChildCount() > 0);
        sportsGrid.performItemClick(sportsGrid.getChildAt(0), 0, 0);
        sports.findViewById(R.id.bottom_layout).performClick();
        // Confirming the dialog is expected to store GAME_TYPE "2" for the first cell and start
        // SignupActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_layout).performClick();
        assertEquals("2", new PrefStore(sports).getStringValue(Constants.GAME_TYPE, null));
        assertEquals(SignupActivity.class.getName(),
                shadowOf(sports).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = LeagueSteps.home();
        // The test takes drawer entry 7 to start TournamentActivity, which AppHarness.next builds.
        LeagueSteps.openDrawerEntry(main, 7);
        TournamentActivity tournaments = AppHarness.next(main);
        GridView grid = (GridView) tournaments.findViewById(R.id.gvCTournament);
        AppHarness.waitUntil(() -> grid.getChildCount() > 0);
        // The football tab: Premier League and La Liga.
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the first cell's icon selects it; the profile later shows my_tournament "1".
        grid.getChildAt(0).findViewById(R.id.tournamentIconIV).performClick();
        tournaments.findViewById(R.id.btnNext).performClick();
        CustomLeagueActivity follow = AppHarness.next(tournaments);
        ListView leagues = (ListView) follow.findViewById(R.id.lvCLeague);
        ((EditText) follow.findViewById(R.id.etSearch)).setText(tag);
        // Typing the tag narrows the list; waiting for a count of one also waits for the list to
        // load.
        AppHarness.waitUntil(() -> leagues.getAdapter().getCount() == 1);
        LeagueSteps.row(leagues, R.id.tvLeagueName, "Weekend Picks " + tag).performClick();
        follow.findViewById(R.id.btnDone).performClick();

        Intent home = startedHome(follow);
        // Masking keeps only the two flags, so other flags may be set but both of these must be.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        JSONObject profile = profile(me);
        assertEquals("1", profile.getString("my_tournament"));
        assertEquals("India", profile.getString("u_country"));
        // A j_status of 1 for this user shows the follow reached the server.
        assertEquals(1, AppHarness.post("getleagueindividual", new JSONObject().put("league_id", league)
                .put("league_admin", me)).getJSONObject("data").getInt("j_status"));
    }

    @Test
    public void withoutASportChosenItOpensOnFootballRefusesNextWithoutAPickAndSkipClearsTheTournaments()
            throws Exception {
        String me = AppHarness.signedInNewUser("Uma");
        // Saving "2" first gives Skip a value to clear; after Skip the profile must hold "".
        AppHarness.post("update_user_details", new JSONObject().put("user_id", me).put("my_tournament", "2"));
        TournamentActivity tournaments = Robolectric.buildActivity(TournamentActivity.class,
                new Intent().putExtra("country_name", "England")).setup().get();
        GridView grid = (GridView) tournaments.findViewById(R.id.gvCTournament);
        // Waits for the adapter rather than for drawn cells, since the checks read items from the
        // adapter.
        AppHarness.waitUntil(() -> grid.getAdapter() != null);
        assertEquals("Premier League", ((TournamentAdapter) grid.getAdapter()).getItem(0).getTournamentName());
        // The cricket tab swaps the grid's items, so the first item changes to World T20.
        tournaments.findViewById(R.id.ivCricketTab).performClick();
        assertEquals("World T20", ((TournamentAdapter) grid.getAdapter()).getItem(0).getTournamentName());

        tournaments.findViewById(R.id.btnNext).performClick();
        assertEquals("No Tournament Selected", ShadowToast.getTextOfLatestToast());
        // peek leaves the started list untouched, so startedHome after Skip still finds only the
        // home intent.
        assertNull(shadowOf(tournaments).peekNextStartedActivity());
        shadowOf(tournaments).clickMenuItem(R.id.action_skip);
        startedHome(tournaments);
        assertEquals("", profile(me).getString("my_tournament"));
    }

    /** The home screen the onboarding screen started last, once started. */
    static Intent startedHome(android.app.Activity screen) {
        // The intent is taken off the started list, so a second call waits for another start.
        AppHarness.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return home;
    }

    /** The user's profile on the stand-in (an update that changes nothing answers it). */
    static JSONObject profile(String user) throws Exception {
        // Sends only the user id and reads the first element of the "data" array.
        return AppHarness.post("update_user_details", new JSONObject().put("user_id", user))
                .getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void onAStalledNetworkTheScreenOpensAndSkipStaysFreeAndAFailedSkipSaysSo() throws Exception {
        String me = AppHarness.signedInNewUser("Wen");
        AppHarness.post("update_user_details", new JSONObject().put("user_id", me).put("my_tournament", "2"));
        Intent open = new Intent().putExtra("country_name", "England");
        // The first stall only needs build and setup to return while a request is held; that
        // screen is not used again.
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            Robolectric.buildActivity(TournamentActivity.class, open).setup();
            AppHarness.waitUntil(stall::holding);
        }
        // This screen is built outside any stall, so its own loading runs normally.
        TournamentActivity tournaments = Robolectric.buildActivity(TournamentActivity.class, open).setup().get();
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            shadowOf(tournaments).clickMenuItem(R.id.action_skip);
            AppHarness.waitUntil(stall::holding);
        }
        // After the held Skip request, the error toast must show, no screen may start, and
        // my_tournament must stay "2".
        AppHarness.waitUntil(() -> "Something went wrong,Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tournaments).getNextStartedActivity());
        assertEquals("2", profile(me).getString("my_tournament"));
    }
}
