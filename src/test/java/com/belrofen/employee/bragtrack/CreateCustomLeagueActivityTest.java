package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.bragtrack.LeagueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CreateCustomLeagueActivityTest {

    /** The gallery: every picture it hands out is the one file the test wrote. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aLeagueMadeOfPictureTeamTournamentAndChallengerIsStoredAndTheLeaguesLoadAgain() throws Exception {
        String friend = LeagueSteps.newUser("Farah", "India");
        String me = LeagueSteps.signedInNewUser("Dev", "India");
        LeagueSteps.befriend(me, friend);
        MainActivity main = LeagueSteps.home();
        MyCustomLeaguesFragment leagues = LeagueSteps.openDrawerEntry(main, 3);
        ListView list = (ListView) leagues.getView().findViewById(R.id.lvCustomLeagues);
        AppHarness.waitUntil(() -> list.getAdapter() != null);
        ListAdapter firstLoad = list.getAdapter();
        leagues.getView().findViewById(R.id.createLeagueIV).performClick();
        CreateCustomLeagueActivity create = AppHarness.next(main);

        pickPicture(create, 48, 32);
        create.findViewById(R.id.selectTeamRL).performClick();
        SelectTeamsActivity teams = AppHarness.next(create);
        tapFirstIcon((GridView) teams.findViewById(R.id.gridViewSlide));
        teams.findViewById(R.id.doneIV).performClick();
        LeagueSteps.handBack(create, teams);
        create.findViewById(R.id.SelectTournamentsRL).performClick();
        SelectTournamentActivity tournaments = AppHarness.next(create);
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
        create.findViewById(R.id.btnNext).performClick();

        AppHarness.waitUntil(create::isFinishing);
        assertEquals("League created successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        LeagueSteps.handBack(main, create);
        AppHarness.waitUntil(() -> list.getAdapter() != firstLoad);

        JSONArray mine = LeagueSteps.post("getleague", new JSONObject().put("game_type", "2")
                .put("league_name", name).put("getstatus", "2").put("j_user", me)).getJSONArray("data");
        assertEquals(1, mine.length());
        JSONObject detail = LeagueSteps.post("getleagueindividual", new JSONObject()
                .put("league_id", mine.getJSONObject(0).getString("league_id")).put("league_admin", me));
        JSONObject league = detail.getJSONObject("data");
        assertEquals(1, league.getInt("is_admin"));
        assertEquals("public", league.getString("league_type"));
        assertEquals("Sunday football picks", league.getString("league_desc"));
        assertTrue(league.getString("xmpp_group").endsWith("@conference.example.local"));
        assertEquals("Premier League", detail.getJSONArray("tournaments").getJSONObject(0).getString("tournamentname"));
        assertEquals("Dev", detail.getJSONArray("members_info").getJSONObject(0).getString("user_name"));
        try (InputStream in = new URL(league.getString("league_icons")).openStream()) {
            BufferedImage icon = ImageIO.read(in);
            assertEquals(48, icon.getWidth());
            assertEquals(32, icon.getHeight());
        }
        JSONArray offeredToFriend = LeagueSteps.post("getleague", new JSONObject().put("game_type", "2")
                .put("league_name", name).put("getstatus", "1").put("league_admin", friend)).getJSONArray("data");
        assertEquals(1, offeredToFriend.length());
    }

    @Test
    public void nextRefusesMissingChallengersPictureNameAndDescriptionWithTheCodesMessages() throws Exception {
        String friend = LeagueSteps.newUser("Omar", "India");
        String me = LeagueSteps.signedInNewUser("Lena", "India");
        LeagueSteps.befriend(me, friend);
        AppHarness.server();
        CreateCustomLeagueActivity create = Robolectric.buildActivity(CreateCustomLeagueActivity.class).setup().get();
        View next = create.findViewById(R.id.btnNext);

        next.performClick();
        assertEquals("Please Select Challengers", ShadowToast.getTextOfLatestToast());
        chooseChallenger(create, "Omar");
        next.performClick();
        assertEquals("Pick an image first", ShadowToast.getTextOfLatestToast());
        pickPicture(create, 16, 16);
        next.performClick();
        assertEquals("Enter name first", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.etName)).setText("Nameless " + UUID.randomUUID());
        next.performClick();
        assertEquals("Enter Description first", ShadowToast.getTextOfLatestToast());

        assertFalse(create.isFinishing());
        assertEquals(0, LeagueSteps.post("getleague", new JSONObject().put("game_type", "2").put("league_name", "")
                .put("getstatus", "2").put("j_user", me)).getJSONArray("data").length());
    }

    /** Camera icon, Gallery, and the gallery hands back a picture of that size. */
    private static void pickPicture(CreateCustomLeagueActivity create, int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        create.findViewById(R.id.ivCameraIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryIV).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    /** The challengers screen: the friend's Add, then Done, handed back. */
    private static void chooseChallenger(CreateCustomLeagueActivity create, String name) {
        create.findViewById(R.id.friend_selectionRL).performClick();
        FriendListActivity friends = AppHarness.next(create);
        GridView grid = (GridView) friends.findViewById(R.id.gridViewSlide);
        AppHarness.waitUntil(() -> LeagueSteps.row(grid, R.id.contactNameTV, name) != null);
        View row = LeagueSteps.row(grid, R.id.contactNameTV, name);
        row.findViewById(R.id.addFriendIV).performClick();
        assertEquals("Added", text(row, R.id.addFriendIV));
        friends.findViewById(R.id.doneIV).performClick();
        LeagueSteps.handBack(create, friends);
    }

    /** Waits for the picker's icons and taps the first. */
    private static void tapFirstIcon(GridView grid) {
        AppHarness.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        View icon = grid.getChildAt(0).findViewById(R.id.tournamentIconIV);
        assertNotNull(icon);
        icon.performClick();
    }
}
