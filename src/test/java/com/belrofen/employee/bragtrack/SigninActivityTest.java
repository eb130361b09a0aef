/*
 * Runs the sign-in screen's first-run paths. One goes through the intro, MessageActivity and
 * SportsSelectionActivity to SignupActivity. The others are a Facebook sign-in with an email and
 * one without. The Facebook account is supplied as JSON in the LoginButton.ACCOUNT_PROPERTY system
 * property. signOutOfFacebook clears it and logs out of LoginManager, so the next test starts
 * signed out. In these tests Facebook sign-in takes two taps: the first comes before the country
 * is picked, and the second starts MainActivity.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.UtillData;
import com.belrofen.employee.prefstore.PrefStore;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @After
    public void signOutOfFacebook() {
        // The property would otherwise outlive this test and sign the next one in with this
        // account.
        System.clearProperty(LoginButton.ACCOUNT_PROPERTY);
        LoginManager.getInstance().logOut();
    }

    @Test
    public void firstRunGoesThroughTheIntroAndTheFootballPickToSignUp() {
        AppHarness.server();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        View bottomBar = signin.findViewById(R.id.bottom_layout);
        // The bottom bar is clicked only once it is visible.
        AppHarness.waitUntil(() -> bottomBar.getVisibility() == View.VISIBLE);
        bottomBar.performClick();

        MessageActivity message = AppHarness.next(signin);
        View doButton = message.findViewById(R.id.btnDo);
        AppHarness.waitUntil(() -> doButton.getVisibility() == View.VISIBLE);
        doButton.performClick();
        assertTrue(message.isFinishing());

        SportsSelectionActivity sports = AppHarness.next(message);
        View sportsBar = sports.findViewById(R.id.bottom_layout);
        GridView grid = (GridView) sports.findViewById(R.id.grid);
        // Waits for the grid to hold exactly one item, which must be Football.
        AppHarness.waitUntil(() -> sportsBar.getVisibility() == View.VISIBLE && grid.getChildCount() == 1);
        View football = grid.getChildAt(0);
        assertEquals("Football", ((TextView) football.findViewById(R.id.grid_text)).getText().toString());
        grid.performItemClick(football, 0, 0);
        // One selected item reads "1 - Selected".
        assertEquals("1 - Selected", ((TextView) sports.findViewById(R.id.tvSelectedSports)).getText().toString());
        sportsBar.performClick();

        // Continuing shows a dialog. Its button_layout starts SignupActivity and finishes the
        // sports screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_layout).performClick();
        assertEquals(SignupActivity.class.getName(),
                shadowOf(sports).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sports.isFinishing());
    }

    @Test
    public void facebookSignInAsksForTheCountryThenOpensHomeAsTheFacebookUser() throws Exception {
        AppHarness.server();
        // The id is made from the clock so each run signs in a new Facebook account. A remainder
        // of 123456789 gives "1000123456789". The friend's id is this id with "7" appended.
        String fbId = "1000" + Math.abs(System.nanoTime() % 1000000000L);
        String email = AppHarness.uniqueEmail();
        System.setProperty(LoginButton.ACCOUNT_PROPERTY, new JSONObject().put("id", fbId).put("first_name", "Kiran")
                .put("email", email).put("friends", new JSONArray().put(new JSONObject().put("id", fbId + "7").put("name", "Asha")))
                .toString());
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        SigninSteps.runPushRegistration(signin);

        signin.findViewById(R.id.btnFacebook).performClick();
        // The country picked here is what later reads back as user_address.
        SigninSteps.pickCountry(signin, "India");
        signin.findViewById(R.id.btnFacebook).performClick();

        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(signin));
        assertTrue(signin.isFinishing());
        PrefStore prefs = new PrefStore(signin);
        assertTrue(Integer.parseInt(prefs.getStringValue("user_id", "0")) > 277);
        assertEquals("Kiran", prefs.getStringValue("user_name", null));
        assertEquals(email, prefs.getStringValue("user_email_id", null));
        assertEquals("India", prefs.getStringValue("user_address", null));
        assertEquals(fbId, prefs.getStringValue("userFbId", null));
        assertTrue(prefs.getBooleanValue("login_with_facebook", false));
        assertTrue(prefs.getBooleanValue("USER_LOGGED_IN", false));
        // The registration id made on this device must be the one the server has on file for the
        // email.
        assertEquals(CommonUtils.getRegistrationId(signin), AppHarness.server().deviceOf(email));
        Contact friend = null;
        // Looks for the Facebook friend among the contact friends by id. If several match, the
        // last one found is kept.
        for (Contact c : UtillData.getInstance(signin).getContactFriendData()) {
            if (c.getContactId().equals(fbId + "7")) {
                friend = c;
            }
        }
        assertEquals("Asha", friend.getName());
        assertTrue(friend.isFacebookFriend());
    }

    @Test
    public void aFacebookAccountWithoutEmailSignsIn() throws Exception {
        AppHarness.server();
        // The account JSON has no email key, only an id and a first name.
        System.setProperty(LoginButton.ACCOUNT_PROPERTY, new JSONObject().put("id", "1001" + System.nanoTime() % 100000000L)
                .put("first_name", "Ravi").toString());
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.btnFacebook).performClick();
        SigninSteps.pickCountry(signin, "India");
        signin.findViewById(R.id.btnFacebook).performClick();
        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(signin));
        // Sign-in completes, and the first name alone is enough to set user_name.
        assertEquals("Ravi", new PrefStore(signin).getStringValue("user_name", null));
    }
}
