/*
 * Creates custom leagues through the league screen against a chat server from XmppHarness, then
 * checks what the league REST calls return. The full path picks a picture, a team, a tournament
 * limited to that team, a challenger, a name and a description. It waits for the app's chat
 * connection to authenticate and then taps Next. The league must then be stored with its chat
 * room, icon, tournament and admin and offered to the challenger, and the leagues list must
 * reload. The other tests check Next's refusals in order, the pickers' Done with nothing loaded, a
 * picture without a file path, and a user without a chat account.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.bragtrack.LeagueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.builder.XmppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;

import javax.imageio.ImageIO;

/** On prosody: a league is made with its chat room. */
@RunWith(RobolectricTestRunner.class)
public class CreateCustomLeagueActivityTest extends XmppHarness {

    @Test
    public void aLeagueMadeOfPictureTeamTournamentAndChallengerIsStoredAndTheLeaguesLoadAgain() throws Exception {
        String friend = AppHarness.newUser("Farah");
        String me = AppHarness.signedInNewUser("Dev");
        AppHarness.befriend(me, friend);
        // Registers a chat account for this user; the last test leaves this out, so no chat room
        // can be made there.
        register(me + "E");
        MainActivity main = LeagueSteps.home();
        ListView list = LeagueSteps.myLeagues(main);
        // The adapter before creation; once the created league is handed back, a different adapter
        // shows the leagues were loaded again.
        ListAdapter firstLoad = list.getAdapter();
        main.findViewById(R.id.createLeagueIV).performClick();
        CreateCustomLeagueActivity create = AppHarness.next(main);

        LeagueSteps.pickPicture(create, 48, 32);
        create.findViewById(R.id.selectTeamRL).performClick();
        SelectTeamsActivity teams = AppHarness.next(create);
        tapFirstIcon((GridView) teams.findViewById(R.id.gridViewSlide));
        teams.findViewById(R.id.doneIV).performClick();
        LeagueSteps.handBack(create, teams);
        create.findViewById(R.id.SelectTournamentsRL).performClick();
        SelectTournamentActivity tournaments = AppHarness.next(create);
        // The tournament picker receives the picked teams in "teams_list"; with the first team
        // picked it is "1".
        assertEquals("1", tournaments.getIntent().getStringExtra("teams_list"));
        tapFirstIcon((GridView) tournaments.findViewById(R.id.gridViewSlide));
        tournaments.findViewById(R.id.doneIV).performClick();
        LeagueSteps.handBack(create, tournaments);
        assertEquals(1, ((ViewGroup) create.findViewById(R.id.ll_teamContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) create.findViewById(R.id.ll_tournamentContainer)).getChildCount());
        chooseChallenger(create, "Farah");
        assertEquals("1 Challengers", text(create, R.id.friend_selectionTV));
        String name = "Derby Days " + UUID.randomUUID();
        ((EditText) create.findViewById(R.id.etName)).setText(name);
        ((EditText) create.findViewById(R.id.etDisc)).setText("Sunday football picks");
        // Next is tapped only once the app's chat connection exists and is authenticated; an
        // exception from appConnection() fails the test rather than counting as not ready.
        AppHarness.waitUntil(() -> {
            try {
                return appConnection() != null && appConnection().isAuthenticated();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        create.findViewById(R.id.btnNext).performClick();

        AppHarness.waitUntil(create::isFinishing);
        assertEquals("League created successfully", ShadowToast.getTextOfLatestToast());
        // The screen ends with RESULT_OK, which handBack passes to main before the reload is
        // awaited.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        LeagueSteps.handBack(main, create);
        AppHarness.waitUntil(() -> list.getAdapter() != firstLoad);
        assertNotNull("the new league shows on the leagues screen", LeagueSteps.row(list, R.id.tvLeagueName, name));

        // getstatus "2" with j_user looks the new league up by name among this user's leagues; the
        // random UUID in the name makes exactly one hit expected.
        JSONArray mine = AppHarness.post("getleague", new JSONObject().put("game_type", "2")
                .put("league_name", name).put("getstatus", "2").put("j_user", me)).getJSONArray("data");
        assertEquals(1, mine.length());
        JSONObject detail = AppHarness.post("getleagueindividual", new JSONObject()
                .put("league_id", mine.getJSONObject(0).getString("league_id")).put("league_admin", me));
        JSONObject league = detail.getJSONObject("data");
        // The detail call must name the creator as admin and list the league as public, with the
        // description, tournament and member picked above.
        assertEquals(1, league.getInt("is_admin"));
        assertEquals("public", league.getString("league_type"));
        assertEquals("Sunday football picks", league.getString("league_desc"));
        assertTrue(league.getString("xmpp_group").endsWith("@conference.example.local"));
        assertEquals("Premier League", detail.getJSONArray("tournaments").getJSONObject(0).getString("tournamentname"));
        assertEquals("Dev", detail.getJSONArray("members_info").getJSONObject(0).getString("user_name"));
        // The stored icon is fetched from its URL and must keep the 48 by 32 size of the picked
        // picture.
        try (InputStream in = new URL(league.getString("league_icons")).openStream()) {
            BufferedImage icon = ImageIO.read(in);
            assertEquals(48, icon.getWidth());
            assertEquals(32, icon.getHeight());
        }
        // getstatus "1" with the friend as league_admin must find the league once, showing it
        // reached the challenger.
        JSONArray offeredToFriend = AppHarness.post("getleague", new JSONObject().put("game_type", "2")
                .put("league_name", name).put("getstatus", "1").put("league_admin", friend)).getJSONArray("data");
        assertEquals(1, offeredToFriend.length());
    }

    @Test
    public void nextRefusesMissingChallengersPictureNameAndDescriptionWithTheCodesMessages() throws Exception {
        String friend = AppHarness.newUser("Omar");
        String me = AppHarness.signedInNewUser("Lena");
        AppHarness.befriend(me, friend);
        CreateCustomLeagueActivity create = Robolectric.buildActivity(CreateCustomLeagueActivity.class).setup().get();
        View next = create.findViewById(R.id.btnNext);

        // Each tap fills one missing field and the next tap shows the next refusal: challengers
        // first, then picture, name and description.
        next.performClick();
        assertEquals("Please Select Challengers", ShadowToast.getTextOfLatestToast());
        chooseChallenger(create, "Omar");
        next.performClick();
        assertEquals("Pick an image first", ShadowToast.getTextOfLatestToast());
        LeagueSteps.pickPicture(create, 16, 16);
        next.performClick();
        assertEquals("Enter name first", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.etName)).setText("Nameless " + UUID.randomUUID());
        next.performClick();
        assertEquals("Enter Description first", ShadowToast.getTextOfLatestToast());

        assertFalse(create.isFinishing());
        // The refused taps stored nothing: the query with an empty name returns no leagues for
        // this user.
        assertEquals(0, AppHarness.post("getleague", new JSONObject().put("game_type", "2").put("league_name", "")
                .put("getstatus", "2").put("j_user", me)).getJSONArray("data").length());
    }

    @Test
    public void doneBeforeTheTeamsOrTournamentsHaveLoadedSaysNoneIsSelected() throws Exception {
        AppHarness.signedInNewUser("Ines");
        CreateCustomLeagueActivity create = Robolectric.buildActivity(CreateCustomLeagueActivity.class).setup().get();
        // Holds the pickers' loads open, so each Done is tapped with nothing to select.
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            create.findViewById(R.id.selectTeamRL).performClick();
            SelectTeamsActivity teams = AppHarness.next(create);
            teams.findViewById(R.id.doneIV).performClick();
            assertEquals("No Teams selected", ShadowToast.getTextOfLatestToast());
            create.findViewById(R.id.SelectTournamentsRL).performClick();
            SelectTournamentActivity tournaments = AppHarness.next(create);
            tournaments.findViewById(R.id.doneIV).performClick();
            assertEquals("No Tournament selected", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPathlessPictureIsRefusedAndWithoutItsChatRoomNoLeagueIsMade() throws Exception {
        String friend = AppHarness.newUser("Pia");
        String me = AppHarness.signedInNewUser("Ken");
        AppHarness.befriend(me, friend);
        CreateCustomLeagueActivity create = Robolectric.buildActivity(CreateCustomLeagueActivity.class).setup().get();
        Uri picked = Uri.parse("content://pictures.test/2");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // A single row whose DATA column is null, so the picked content Uri resolves to no file
        // path.
        cursor.setResults(new Object[][] {{null}});
        shadowOf(create.getContentResolver()).setCursor(picked, cursor);
        create.findViewById(R.id.ivCameraIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryIV).performClick();
        // The gallery pick comes back with the content Uri that the cursor above answers for.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        assertEquals("Sorry! Failed to select image form gallery", ShadowToast.getTextOfLatestToast());

        // Ken has no chat account, so the league's chat room cannot be made.
        chooseChallenger(create, "Pia");
        LeagueSteps.pickPicture(create, 16, 16);
        String name = "Roomless " + UUID.randomUUID();
        ((EditText) create.findViewById(R.id.etName)).setText(name);
        ((EditText) create.findViewById(R.id.etDisc)).setText("No room");
        create.findViewById(R.id.btnNext).performClick();
        AppHarness.waitUntil(() -> "Something went wrong,Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // No league by that name was stored for Ken.
        assertEquals(0, AppHarness.post("getleague", new JSONObject().put("game_type", "2").put("league_name", name)
                .put("getstatus", "2").put("j_user", me)).getJSONArray("data").length());
    }

    /** The challengers screen: the friend's Add, then Done, handed back. */
    private static void chooseChallenger(CreateCustomLeagueActivity create, String name) {
        create.findViewById(R.id.friend_selectionRL).performClick();
        FriendListActivity friends = AppHarness.next(create);
        GridView grid = (GridView) friends.findViewById(R.id.gridViewSlide);
        // Waits for the friend's tile, since the picker fills its grid from a load.
        AppHarness.waitUntil(() -> LeagueSteps.row(grid, R.id.contactNameTV, name) != null);
        View row = LeagueSteps.row(grid, R.id.contactNameTV, name);
        row.findViewById(R.id.addFriendIV).performClick();
        // The Add control's text turns to "Added" once the friend is picked.
        assertEquals("Added", text(row, R.id.addFriendIV));
        friends.findViewById(R.id.doneIV).performClick();
        LeagueSteps.handBack(create, friends);
    }

    /** Waits for the picker's icons and taps the first. */
    private static void tapFirstIcon(GridView grid) {
        // Needs both an adapter and a laid-out child, since getChildAt(0) reads a view, not an
        // item; the same tournamentIconIV id serves both the team and the tournament grids.
        AppHarness.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        View icon = grid.getChildAt(0).findViewById(R.id.tournamentIconIV);
        assertNotNull(icon);
        icon.performClick();
    }
}
