/*
 * Tests the live fixtures screen of the home activity: which synced matches fill the day pager and
 * the weekly list, how the game type strip switches them, and how dragging a match's seek bar
 * predicts a team, a draw or nothing. Predictions are checked on the server through
 * HomeSteps.results and matchList. The brag or confirm dialog that follows each drag is handled
 * through dialogAfter and press. The helpers find the page the pager shows by matching a child's
 * left edge to the scroll offset, and drag replays a touch by calling the seek bar's listener
 * around a progress change.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.signedInNewUser;
import static com.belrofen.employee.bragtrack.HomeSteps.dialogAfter;
import static com.belrofen.employee.bragtrack.HomeSteps.fixtures;
import static com.belrofen.employee.bragtrack.HomeSteps.ids;
import static com.belrofen.employee.bragtrack.HomeSteps.matchList;
import static com.belrofen.employee.bragtrack.HomeSteps.press;
import static com.belrofen.employee.bragtrack.HomeSteps.results;
import static com.belrofen.employee.bragtrack.HomeSteps.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.HomeAdapter;
import com.belrofen.employee.adapters.PageAdapter;
import com.belrofen.employee.customviews.CustomViewPager;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.prefstore.PrefStore;
import com.facebook.share.ShareApi;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The live fixtures (jobs: see the fixtures, switch game type) and predicting a match from them. */
@RunWith(RobolectricTestRunner.class)
public class FragmentUpcomingMatchesTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void fixturesShowTheCachedMatchesOfTheGameTypePickedInTheStrip() throws Exception {
        signedInNewUser("Home Tester");
        // sync fills the match cache before MainActivity is built, so the fixtures come from it on
        // creation.
        sync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomViewPager pager = fixtures(main);
        ListView weekly = (ListView) main.findViewById(R.id.currentMatchesLV);
        // For the first game type, matches 4 to 6 fill the pager and 7 and 8 the weekly list; the
        // prediction tests below rely on match 4 being the first page.
        assertEquals(Arrays.asList("4", "5", "6"), ids(((PageAdapter) pager.getAdapter()).getUpdatedList()));
        assertEquals(Arrays.asList("7", "8"), ids(((HomeAdapter) weekly.getAdapter()).getUpdatedList()));

        main.findViewById(R.id.selectNewGameIV).performClick();
        View strip = main.findViewById(R.id.hsvgamesType);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Cricket\nFootball\n", AppHarness.texts(strip));
        ((ViewGroup) main.findViewById(R.id.ll_gamesTypeContainer)).getChildAt(0).performClick();

