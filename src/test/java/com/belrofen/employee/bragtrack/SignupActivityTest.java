/*
 * Drives the sign-up screen's Facebook path: each test puts a fake account, as JSON, into the
 * system property named by LoginButton.ACCOUNT_PROPERTY, builds SignupActivity, picks a country
 * through SigninSteps.pickCountry, taps the Facebook button and waits for MainActivity to start.
 * The stored preferences then show who was signed in. The @After step clears the property and logs
 * out of Facebook, so no account carries into the next test.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.prefstore.PrefStore;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @After
    public void signOutOfFacebook() {
        System.clearProperty(LoginButton.ACCOUNT_PROPERTY);
        LoginManager.getInstance().logOut();
    }

    @Test
    public void facebookSignUpWithThePickedCountryOpensHomeAsANewUser() throws Exception {
        AppHarness.server();
        // A nanosecond remainder gives each run a fresh id, so the server sees a new user;
        // Math.abs keeps a negative nanoTime from putting a minus sign inside the id.
        String fbId = "3000" + Math.abs(System.nanoTime() % 1000000000L);
        System.setProperty(LoginButton.ACCOUNT_PROPERTY, new JSONObject().put("id", fbId).put("first_name", "Lena")
                .put("email", AppHarness.uniqueEmail()).toString());
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The country is picked before the Facebook tap, and the test expects it back as
        // user_address.
        SigninSteps.pickCountry(signup, "France");
        signup.findViewById(R.id.btnFacebook).performClick();

        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(signup));
        PrefStore prefs = new PrefStore(signup);
        assertTrue(Integer.parseInt(prefs.getStringValue("user_id", "0")) > 277);
        assertEquals("Lena", prefs.getStringValue("user_name", null));
        assertEquals("France", prefs.getStringValue("user_address", null));
        assertEquals(fbId, prefs.getStringValue("userFbId", null));
        assertTrue(prefs.getBooleanValue("login_with_facebook", false));
    }

    @Test
    public void aFacebookAccountWithoutEmailSignsUp() throws Exception {
        AppHarness.server();
        // This account JSON has no "email" key; the test asks only that MainActivity starts and
        // the first name is stored.
        System.setProperty(LoginButton.ACCOUNT_PROPERTY, new JSONObject().put("id", "3001" + System.nanoTime() % 100000000L)
                .put("first_name", "Mia").toString());
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        SigninSteps.pickCountry(signup, "France");
        signup.findViewById(R.id.btnFacebook).performClick();
        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(signup));
        assertEquals("Mia", new PrefStore(signup).getStringValue("user_name", null));
    }
}
