/*
 * Runs the Facebook login task directly against a sign-in screen. A second login with the same
 * Facebook id must land on the home screen with the user id saved at the first login. An HTML
 * answer behind a bad gateway must instead toast an error and open nothing. Both tests read the
 * outcome from the started activity, the saved preferences and the latest toast.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.prefstore.PrefStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FBLoginBGTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void aReturningFacebookUserGetsTheAccountMadeAtTheFirstLogin() throws Exception {
        AppHarness.server();
        // The id comes from the clock, so a nanoTime ending in 123456789 gives "2000123456789",
        // and each run uses a Facebook id no earlier run registered.
        String fbId = "2000" + Math.abs(System.nanoTime() % 1000000000L);
        String email = AppHarness.uniqueEmail();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        PrefStore prefs = new PrefStore(signin);

        new FBLoginBG(signin, null, "Dev", fbId, email, "12345", "android", "India").execute();
        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(signin));
        String first = prefs.getStringValue("user_id", null);
        assertTrue(Integer.parseInt(first) > 277);

        // Taking the first home intent off the queue lets the next waitForStarted see only the
        // second login's start.
        shadowOf(signin).getNextStartedActivity();
        // With the saved id cleared, the id stored after the second login comes only from its own
        // answer, so equality with first shows the server returned the same account.
        prefs.setStringValue("user_id", null);
        new FBLoginBG(signin, null, "Dev", fbId, email, "12345", "android", "India").execute();
        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(signin));
        assertEquals(first, prefs.getStringValue("user_id", null));
    }

    @Test
    public void anHtmlAnswerIsToastedAndOpensNoHome() throws Exception {
        AppHarness.server();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Inside behindBadGateway the login gets an HTML answer. execute's checked exception is
        // rethrown as an AssertionError because the lambda cannot throw it, and the toast is
        // awaited inside so it arrives before the gateway is lifted.
        SigninSteps.behindBadGateway(() -> {
            try {
                new FBLoginBG(signin, null, "Dev", "2001", AppHarness.uniqueEmail(), "12345", "android", "India").execute();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Something went wrong,Please try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signin).getNextStartedActivity());
    }
}
