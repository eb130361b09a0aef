/*
 * Exercises the league details screen end to end against the server AppHarness talks to. A visitor
 * joins a public league and follows it to its member list and table, an admin adds a friend to a
 * private league after a failed first try, and stalled join or load requests end in an error
 * toast. Leagues and members are made directly with LeagueSteps and AppHarness posts, then reached
 * through the home screen's search or tables list. The shown helper waits until the details have
 * loaded before a test reads them, and getleagueindividual posts confirm on the server what the
 * screen claims.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.bragtrack.LeagueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DetailViewActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void aLeaguesDetailsJoinItsMembersAndItsTable() throws Exception {
        // The random suffix keeps the name unique, so the search matches only this test's league
        // even when earlier tests left leagues behind.
        String name = "Sunday Five " + UUID.randomUUID();
        String admin = AppHarness.newUser("Ali");
        String league = LeagueSteps.newLeague(admin, name, "public");
        // Three members besides the admin Ali make four, which the screen shows as "4" under
        // "Members"; Esha, signed in afterwards, is not among them yet.
        LeagueSteps.addMembers(league, admin, AppHarness.newUser("Bea") + ","
                + AppHarness.newUser("Cai") + "," + AppHarness.newUser("Dan"));
        String me = AppHarness.signedInNewUser("Esha");
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.myLeagues(main);
        ((EditText) main.findViewById(R.id.etSearch)).setText(name);
        // The search answer arrives asynchronously, so the row is polled rather than read at once.
        AppHarness.waitUntil(() -> LeagueSteps.row(list, R.id.tvLeagueName, name) != null);
        LeagueSteps.row(list, R.id.tvLeagueName, name).performClick();
        DetailViewActivity detail = shown(AppHarness.next(main));

        assertEquals(name, text(detail, R.id.tvLeagueName));
        // The screen puts two spaces between "by" and the creator's name, and the expectation
        // keeps them.
        assertEquals("by  Ali", text(detail, R.id.createdByTV));
        assertEquals("Made for a test", text(detail, R.id.descriptionTV));
        assertEquals("4", text(detail, R.id.textViewMemberCount));
        assertEquals("Members", text(detail, R.id.textViewMemberCounts));
        // With four members, three avatars go into linearLayoutMemberList and the fourth is
        // counted as "+1".
        assertEquals("+1", text(detail, R.id.numbersOfMembersTV));
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.linearLayoutMemberList)).getChildCount());
        // Add friend stays hidden for a viewer who is not the admin.
        assertEquals(View.GONE, detail.findViewById(R.id.textViewAddFriend).getVisibility());
        assertEquals("JOIN THE LEAGUE", text(detail, R.id.JoinLeagueOrNotBtn));
        detail.findViewById(R.id.JoinLeagueOrNotBtn).performClick();
        // The label turns to "Joined" once the join answers; the post afterwards checks the server
        // side, where Esha's id gives j_status 1.
        AppHarness.waitUntil(() -> "Joined".equals(text(detail, R.id.JoinLeagueOrNotBtn)));
        assertEquals(1, AppHarness.post("getleagueindividual", new JSONObject().put("league_id", league)
                .put("league_admin", me)).getJSONObject("data").getInt("j_status"));

        detail.findViewById(R.id.numbersOfMembersTV).performClick();
        MemberListActivity members = AppHarness.next(detail);
        ListView memberList = (ListView) members.findViewById(R.id.memberListLV);
        List<String> names = new ArrayList<>();
        // Each row is built from the adapter rather than read from the list's children, so rows
        // outside the visible area are counted too.
        for (int i = 0; i < memberList.getAdapter().getCount(); i++) {
            names.add(text(memberList.getAdapter().getView(i, null, memberList), R.id.contactNameTV));
        }
        // Esha, who has just joined, is not in this list.
        assertEquals(Arrays.asList("Ali", "Bea", "Cai", "Dan"), names);

        detail.findViewById(R.id.textViewLeaderboard).performClick();
        CustomLeaderBoardActivity table = AppHarness.next(detail);
        assertEquals(name + " Table", text(table, R.id.vsTeamsTV));
        ListView rows = (ListView) table.findViewById(R.id.lvLeaderBoard);
        AppHarness.waitUntil(() -> rows.getAdapter() != null);
        // Five rows are the four earlier members plus the viewer, who is shown as "You" rather
        // than by name.
        assertEquals(5, rows.getAdapter().getCount());
        assertNotNull(LeagueSteps.row(rows, R.id.tvName, "You"));
    }

    @Test
    public void theAdminAddsAFriendToTheLeagueFromItsDetails() throws Exception {
        String name = "Family Cup " + UUID.randomUUID();
        String friend = AppHarness.newUser("Faiz");
        String me = AppHarness.signedInNewUser("Asha");
        // Befriending Faiz before the league is made is what lets him appear in the friend picker
        // later.
        AppHarness.befriend(me, friend);
        String league = LeagueSteps.newLeague(me, name, "private");
        MainActivity main = LeagueSteps.home();
        ListView tables = LeagueSteps.leagueTables(main);
        LeagueSteps.row(tables, R.id.tvLeagueName, name).performClick();
        // Opened from the league tables list, the admin's own league shows no join button at all.
        assertEquals(View.GONE, shown(AppHarness.next(main)).findViewById(R.id.JoinLeagueOrNotBtn).getVisibility());
        // The Custom League screen, where the admin lands after a create, says nothing of who made the league.
        ListView list = LeagueSteps.myLeagues(main);
        ((EditText) main.findViewById(R.id.etSearch)).setText(name);
        AppHarness.waitUntil(() -> LeagueSteps.row(list, R.id.tvLeagueName, name) != null);
        LeagueSteps.row(list, R.id.tvLeagueName, name).performClick();
        DetailViewActivity detail = shown(AppHarness.next(main));
        // Reached through My Leagues, the button reads as a label for the creator, and a lone
        // member shows "1" with the singular "Member".
        assertEquals("You Created This League", text(detail, R.id.JoinLeagueOrNotBtn));
        assertEquals("1", text(detail, R.id.textViewMemberCount));
        assertEquals("Member", text(detail, R.id.textViewMemberCounts));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.textViewAddFriend).getVisibility());
        detail.findViewById(R.id.textViewAddFriend).performClick();
        FriendListActivity friends = AppHarness.next(detail);
        friends.findViewById(R.id.doneIV).performClick();
        // Done with nobody picked only toasts; the grid is then polled because the friends load
        // asynchronously.
        assertEquals("No Friends selected", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) friends.findViewById(R.id.gridViewSlide);
        AppHarness.waitUntil(() -> LeagueSteps.row(grid, R.id.contactNameTV, "Faiz") != null);
        // The add icon inside Faiz's tile picks him, and only then does Done send anything.
        LeagueSteps.row(grid, R.id.contactNameTV, "Faiz").findViewById(R.id.addFriendIV).performClick();
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            long start = System.currentTimeMillis();
            friends.findViewById(R.id.doneIV).performClick();
            // Done must return within a second while the Stall holds its request, so the send
            // cannot run on the main thread.
            assertTrue(System.currentTimeMillis() - start < 1000);
            AppHarness.waitUntil(stall::holding);
        }
        // The failed send toasts "No Internet Connection" and leaves the picker open, so a second
        // Done retries with Faiz still picked.
        AppHarness.waitUntil(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(friends.isFinishing());
        friends.findViewById(R.id.doneIV).performClick();
        // Once the retry succeeds, the picker finishes itself and toasts success.
        AppHarness.waitUntil(friends::isFinishing);
        assertEquals("Friends Added and Invited Successfully", ShadowToast.getTextOfLatestToast());

        JSONArray members = AppHarness.post("getleagueindividual", new JSONObject().put("league_id", league)
                .put("league_admin", me)).getJSONArray("members_info");
        // Two members now: the admin at index 0 and Faiz at index 1.
        assertEquals(2, members.length());
        assertEquals("Faiz", members.getJSONObject(1).getString("user_name"));
    }

    /** The details screen once its content has loaded. */
    private static DetailViewActivity shown(DetailViewActivity detail) {
        // findViewById answers null for tvLeagueName until a layout holding it is set, so polling
        // it waits for the details to load.
        AppHarness.waitUntil(() -> detail.findViewById(R.id.tvLeagueName) != null);
        return detail;
    }

    @Test
    public void aJoinOnAStalledNetworkLeavesTheScreenFreeAndAFailedLoadOrJoinSaysSo() throws Exception {
        AppHarness.signedInNewUser("Gus");
        // League id "1" is expected to load normally, so the first build passes shown.
        Intent open = new Intent().putExtra("leagueId", "1");
        DetailViewActivity detail = shown(Robolectric.buildActivity(DetailViewActivity.class, open).setup().get());
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            detail.findViewById(R.id.JoinLeagueOrNotBtn).performClick();
            AppHarness.waitUntil(stall::holding);
        }
        AppHarness.waitUntil(() -> "Something went wrong,Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // After the stalled join fails, the button still reads "JOIN THE LEAGUE", so a failed join
        // changes nothing on screen.
        assertEquals("JOIN THE LEAGUE", text(detail, R.id.JoinLeagueOrNotBtn));

        // Resetting clears the earlier error toast, so the later assertion can only see the toast
        // from the failed load.
        ShadowToast.reset();
        DetailViewActivity failed;
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            // Building the activity inside the Stall holds its load request; when that request
            // fails, the screen finishes itself instead of showing empty details.
            failed = Robolectric.buildActivity(DetailViewActivity.class, open).setup().get();
            AppHarness.waitUntil(stall::holding);
        }
        AppHarness.waitUntil(failed::isFinishing);
        assertEquals("Something went wrong,Please try again later", ShadowToast.getTextOfLatestToast());
    }
}
