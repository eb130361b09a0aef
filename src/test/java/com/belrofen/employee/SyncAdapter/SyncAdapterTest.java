package com.belrofen.employee.SyncAdapter;

import static com.belrofen.employee.AppHarness.post;
import static com.belrofen.employee.AppHarness.signedInNewUser;
import static com.belrofen.employee.bragtrack.HomeSteps.ids;
import static com.belrofen.employee.bragtrack.HomeSteps.sync;
import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.ShadowSyncStatusContentResolver;
import com.belrofen.employee.account.GenericAccountService;
import com.belrofen.employee.adapters.HomeAdapter;
import com.belrofen.employee.adapters.PageAdapter;
import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.bragtrack.SignInWithEmailActivity;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.provider.GameInfoContract;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** The match cache: the sync sign-in asks for, what SyncAdapter stores, and the fixtures reading it back. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    /**
     * The same authority names Robolectric's sync status and the periodic syncs looked up below; a
     * different string would find no recorded sync.
     */
    private static final String AUTHORITY = "com.belrofen.employee.bragtrack";

    @Test
    public void signInAsksForASyncWhoseEndBringsTheCachedMatchesToTheFixtures() throws Exception {
        String email = AppHarness.uniqueEmail();
        AppHarness.newUser("Cache Tester", email, "pw");
        SignInWithEmailActivity signIn = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.emailET)).setText(email);
        ((EditText) signIn.findViewById(R.id.passwordET)).setText("pw");
        signIn.findViewById(R.id.btnLogIn).performClick();
        // The login request runs in the background; the screen finishes only after it succeeds.
        AppHarness.waitUntil(signIn::isFinishing);

        Account account = GenericAccountService.GetAccount();
        // Sign-in must leave exactly one account of the app's type, and it must equal
        // GenericAccountService's account.
        assertEquals(Arrays.asList(account), Arrays.asList(AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType("com.belrofen.employee.bragtrack.account")));
        // Robolectric records the extras of the requested sync, so the test can replay exactly
        // what sign-in asked for.
        Bundle asked = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        assertEquals(1, asked.getInt("what_to_sync"));

        MainActivity main = AppHarness.next(signIn);
        // The first read of the still-empty cache shows the alert message; waiting for it makes
        // sure the sync's data arrives after that first read.
        AppHarness.waitUntil(() -> main.findViewById(R.id.alertmsgTV) != null
                && main.findViewById(R.id.alertmsgTV).getVisibility() == View.VISIBLE);
        // Runs the sync with sign-in's own extras, then ends it so the home screen's status
        // listener rereads the cache.
        sync(asked);
        ShadowSyncStatusContentResolver.syncEnded(account, AUTHORITY);
        ListView weekly = (ListView) main.findViewById(R.id.currentMatchesLV);
        AppHarness.waitUntil(() -> weekly.getAdapter() != null && weekly.getAdapter().getCount() > 0);
        // The weekly list and the pager each get only their own matches from the one cache.
        assertEquals(Arrays.asList("7", "8"), ids(((HomeAdapter) weekly.getAdapter()).getUpdatedList()));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.pager);
        assertEquals(Arrays.asList("4", "5", "6"), ids(((PageAdapter) pager.getAdapter()).getUpdatedList()));
        // A new user's first-run overlay shows over the matches, and the empty first read's message is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // INVISIBLE rather than GONE: the message no longer shows but keeps its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.alertmsgTV).getVisibility());
    }

    @Test
    public void theWeeklyListIsStoredAsUpcomingAndSyncingAgainStoresNoCopies() throws Exception {
        signedInNewUser("Home Tester");
        // Two syncs in a row: nine rows after both means the second replaced rows instead of
        // adding copies.
        sync();
        sync();
        TreeMap<String, String> cached = cache();
        assertEquals(9, rowCount());
        // Weekly matches 7 and 14 carry is_upcoming_match 1; current matches 4 and 13 carry 0.
        assertEquals("1", cached.get("7"));
        assertEquals("1", cached.get("14"));
        assertEquals("0", cached.get("4"));
        assertEquals("0", cached.get("13"));
    }

    @Test
    public void aMatchTheUserPredictedLeavesTheCacheOnTheNextSync() throws Exception {
        String user = signedInNewUser("Home Tester");
        sync();
        post("matchPrediction", new JSONObject().put("id", user).put("match_id", "5").put("team_id", "0")
                .put("match_prediction", "3").put("match_type", "2"));
        sync();
        assertEquals(8, rowCount());
        assertEquals(null, cache().get("5"));
    }

    @Test
    public void aSyncWithoutWhatToSyncDoesNothingSoThePeriodicSyncCarriesIt() throws Exception {
        signedInNewUser("Home Tester");
        // Without what_to_sync in the extras the sync stores nothing.
        sync(new Bundle());
        assertEquals(0, rowCount());

        // Creating the sync account registers one periodic sync of 5 * 60 * 60 = 18000 seconds,
        // five hours; its extras are enough to fill the cache.
        SyncUtils.CreateSyncAccount(RuntimeEnvironment.getApplication());
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(GenericAccountService.GetAccount(), AUTHORITY);
        assertEquals(1, periodic.size());
        assertEquals(5 * 60 * 60, periodic.get(0).period);
        sync(periodic.get(0).extras);
        assertEquals(9, rowCount());
    }

    /** match_id → is_upcoming_match of the cached rows. */
    private static TreeMap<String, String> cache() {
        // A TreeMap keyed by match_id keeps one entry per id, so copies would not show here;
        // rowCount counts them instead.
        TreeMap<String, String> rows = new TreeMap<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GameInfoContract.GameInfo.CONTENT_URI, new String[] {"match_id", "is_upcoming_match"}, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return rows;
    }

    private static int rowCount() {
        // No projection and no selection, so every row in the provider is counted.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GameInfoContract.GameInfo.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
