/*
 * Covers the email sign-in form. A full sign-in goes from SigninActivity through
 * SignInWithEmailActivity to MainActivity, saves the profile in PrefStore and sends the push
 * registration id to the server. A wrong password, a bad-gateway HTML reply and empty fields must
 * each start no home screen. Each test brings up the server, through AppHarness.server() or by
 * creating a user, before building an activity. fill sets both fields before btnLogIn is clicked.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.prefstore.PrefStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInWithEmailActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void signInWithTheSignUpPasswordOpensHomeAsThatUserAndSendsThePushId() throws Exception {
        String email = AppHarness.uniqueEmail();
        String id = AppHarness.newUser("Vikram", email, "vik123");
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Push registration runs before sign-in, so a registration id exists to be sent with the
        // login. The last assertion compares it with the device the server holds for this email.
        SigninSteps.runPushRegistration(signin);
        signin.findViewById(R.id.btnEmail).performClick();

        SignInWithEmailActivity form = AppHarness.next(signin);
        fill(form, email, "vik123");
        form.findViewById(R.id.btnLogIn).performClick();

        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(form));
        assertTrue(form.isFinishing());
        PrefStore prefs = new PrefStore(form);
        // After a sign-in, user_id and USER_LOGIN_ID both hold the new account's id.
        assertEquals(id, prefs.getStringValue("user_id", null));
        assertEquals(id, prefs.getStringValue("USER_LOGIN_ID", null));
        assertEquals("Vikram", prefs.getStringValue("user_name", null));
        assertEquals(email, prefs.getStringValue("user_email_id", null));
        assertEquals("India", prefs.getStringValue("user_address", null));
        assertTrue(prefs.getBooleanValue("USER_LOGGED_IN", false));
        // Only the prefix of the registration id is checked.
        assertTrue(CommonUtils.getRegistrationId(form).startsWith("reg-"));
        assertEquals(CommonUtils.getRegistrationId(form), AppHarness.server().deviceOf(email));
    }

    @Test
    public void aWrongPasswordOpensNoHomeScreen() {
        AppHarness.server();
        SignInWithEmailActivity form = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        fill(form, "rahul@example.com", "priya123");
        form.findViewById(R.id.btnLogIn).performClick();

        // Waits for the latest dialog to close, then settle lets the rejected reply finish before
        // the checks.
        AppHarness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        SigninSteps.settle();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        // A failed sign-in stores neither the user id nor the logged-in flag.
        assertNull(new PrefStore(form).getStringValue("user_id", null));
        assertFalse(new PrefStore(form).getBooleanValue("USER_LOGGED_IN", false));
    }

    @Test
    public void aWrongPasswordOrAnHtmlAnswerIsToasted() throws Exception {
        AppHarness.server();
        SignInWithEmailActivity form = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        fill(form, "rahul@example.com", "priya123");
        form.findViewById(R.id.btnLogIn).performClick();
        AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The seeded account's password here is wrong, so the server's rejection is toasted.
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());

        fill(form, "rahul@example.com", "rahul123");
        // The credentials are now correct, so the "Error occured" toast can only come from the
        // reply behindBadGateway forces.
        SigninSteps.behindBadGateway(() -> {
            form.findViewById(R.id.btnLogIn).performClick();
            AppHarness.waitUntil(() -> "Error occured".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        AppHarness.server();
        SignInWithEmailActivity form = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        // One field is empty on each click. No dialog is ever shown, so the form stops before any
        // request.
        fill(form, "rahul@example.com", "");
        form.findViewById(R.id.btnLogIn).performClick();
        fill(form, "", "rahul123");
        form.findViewById(R.id.btnLogIn).performClick();

        SigninSteps.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private static void fill(SignInWithEmailActivity form, String email, String password) {
        ((EditText) form.findViewById(R.id.emailET)).setText(email);
        ((EditText) form.findViewById(R.id.passwordET)).setText(password);
    }
}
