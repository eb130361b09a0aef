/*
 * Works the country picker started for a result from the sign-up and sign-in screens. The search
 * box filters the 14 countries, a tap marks a country, a second tap on it clears the mark, and
 * Next returns the pick. Results are passed back by hand with receiveResult, because each activity
 * is built on its own with Robolectric.buildActivity.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountryActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void typingFiltersTheListAndThePickedNameReachesTheSignUpScreen() {
        AppHarness.server();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Setting up the sign-up screen has already started the country picker for a result; its
        // intent is reused to build the picker, so the result matches the request.
        ShadowActivity.IntentForResult started = shadowOf(signup).getNextStartedActivityForResult();
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, started.intent).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.countryListLV);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 14);

        SigninSteps.focusSearch(countries);
        ((EditText) countries.findViewById(R.id.etSearch)).setText("lan");
        // Of the 14 countries only three contain "lan", and New Zealand is one of them.
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 3);
        AppHarness.waitUntil(() -> SigninSteps.row(list, "New Zealand") != null);
        SigninSteps.row(list, "New Zealand").performClick();
        countries.findViewById(R.id.btnNext).performClick();
        shadowOf(signup).receiveResult(started.intent, shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());

        // With a country handed back, tapping the bottom layout goes on to email sign-up and
        // carries the name in the "country" extra.
        signup.findViewById(R.id.bottom_layout).performClick();
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(SignupWithEmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("New Zealand", next.getStringExtra("country"));
    }

    @Test
    public void tappingThePickedCountryAgainClearsThePickAndNextCancels() {
        AppHarness.server();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.btnFacebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(signin).getNextStartedActivityForResult();
        // Drains the same start from the plain started-activity queue, so the check after the
        // second Facebook tap sees only the new intent.
        shadowOf(signin).getNextStartedActivity();
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, started.intent).setup().get();
        SigninSteps.focusSearch(countries);
        ListView list = (ListView) countries.findViewById(R.id.countryListLV);
        AppHarness.waitUntil(() -> SigninSteps.row(list, "India") != null);

        SigninSteps.row(list, "India").performClick();
        AppHarness.waitUntil(() -> SigninSteps.row(list, "India").findViewById(R.id.footballIV).getVisibility() == View.VISIBLE);
        SigninSteps.row(list, "India").performClick();
        AppHarness.waitUntil(() -> SigninSteps.row(list, "India").findViewById(R.id.footballIV).getVisibility() == View.INVISIBLE);

        countries.findViewById(R.id.btnNext).performClick();
        // With the pick cleared, Next ends the picker with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(countries).getResultCode());
        shadowOf(signin).receiveResult(started.intent, shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());
        signin.findViewById(R.id.btnFacebook).performClick();
        // Since no country came back, the Facebook button starts the country picker again instead
        // of going on.
        assertEquals(CountryActivity.class.getName(),
                shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
    }
}
