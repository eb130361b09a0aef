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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Job 1: signing up, signing in and a first Facebook sign-in give the user a chat account the app can log in to. */
@RunWith(RobolectricTestRunner.class)
public class XMPPUserRegistrationBuilderTest {

    @BeforeClass
    public static void startChatServer() throws Exception {
        XmppHarness.start();
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        XmppHarness.stop();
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
        String user = new PrefStore(signUp).getStringValue("user_id", "") + "E";
        AppHarness.waitUntil(() -> XmppHarness.canLogIn(user));
    }

    @Test
    public void signInRegistersUserIdE() throws Exception {
        String[] account = XmppHarness.newUser("Kiran");
        assertFalse(XmppHarness.canLogIn(account[0] + "E"));
        Activity signIn = Robolectric.buildActivity(SignInWithEmailActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.emailET)).setText(account[1]);
        ((EditText) signIn.findViewById(R.id.passwordET)).setText(account[2]);
        signIn.findViewById(R.id.btnLogIn).performClick();
        AppHarness.waitUntil(() -> XmppHarness.canLogIn(account[0] + "E"));
    }

    @Test
    public void firstFacebookSignInRegistersFbIdF() {
        String fbId = String.valueOf(System.currentTimeMillis());
        System.setProperty("bragtrack.facebook.account",
                "{\"id\":\"" + fbId + "\",\"first_name\":\"Lena\",\"email\":\"" + fbId + "@example.com\",\"friends\":[]}");
        SigninActivity signIn = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // No location here: the first tap asks for the country.
        signIn.findViewById(R.id.btnFacebook).performClick();
        Intent askCountry = shadowOf(signIn).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), askCountry.getComponent().getClassName());
        shadowOf(signIn).receiveResult(askCountry, Activity.RESULT_OK, new Intent().putExtra("country", "Germany"));
        signIn.findViewById(R.id.btnFacebook).performClick();
        AppHarness.waitUntil(() -> XmppHarness.canLogIn(fbId + "F"));
    }
}