        // Picking the first entry, Cricket, hides the strip and saves game id "1"; the weekly list
        // reloads asynchronously and is polled until it holds match 14 alone.
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals("1", new PrefStore(main).getStringValue("whichGameSelectedId", null));
        AppHarness.waitUntil(() -> ids(((HomeAdapter) weekly.getAdapter()).getUpdatedList()).equals(Arrays.asList("14")));
        assertEquals(Arrays.asList("11", "12", "13"), ids(((PageAdapter) pager.getAdapter()).getUpdatedList()));
    }

    @Test
    public void anEmptyCacheShowsTheNoFixturesMessageAndTheGameTypeButtonTogglesTheStrip() throws Exception {
        signedInNewUser("Home Tester");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fixtures screen comes once the game types have loaded.
        AppHarness.waitUntil(() -> main.findViewById(R.id.alertmsgTV) != null
                && main.findViewById(R.id.alertmsgTV).getVisibility() == View.VISIBLE);
        // With nothing synced, the alert text takes the place of the pager, which is gone.
        TextView alert = (TextView) main.findViewById(R.id.alertmsgTV);
        assertTrue(alert.getText().toString().startsWith("No Active Fixtures."));
        assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());

        View strip = main.findViewById(R.id.hsvgamesType);
        // Each tap on the game type button flips the strip between visible and invisible, not
        // gone.
        main.findViewById(R.id.selectNewGameIV).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        main.findViewById(R.id.selectNewGameIV).performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
    }

    @Test
    public void theViewToggleWorksWhileTheFixturesStillLoad() throws Exception {
        signedInNewUser("Home Tester");
        MainActivity main = LeagueSteps.home();
        // Live Fixtures from the drawer, and the toggle tapped at once, before the screen's loads have answered.
        LeagueSteps.openDrawerEntry(main, 0);
        // The toggle shows animatedLL and a second tap sets it gone, even before the screen's
        // loads have answered.
        main.findViewById(R.id.addItemsIV).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.animatedLL).getVisibility());
        main.findViewById(R.id.addItemsIV).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.animatedLL).getVisibility());
    }

    @Test
    public void draggingToTheRightTeamPredictsItAndTheBragDialogSharesAndTakesTheMatchOff() throws Exception {
        String user = signedInNewUser("Home Tester");
        sync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomViewPager pager = fixtures(main);

        // A drag to the right end, fraction 1, picks the second team, which for match 4 is stored
        // as selectedteam "3".
        drag(currentPage(pager), 1);

        // dialogAfter takes the last dialog already seen, or null when there is none, and answers
        // the dialog the prediction opened.
        AlertDialog brag = dialogAfter(null);
        JSONObject prediction = results(user).getJSONObject(0);
        assertEquals("4", prediction.getString("match_id"));
        assertEquals("3", prediction.getString("selectedteam"));
        // The predicted match leaves the user's match list on the server.
        assertFalse(matchList(user).contains("4"));
        assertNotNull(((ImageView) shadowOf(brag).getView()).getDrawable());
        // ShareApi.shared() counts the shares so far; the positive button adds one, and the pager
        // then drops match 4, leaving 5 and 6.
        int shared = ShareApi.shared().size();
        press(brag, DialogInterface.BUTTON_POSITIVE);
        assertEquals(shared + 1, ShareApi.shared().size());
        assertEquals(Arrays.asList("5", "6"), ids(((PageAdapter) pager.getAdapter()).getUpdatedList()));
    }

    @Test
    public void theMiddlePredictsNothingTheDrawAsksFirstAndTheLeftEndPredictsTeamOne() throws Exception {
        String user = signedInNewUser("Home Tester");
        sync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomViewPager pager = fixtures(main);
        View page = currentPage(pager);

        // At half the bar no team is predicted and the draw button stays visible; a draw then goes
        // through a confirm dialog.
        drag(page, 0.5f);
        page.findViewById(R.id.drawIV).performClick();
        AlertDialog ask = dialogAfter(null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.drawIV).getVisibility());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        // No results after the negative button: declining the draw sends nothing.
        assertEquals(0, results(user).length());

        page.findViewById(R.id.drawIV).performClick();
        // Passing the dismissed dialog makes dialogAfter wait for the new confirm rather than
        // answer the old one.
        ask = dialogAfter(ask);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog drawBrag = dialogAfter(ask);
        // A draw is stored as selectedteam "0".
        assertEquals("0", results(user).getJSONObject(0).getString("selectedteam"));
        press(drawBrag, DialogInterface.BUTTON_NEGATIVE);

        // The drawn match leaves the pager two pages; waiting for a shown page other than the old
        // one makes sure the next drag lands on another match.
        AppHarness.waitUntil(() -> pager.getAdapter().getCount() == 2 && shownPage(pager) != null && shownPage(pager) != page);
        GameInfo shown = ((PageAdapter) pager.getAdapter()).getUpdatedList().get(pager.getCurrentItem());
        // Fraction 0 is the left end, which predicts team one of the shown match, read beforehand
        // from the adapter at the pager's current item.
        drag(currentPage(pager), 0);
        dialogAfter(drawBrag);
        JSONObject second = results(user).getJSONObject(0);
        assertEquals(shown.getMatchID(), second.getString("match_id"));
        assertEquals(shown.getTeamOneID(), second.getString("selectedteam"));
    }

    @Test
    public void aPredictionThatDoesNotReachTheServerSaysSoKeepsTheMatchAndCanBeMadeAgain() throws Exception {
        String user = signedInNewUser("Home Tester");
        sync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomViewPager pager = fixtures(main);
        View page = currentPage(pager);
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) { // a slow network, then the connection drops
            long start = System.currentTimeMillis();
            // The drag must return within a second although the Stall holds its request, so
            // sending the prediction does not block the main thread.
            drag(page, 1);
            assertTrue(System.currentTimeMillis() - start < 1000);
            AppHarness.waitUntil(stall::holding);
        }
        AppHarness.waitUntil(() -> "Something went wrong,Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the draw button is still visible and all three matches remain, so the
        // same page can be dragged again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.drawIV).getVisibility());
        assertEquals(Arrays.asList("4", "5", "6"), ids(((PageAdapter) pager.getAdapter()).getUpdatedList()));

        // With the Stall closed, the same drag goes through and match 4 is recorded.
        drag(page, 1);
        dialogAfter(null);
        assertEquals("4", results(user).getJSONObject(0).getString("match_id"));
    }

    // ---- helpers ----

    private static View currentPage(CustomViewPager pager) {
        // A child has width 0 until the pager lays it out, so this polls until a laid-out page is
        // in place.
        AppHarness.waitUntil(() -> shownPage(pager) != null);
        return shownPage(pager);
    }

    private static View shownPage(CustomViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager places pages side by side and scrolls to the current one, so the current
            // page is the laid-out child whose left edge equals the scroll offset; at scrollX 480
            // with pages 480 wide, the page at left 480 matches.
            if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    /** Drags the page's seek bar to the given fraction of its length and lets go. */
    private static void drag(View page, float at) {
        SeekBar seekBar = (SeekBar) page.findViewById(R.id.myseek);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calling start and stop around setProgress replays a user's touch, because setProgress
        // alone never calls onStopTrackingTouch.
        listener.onStartTrackingTouch(seekBar);
        // The fraction scales the bar's max and the cast truncates, so 0.5 of a max of 100 gives
        // 50.
        seekBar.setProgress((int) (seekBar.getMax() * at));
        listener.onStopTrackingTouch(seekBar);
    }
}
