/*
 * Checks the My Brags list MainActivity shows for rec_frag 2. The cases are the seeded user's won
 * and lost predictions, a new user's empty state and then a pending prediction, and the offline
 * case. start builds the activity after AppHarness.server(). myBrags additionally waits until the
 * list has an adapter or the alert message shows. rows and row turn the adapter's views into text
 * blocks so each assertion can pick one match by name.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.post;
import static com.belrofen.employee.AppHarness.signedInAs;
import static com.belrofen.employee.AppHarness.signedInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My Brags: the signed-in user's predictions and how they came out. */
@RunWith(RobolectricTestRunner.class)
public class ShowResultFragmentTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void myBragsShowsWhichPredictionsWonAndWhichLost() {
        signedInAs("901", "Rahul");
        ListView results = (ListView) myBrags().findViewById(R.id.resulsLV);
        String rows = rows(results);
        // The whole rows text is the failure message, so a miss shows every block. Each block is
        // the match name, the result, then the score.
        assertTrue(rows, row(rows, "Arsenal vs Chelsea").contains("YOU WON\n2-1\n"));
        assertTrue(rows, row(rows, "Liverpool vs Manchester United").contains("YOU WON\n1-1\n"));
        assertTrue(rows, row(rows, "Barcelona vs Real Madrid").contains("YOU LOST\n1-3\n"));
    }

    @Test
    public void aNewUserSeesTheNoBragsMessageThenWaitingOnceTheyPredict() throws Exception {
        String user = signedInNewUser("Home Tester");
        MainActivity main = myBrags();
        // A new user has no predictions, so the alert message shows and the list is hidden.
        AppHarness.waitUntil(() -> main.findViewById(R.id.alertmsgTV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.resulsLV).getVisibility());

        // The prediction is posted straight to the server, and My Brags is then opened again so it
        // loads the new list.
        post("matchPrediction", new JSONObject().put("id", user).put("match_id", "4").put("team_id", "2")
                .put("match_prediction", "1").put("match_type", "2"));
        String rows = rows((ListView) myBrags().findViewById(R.id.resulsLV));
        assertTrue(rows, row(rows, "Chelsea vs Liverpool").contains("YOU CHOOSE CHE\nWAITING\n"));
    }

    @Test
    public void withoutAConnectionMyBragsSaysSoAndAsksNothing() {
        signedInAs("901", "Rahul");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection. The screen toasts and never sets an
        // adapter.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = start(2);
        assertEquals("Internet Connection lost", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) main.findViewById(R.id.resulsLV)).getAdapter());
    }

    /** MainActivity opened on My Brags (rec_frag 2), once its list has come. */
    private static MainActivity myBrags() {
        MainActivity main = start(2);
        // Either outcome ends the wait: a filled list or the no-brags message.
        AppHarness.waitUntil(() -> ((ListView) main.findViewById(R.id.resulsLV)).getAdapter() != null
                || main.findViewById(R.id.alertmsgTV).getVisibility() == View.VISIBLE);
        return main;
    }

    private static MainActivity start(int recFrag) {
        AppHarness.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("rec_frag", recFrag);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHarness.waitUntil(() -> main.findViewById(R.id.resulsLV) != null);
        return main;
    }

    /** The texts of every row the list's adapter makes, rows apart by a blank line. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Reading through the adapter, not the child views, includes rows that aren't laid out.
        // Passing a null convertView builds a fresh view for each position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(AppHarness.texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /** The row that starts with the match name. */
    private static String row(String rows, String matchName) {
        int start = rows.indexOf(matchName + "\n");
        // Every block ends in a blank line. For "A vs B\nYOU WON\n2-1\n\n...", start is 0 and
        // "\n\n" is found at 18, so substring(0, 19) gives "A vs B\nYOU WON\n2-1\n". An absent
        // name gives "".
        return start < 0 ? "" : rows.substring(start, rows.indexOf("\n\n", start) + 1);
    }
}
