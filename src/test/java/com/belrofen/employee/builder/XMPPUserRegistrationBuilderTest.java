/*
 * Checks that each way into the app leaves a chat account that logs in with the app's password:
 * email sign-up and email sign-in make "<user id>E", and a first Facebook sign-in makes "<Facebook
 * id>F". Each test drives its screen, then polls canLogIn until the account exists, so the
 * registration may finish on a background thread.
 */
package com.belrofen.employee.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.bragtrack.CountryActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.bragtrack.SignInWithEmailActivity;
import com.belrofen.employee.bragtrack.SigninActivity;
import com.belrofen.employee.bragtrack.SignupWithEmailActivity;
import com.belrofen.employee.prefstore.PrefStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Job 1: signing up, signing in and a first Facebook sign-in give the user a chat account the app can log in to. */
@RunWith(RobolectricTestRunner.class)
public class XMPPUserRegistrationBuilderTest extends XmppHarness {

    @After
    public void signOutOfFacebook() {
        // Clears the account set by the Facebook test, so no later test signs in with it.
        System.clearProperty("bragtrack.facebook.account");
    }

    @Test
    public void signUpRegistersUserIdE() {
        Activity signUp = Robolectric.buildActivity(SignupWithEmailActivity.class,
                new Intent().putExtra("country", "India")).setup().get();
        ((EditText) signUp.findViewById(R.id.displayNameET)).setText("Neha");
        ((EditText) signUp.findViewById(R.id.emailET)).setText(UUID.randomUUID() + "@example.com");
        ((EditText) signUp.findViewById(R.id.passwordET)).setText("neha123");
        signUp.findViewById(R.id.btnSignUp).performClick();
        AppHarness.waitUntil(signUp::isFinishing);
        // user_id is read only after the form finishes, since the form stores it on success.
        String user = new PrefStore(signUp).getStringValue("user_id", "") + "E";
        AppHarness.waitUntil(() -> canLogIn(user));
    }

    @Test
    public void signInRegistersUserIdE() throws Exception {
        String email = AppHarness.uniqueEmail();
        String user = AppHarness.newUser("Kiran", email, "secret1") + "E";
        // The account must not exist before sign-in, so the later success comes from the sign-in
        // itself.
        assertFalse(canLogIn(user));
        Activity signIn = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.emailET)).setText(email);
        ((EditText) signIn.findViewById(R.id.passwordET)).setText("secret1");
        signIn.findViewById(R.id.btnLogIn).performClick();
        AppHarness.waitUntil(() -> canLogIn(user));
    }

    @Test
    public void firstFacebookSignInRegistersFbIdF() {
        // The current time as the id makes each run a first Facebook sign-in.
        String fbId = String.valueOf(System.currentTimeMillis());
        System.setProperty("bragtrack.facebook.account",
                "{\"id\":\"" + fbId + "\",\"first_name\":\"Lena\",\"email\":\"" + fbId + "@example.com\",\"friends\":[]}");
        SigninActivity signIn = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // No location here: the first tap asks for the country.
        signIn.findViewById(R.id.btnFacebook).performClick();
        Intent askCountry = shadowOf(signIn).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), askCountry.getComponent().getClassName());
        // The country comes back as RESULT_OK with a "country" extra; the second tap then goes on
        // to sign in.
        shadowOf(signIn).receiveResult(askCountry, Activity.RESULT_OK, new Intent().putExtra("country", "Germany"));
        signIn.findViewById(R.id.btnFacebook).performClick();
        AppHarness.waitUntil(() -> canLogIn(fbId + "F"));
    }
}
