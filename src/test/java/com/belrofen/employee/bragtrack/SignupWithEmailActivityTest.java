/*
 * Tests the email sign-up form: one full run from the sign-up screen through push registration and
 * the country pick, then three runs that must not sign anyone in (a taken email, an empty field, a
 * failed network). Each test calls AppHarness.server() first. open() builds the form directly with
 * "India" as its country extra, and fill() sets the three text fields. Failures are read from
 * ShadowToast and ShadowDialog; success is read from the started activity and PrefStore.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupWithEmailActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void signUpFromTheSignUpScreenOpensHomeAsTheNewUser() {
        AppHarness.server();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Push registration runs first so a registration id is stored; the last assertion expects
        // the server to hold that same id as the device of the new email.
        SigninSteps.runPushRegistration(signup);
        SigninSteps.pickCountry(signup, "England");
        // Tapping bottom_layout starts the email form, which AppHarness.next then builds from the
        // started intent.
        signup.findViewById(R.id.bottom_layout).performClick();

        SignupWithEmailActivity form = AppHarness.next(signup);
        String email = AppHarness.uniqueEmail();
        fill(form, "Neha", email, "neha123");
        form.findViewById(R.id.btnSignUp).performClick();

        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(form));
        assertTrue(form.isFinishing());
        PrefStore prefs = new PrefStore(form);
        assertTrue(Integer.parseInt(prefs.getStringValue("user_id", "0")) > 277);
        // USER_LOGIN_ID must mirror user_id after sign-up.
        assertEquals(prefs.getStringValue("user_id", null), prefs.getStringValue("USER_LOGIN_ID", null));
        assertEquals("Neha", prefs.getStringValue("user_name", null));
        assertEquals(email, prefs.getStringValue("user_email_id", null));
        assertEquals("England", prefs.getStringValue("user_address", null));
        // The default passed is true, so this fails unless the form stored false itself.
        assertFalse(prefs.getBooleanValue("login_with_facebook", true));
        assertTrue(prefs.getBooleanValue("USER_LOGGED_IN", false));
        assertEquals(CommonUtils.getRegistrationId(form), AppHarness.server().deviceOf(email));
    }

    @Test
    public void aTakenEmailToastsTheServersMessageAndStaysOnTheForm() {
        AppHarness.server();
        SignupWithEmailActivity form = open();
        // No new address is made here: the server is expected to hold this email already and
        // answer with the message checked below.
        fill(form, "Rahul again", "RAHUL@example.com", "other");
        form.findViewById(R.id.btnSignUp).performClick();

        AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed as well as the toast shown; the call itself needs a
        // dialog to have been opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(new PrefStore(form).getBooleanValue("USER_LOGGED_IN", false));
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        AppHarness.server();
        SignupWithEmailActivity form = open();
        String email = AppHarness.uniqueEmail();
        // Each tap leaves a different field empty; none of the three may open a dialog, start a
        // screen or reach the server.
        fill(form, "", email, "secret");
        form.findViewById(R.id.btnSignUp).performClick();
        fill(form, "Neha", "", "secret");
        form.findViewById(R.id.btnSignUp).performClick();
        fill(form, "Neha", email, "");
        form.findViewById(R.id.btnSignUp).performClick();

        // After the half-second wait, a null latest dialog shows none was ever opened, and a null
        // device shows the email never reached the server.
        SigninSteps.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(AppHarness.server().deviceOf(email));
    }

    @Test
    public void offlineOrAnHtmlAnswerClosesTheDialogAndToasts() throws Exception {
        AppHarness.server();
        SignupWithEmailActivity form = open();
        fill(form, "Neha", AppHarness.uniqueEmail(), "neha123");
        // The same steps run twice, first against a port where nothing listens and then behind a
        // gateway that answers 502 with HTML; ShadowToast.reset makes the second run wait for its
        // own toast.
        Runnable signUp = () -> {
            form.findViewById(R.id.btnSignUp).performClick();
            AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Network Error occured", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            ShadowToast.reset();
        };
        SigninSteps.withServer("http://127.0.0.1:1", signUp);
        SigninSteps.behindBadGateway(signUp);
        // Neither failure may start another screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private static SignupWithEmailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupWithEmailActivity.class)
                .putExtra("country", "India");
        return Robolectric.buildActivity(SignupWithEmailActivity.class, intent).setup().get();
    }

    private static void fill(SignupWithEmailActivity form, String name, String email, String password) {
        ((EditText) form.findViewById(R.id.displayNameET)).setText(name);
        ((EditText) form.findViewById(R.id.emailET)).setText(email);
        ((EditText) form.findViewById(R.id.passwordET)).setText(password);
    }
}
