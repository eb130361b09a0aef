/*
 * Drives ResetPasswordActivity for an account that SigninSteps.newUserWithResetCode has set up
 * with "old-pass". Each outcome is checked through a real sign-in or the login endpoint. Matching
 * passwords lead to ResetConfirmActivity, and afterwards only the new password signs in. A
 * mismatch toasts and leaves the old password working. A server that doesn't answer gives a
 * generic toast and starts nothing. setPasswords fills both fields before btnSend is clicked.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void signInTakesTheNewPasswordAndNotTheOldEvenWithAnotherUsersIdOnTheDevice() throws Exception {
        String email = AppHarness.uniqueEmail();
        SigninSteps.newUserWithResetCode("Sara", email, "old-pass");
        // A different user_id is stored on the device before the reset screen starts. The reset
        // must therefore reach the email's account and not the stored id.
        new PrefStore(RuntimeEnvironment.getApplication()).setStringValue("user_id", "901");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        setPasswords(reset, "new-pass", "new-pass");
        reset.findViewById(R.id.btnSend).performClick();
        assertEquals(ResetConfirmActivity.class.getName(), SigninSteps.waitForStarted(reset));

        SignInWithEmailActivity signin = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.emailET)).setText(email);
        ((EditText) signin.findViewById(R.id.passwordET)).setText("old-pass");
        signin.findViewById(R.id.btnLogIn).performClick();
        // Waits for the latest dialog to close, then settle lets the rejected sign-in finish
        // before the check that nothing was started.
        AppHarness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        SigninSteps.settle();
        assertNull(shadowOf(signin).getNextStartedActivity());

        ((EditText) signin.findViewById(R.id.passwordET)).setText("new-pass");
        signin.findViewById(R.id.btnLogIn).performClick();
        assertEquals(MainActivity.class.getName(), SigninSteps.waitForStarted(signin));
        // The seeded rahul account still logs in with its own password, so the reset did not
        // change the account behind the stored user_id.
        assertEquals(1, AppHarness.post("login", new JSONObject().put("login_id", "rahul@example.com")
                .put("password", "rahul123")).getInt("status"));
    }

    @Test
    public void aMismatchedConfirmationToastsAndKeepsTheOldPassword() throws Exception {
        String email = AppHarness.uniqueEmail();
        SigninSteps.newUserWithResetCode("Sara", email, "old-pass");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // The confirmation differs by one character.
        setPasswords(reset, "new-pass", "new-pas");
        reset.findViewById(R.id.btnSend).performClick();

        // The toast is read without waiting, so the mismatch is reported during the click itself.
        assertEquals("confirm password must be same", ShadowToast.getTextOfLatestToast());
        SigninSteps.settle();
        assertNull(shadowOf(reset).getNextStartedActivity());
        // A login status of 1 with "old-pass" shows the password was left unchanged.
        assertEquals(1, AppHarness.post("login", new JSONObject().put("login_id", email).put("password", "old-pass"))
                .getInt("status"));
    }

    @Test
    public void offlineTheSendToastsAndOpensNoConfirmation() throws Exception {
        SigninSteps.newUserWithResetCode("Sara", AppHarness.uniqueEmail(), "old-pass");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        setPasswords(reset, "new-pass", "new-pass");
        // The server address given to withServer has nothing answering, so the send fails. The
        // wait accepts any toast, and its text is checked after the block.
        SigninSteps.withServer("http://127.0.0.1:1", () -> {
            reset.findViewById(R.id.btnSend).performClick();
            AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Something went wrong,Please try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    private static void setPasswords(ResetPasswordActivity reset, String password, String confirmation) {
        ((EditText) reset.findViewById(R.id.passwordET)).setText(password);
        ((EditText) reset.findViewById(R.id.confirmPasswordET)).setText(confirmation);
    }
}
