/*
 * Drives the custom league browser. Its football and cricket tabs each list only their own game's
 * leagues, and pressing Done while the network stalls and then fails toasts an error, enables the
 * button again and starts no other screen. Each test signs in a new user through AppHarness,
 * builds the activity, and polls the league list with LeagueSteps.row until the asynchronous loads
 * have answered.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.belrofen.employee.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomLeagueActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void eachTabListsTheLeaguesOfItsGame() throws Exception {
        AppHarness.signedInNewUser("Gita");
        CustomLeagueActivity follow = Robolectric.buildActivity(CustomLeagueActivity.class).setup().get();
        ListView leagues = (ListView) follow.findViewById(R.id.lvCLeague);
        // The football league appears without any tab click, so football is the tab shown first,
        // and the cricket league must be absent until the cricket tab is pressed.
        AppHarness.waitUntil(() -> LeagueSteps.row(leagues, R.id.tvLeagueName, "Office Football League") != null);
        assertNull(LeagueSteps.row(leagues, R.id.tvLeagueName, "Cricket Fans"));

        follow.findViewById(R.id.ivCricketTab).performClick();
        AppHarness.waitUntil(() -> LeagueSteps.row(leagues, R.id.tvLeagueName, "Cricket Fans") != null);
        assertNull(LeagueSteps.row(leagues, R.id.tvLeagueName, "Office Football League"));
        // Switching back checks that each tab press reloads the list, not only the first switch.
        follow.findViewById(R.id.ivFootballTab).performClick();
        AppHarness.waitUntil(() -> LeagueSteps.row(leagues, R.id.tvLeagueName, "Office Football League") != null);
        assertNotNull(leagues.getAdapter());
    }

    @Test
    public void doneOnAFailingNetworkSaysSoAndStaysToTryAgain() throws Exception {
        AppHarness.signedInNewUser("Hana");
        CustomLeagueActivity follow = Robolectric.buildActivity(CustomLeagueActivity.class).setup().get();
        ListView leagues = (ListView) follow.findViewById(R.id.lvCLeague);
        AppHarness.waitUntil(() -> LeagueSteps.row(leagues, R.id.tvLeagueName, "Office Football League") != null);
        // A league is selected first so that Done has a choice to send.
        LeagueSteps.row(leagues, R.id.tvLeagueName, "Office Football League").performClick();
        // Requests made while the Stall is open are held, and waiting on stall::holding makes sure
        // Done's request is among them before the block closes and lets it fail.
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            follow.findViewById(R.id.btnDone).performClick();
            AppHarness.waitUntil(stall::holding);
        }
        // Done being enabled again marks the handled failure, and no started activity shows the
        // screen stayed open for another try.
        AppHarness.waitUntil(() -> follow.findViewById(R.id.btnDone).isEnabled());
        assertEquals("Something went wrong,Please try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(follow).getNextStartedActivity());
    }
}
