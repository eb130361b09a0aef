package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.prefstore.PrefStore;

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
    public void resendReplacesTheCodeSoOnlyTheNewOnePasses() throws Exception {
        String email = AppHarness.uniqueEmail();
        String first = SigninSteps.newUserWithResetCode("Omar", email, "omar123");
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterResendCodeActivity.class)
                .putExtra("user_email_id", email);
        EnterResendCodeActivity enterCode = Robolectric.buildActivity(EnterResendCodeActivity.class, intent).setup().get();

        enterCode.findViewById(R.id.tvResend).performClick();
        AppHarness.waitUntil(() -> !first.equals(prefs.getStringValue("resend_code", first)));
        EditText code = (EditText) enterCode.findViewById(R.id.etCode);
        code.setText(first);
        enterCode.findViewById(R.id.btnSend).performClick();
        assertEquals("Please enter correct code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(enterCode).getNextStartedActivity());

        code.setText(prefs.getStringValue("resend_code", null));
        enterCode.findViewById(R.id.btnSend).performClick();
        assertEquals(ResetPasswordActivity.class.getName(),
                shadowOf(enterCode).getNextStartedActivity().getComponent().getClassName());
    }
}
