/*
 * Robolectric tests of the My Leagues screen, opened at drawer position 3, which lists leagues the
 * user may join and searches them. Leagues are made on the server with a random tag in their
 * names, so a search matches only this test's leagues. A join is checked on the screen's rows and
 * toasts, and then on the league tables screen. The last test sends the join through
 * LeagueSteps.Stall, so the request hangs until the stall closes and fails it.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.bragtrack.LeagueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MyCustomLeaguesFragmentTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void searchFindsAJoinableLeagueAndJoinMovesItToTheLeagueTables() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String admin = AppHarness.newUser("Ravi");
        LeagueSteps.newLeague(admin, "Quiz Night " + tag, "public");
        LeagueSteps.newLeague(admin, "Secret Quiz " + tag, "private");
        AppHarness.signedInNewUser("Mira");
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.myLeagues(main);
        assertNotNull(LeagueSteps.row(list, R.id.tvLeagueName, "Office Football League"));
        // Only public football leagues are offered: a cricket league and a private one are left
        // out.
        assertNull("a cricket league", LeagueSteps.row(list, R.id.tvLeagueName, "Cricket Fans"));
        assertNull("a private league", LeagueSteps.row(list, R.id.tvLeagueName, "El Clasico Club"));

        ((EditText) main.findViewById(R.id.etSearch)).setText(tag);
        // The tag is in both new league names, yet only the public one is listed.
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = LeagueSteps.row(list, R.id.tvLeagueName, "Quiz Night " + tag);
        // The creator counts as the league's one member.
        assertEquals("1", text(row, R.id.numberOfUsrs));
        assertEquals("Ravi", text(row, R.id.createdByTV));
        row.findViewById(R.id.joinBtn).performClick();
        AppHarness.waitUntil(() -> "You have joined this league\nSee this league in League Tables".equals(ShadowToast.getTextOfLatestToast()));
        // The joined league drops out of the shown list at once.
        assertEquals(0, list.getAdapter().getCount());

        // Tapping CustomLeaguesList reloads the full list of joinable leagues.
        main.findViewById(R.id.CustomLeaguesList).performClick();
        AppHarness.waitUntil(() -> LeagueSteps.row(list, R.id.tvLeagueName, "Office Football League") != null);
        assertNull("a joined league is not offered again", LeagueSteps.row(list, R.id.tvLeagueName, "Quiz Night " + tag));
        ListView mine = LeagueSteps.leagueTables(main);
        // The new user had joined no league before, so the tables list only the one joined here.
        assertEquals(1, mine.getAdapter().getCount());
        assertNotNull(LeagueSteps.row(mine, R.id.tvLeagueName, "Quiz Night " + tag));
    }

    @Test
    public void aSearchThatMatchesNoLeagueShowsTheMessageInsteadOfTheList() throws Exception {
        AppHarness.signedInNewUser("Noor");
        MainActivity main = LeagueSteps.home();
        // openDrawerEntry hands back the fragment itself, so views are looked up in its root view.
        MyCustomLeaguesFragment leagues = LeagueSteps.openDrawerEntry(main, 3);
        View root = leagues.getView();
        ListView list = (ListView) root.findViewById(R.id.lvCustomLeagues);
        AppHarness.waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());

        ((EditText) root.findViewById(R.id.etSearch)).setText("no such league " + UUID.randomUUID());
        View alert = root.findViewById(R.id.alertmsgTV);
        // The alert replaces the list when the search matches no league.
        AppHarness.waitUntil(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No Leagues created or joined by you. \n Go to 'Other Leagues' to join existing leagues or Create "
                + "your own and challenge your friends", text(root, R.id.alertmsgTV));
    }

    @Test
    public void aJoinOnAStalledNetworkLeavesTheScreenFreeAndAFailedJoinKeepsTheLeague() throws Exception {
        String name = "Slow Join " + UUID.randomUUID().toString().substring(0, 8);
        LeagueSteps.newLeague(AppHarness.newUser("Sami"), name, "public");
        AppHarness.signedInNewUser("Tao");
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.myLeagues(main);
        ((EditText) main.findViewById(R.id.etSearch)).setText(name);
        AppHarness.waitUntil(() -> LeagueSteps.row(list, R.id.tvLeagueName, name) != null);
        // While the stall is open, the join request goes to a server that never answers; closing
        // it fails the held request and points the app back at the harness server.
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            LeagueSteps.row(list, R.id.tvLeagueName, name).findViewById(R.id.joinBtn).performClick();
            // performClick has already returned while the request is held unanswered, so the join
            // does not block the main thread.
            AppHarness.waitUntil(stall::holding);
        }
        // The failed request ends in the generic error toast.
        AppHarness.waitUntil(() -> "Something went wrong,Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The row's button still reads Join, so a failed join leaves the league offered.
        assertEquals("Join", text(LeagueSteps.row(list, R.id.tvLeagueName, name), R.id.joinBtn));
    }
}
