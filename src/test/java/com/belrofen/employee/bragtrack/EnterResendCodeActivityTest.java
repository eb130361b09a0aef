/*
 * Checks that resending a password reset code replaces the old one. A user with a reset code opens
 * the code screen and taps Resend. The old code is then turned down on the new password screen,
 * while the server's newest code leads to the reset confirmation, and login with the new password
 * succeeds. resetWith drives the code screen and the new password screen in turn, and resetCodeOf
 * reads the server's current code.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class EnterResendCodeActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void resendReplacesTheCodeSoOnlyTheNewOneResetsThePassword() throws Exception {
        String email = AppHarness.uniqueEmail();
        // first is the code issued when the reset was asked for; the account's old password is
        // "omar123".
        String first = SigninSteps.newUserWithResetCode("Omar", email, "omar123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterResendCodeActivity.class)
                .putExtra("user_email_id", email);
        EnterResendCodeActivity enterCode = Robolectric.buildActivity(EnterResendCodeActivity.class, intent).setup().get();

        enterCode.findViewById(R.id.tvResend).performClick();
        // Resend answers asynchronously, so the test polls until the server's stored code differs
        // from first.
        AppHarness.waitUntil(() -> !first.equals(AppHarness.server().resetCodeOf(email)));
        // The stale code still gets past the code screen; the rejection toast comes from the new
        // password screen, which then starts nothing.
        ResetPasswordActivity reset = resetWith(enterCode, first);
        AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter correct code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivity());

        reset = resetWith(enterCode, AppHarness.server().resetCodeOf(email));
        assertEquals(ResetConfirmActivity.class.getName(), SigninSteps.waitForStarted(reset));
        // Status 1 from a login with "new-pass" shows the reset took effect on the server.
        assertEquals(1, AppHarness.post("login", new JSONObject().put("login_id", email).put("password", "new-pass"))
                .getInt("status"));
    }

    /** Types the code, goes on to the new password screen and sends a new password there. */
    private static ResetPasswordActivity resetWith(EnterResendCodeActivity enterCode, String code) {
        ((EditText) enterCode.findViewById(R.id.etCode)).setText(code);
        enterCode.findViewById(R.id.btnSend).performClick();
        // The code screen starts ResetPasswordActivity without checking the code itself, as the
        // stale code passing this step shows.
        ResetPasswordActivity reset = AppHarness.next(enterCode);
        ((EditText) reset.findViewById(R.id.passwordET)).setText("new-pass");
        ((EditText) reset.findViewById(R.id.confirmPasswordET)).setText("new-pass");
        reset.findViewById(R.id.btnSend).performClick();
        return reset;
    }
}
