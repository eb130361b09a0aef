/*
 * Robolectric tests of MainActivity's start-up choices: which fragment the rec_frag extra puts in
 * content_frame, what the drawer entries open, and whether a match passed in GAME_INFO is sent on
 * as a display_match broadcast. The helper start builds the activity from an intent and returns
 * only once content_frame holds a fragment. Broadcasts are read back from the application's shadow
 * and filtered by action.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.signedInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.pojo.GameInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void recFragPicksTheFirstScreenWhichComesOnceTheGameTypesHaveLoaded() throws Exception {
        signedInNewUser("Home Tester");
        assertEquals(ShowResultFragment.class, firstScreen(start(home().putExtra("rec_frag", 2))).getClass());
        // rec_frag 2 gives ShowResultFragment and rec_frag 4 gives NotifiacationFragment.
        assertEquals(NotifiacationFragment.class, firstScreen(start(home().putExtra("rec_frag", 4))).getClass());

        MainActivity main = start(home().putExtra("rec_frag", 1));
        // rec_frag 1 shows the activity's own upcoming-matches fragment instance, not a new one.
        assertSame(main.fragmentUpcomingMatches, firstScreen(main));
        // Two game types loaded, and one view for each was added to ll_gamesTypeContainer.
        assertEquals(2, main.gameTypeInfoList.size());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_gamesTypeContainer)).getChildCount());
    }

    @Test
    public void theDrawerEntriesOpenTheScreens() throws Exception {
        signedInNewUser("Home Tester");
        MainActivity main = start(home());
        ListView entries = (ListView) main.findViewById(R.id.left_drawer);
        // performItemClick is handed a view built by the adapter, since the drawer's rows may not
        // be laid out.
        entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
        // The fragment change is committed rather than run at once, so pending transactions run
        // before it is read.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(ShowResultFragment.class, firstScreen(main).getClass());
        // Entry 6 starts CreateChallengeActivity instead of switching the fragment.
        entries.performItemClick(entries.getAdapter().getView(6, null, entries), 6, 6);
        assertEquals(CreateChallengeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMatchTappedInTheNotificationBarGoesToTheFixturesAsADisplayMatchBroadcast() throws Exception {
        signedInNewUser("Home Tester");
        GameInfo pushed = new GameInfo("7", "1", "3", "Arsenal", "Liverpool", "", "", "Premier League", "London",
                "2026-01-01 16:00:00", false, false, "2", "", "04:00 PM", "Active", "Sunday", "ARS", "LIV", "0");

        start(home().putExtra("GAME_INFO", pushed));
        // Without COME_FROM_NOTIFICATION_BAR, the pushed match is not broadcast.
        assertTrue(displayMatches().isEmpty());

        MainActivity main = start(home().putExtra("GAME_INFO", pushed).putExtra("COME_FROM_NOTIFICATION_BAR", true));
        List<Intent> sent = displayMatches();
        // Broadcasts gather on the application across both starts, so exactly one also shows that
        // the first start sent none.
        assertEquals(1, sent.size());
        // The broadcast carries the pushed match, found by its id "7".
        assertEquals("7", ((GameInfo) sent.get(0).getSerializableExtra("GAME_INFO")).getMatchID());
        assertSame(main.fragmentUpcomingMatches, firstScreen(main));
    }

    private static Intent home() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The first fragment is put in after the activity is set up, so it is waited for.
        AppHarness.waitUntil(() -> firstScreen(main) != null);
        return main;
    }

    private static Fragment firstScreen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<Intent> displayMatches() {
        List<Intent> found = new ArrayList<>();
        // The application's shadow keeps each broadcast sent in the test; only display_match ones
        // are counted.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("display_match".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
