/*
 * Robolectric tests of the forgot-password flow, from sign-in's forgot-password link through
 * GenerateCodeActivity, EnterResendCodeActivity, ResetPasswordActivity and ResetConfirmActivity,
 * checked against the harness server's answers. Each screen is reached by taking the activity the
 * previous one started, typing into its fields and clicking its send button. Steps that wait on a
 * request use SigninSteps.waitForNext or AppHarness.waitUntil. The two failure cases check that a
 * toast is shown and that no next screen starts.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.prefstore.PrefStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenerateCodeActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void forgotPasswordMailsACodeThatResetsThePasswordAndLeadsBackToSignIn() throws Exception {
        String email = AppHarness.uniqueEmail();
        // The account must exist before a reset can be asked for, and a unique email keeps it
        // apart from accounts made by other tests.
        AppHarness.newUser("Meera", email, "old-pass");
        SignInWithEmailActivity signin = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        signin.findViewById(R.id.forgotPasswordTV).performClick();

        GenerateCodeActivity generate = AppHarness.next(signin);
        ((EditText) generate.findViewById(R.id.etEmailOrPhone)).setText(email);
        generate.findViewById(R.id.btnSend).performClick();
        // The code screen only comes after the send click's request is answered, so it is waited
        // for rather than taken at once.
        EnterResendCodeActivity enterCode = SigninSteps.waitForNext(generate);
        // No code is kept on the device under resend_code, so the code typed below is read from
        // the server.
        assertNull(new PrefStore(enterCode).getStringValue("resend_code", null));
        ((EditText) enterCode.findViewById(R.id.etCode)).setText(AppHarness.server().resetCodeOf(email));
        enterCode.findViewById(R.id.btnSend).performClick();

        // Checking the code starts the reset screen without a wait, unlike the send step above.
        ResetPasswordActivity reset = AppHarness.next(enterCode);
        ((EditText) reset.findViewById(R.id.passwordET)).setText("new-pass");
        ((EditText) reset.findViewById(R.id.confirmPasswordET)).setText("new-pass");
        reset.findViewById(R.id.btnSend).performClick();
        ResetConfirmActivity confirm = SigninSteps.waitForNext(reset);
        confirm.findViewById(R.id.btnSignIn).performClick();
        Intent back = shadowOf(confirm).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), back.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK set, going back to sign-in clears the reset screens from
        // the task.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The new password is proved by logging in against the server directly; status 1 is its
        // success answer.
        assertEquals(1, AppHarness.post("login", new JSONObject().put("login_id", email).put("password", "new-pass"))
                .getInt("status"));
    }

    @Test
    public void anUnknownAccountToastsTheServersMessageAndOpensNoCodeScreen() {
        // Called for its effect, so the harness server is up before the screen is built.
        AppHarness.server();
        GenerateCodeActivity generate = Robolectric.buildActivity(GenerateCodeActivity.class).setup().get();
        // A fresh email has no account, so the server answers with its not-found message, which
        // the toast repeats.
        String email = AppHarness.uniqueEmail();
        ((EditText) generate.findViewById(R.id.etEmailOrPhone)).setText(email);
        generate.findViewById(R.id.btnSend).performClick();
        // The toast only follows the server's answer, so it is waited for; the empty-field case
        // below needs no wait.
        AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account found for " + email, ShadowToast.getTextOfLatestToast());
        // Lets late work finish, so an unwanted screen start would show up in the check below.
        SigninSteps.settle();
        assertNull(shadowOf(generate).getNextStartedActivity());
    }

    @Test
    public void anEmptyAccountFieldToastsAndSendsNothing() {
        AppHarness.server();
        GenerateCodeActivity generate = Robolectric.buildActivity(GenerateCodeActivity.class).setup().get();
        generate.findViewById(R.id.btnSend).performClick();

        // The empty field is caught before any request, so the toast is there as soon as the click
        // returns.
        assertEquals("Enter Email first", ShadowToast.getTextOfLatestToast());
        SigninSteps.settle();
        assertNull(shadowOf(generate).getNextStartedActivity());
    }
}
