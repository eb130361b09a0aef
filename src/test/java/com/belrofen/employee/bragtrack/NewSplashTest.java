/*
 * Launching NewSplash on a fresh install leads to SigninActivity, as AppHarness.next returns it.
 * The test waits for the sign-in screen's bottom layout to show, then checks that both the
 * Facebook and email buttons are visible and that the splash is finishing.
 */
package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belrofen.employee.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewSplashTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void freshInstallLandsOnSignInWithFacebookAndEmailButtons() {
        // Called before the splash is built, because setup() already runs the splash's launch
        // code.
        AppHarness.server();
        Activity splash = Robolectric.buildActivity(NewSplash.class).setup().get();
        Activity screen = AppHarness.next(splash);
        assertEquals(SigninActivity.class, screen.getClass());
        // The button checks run only after the bottom layout has turned visible, so they don't
        // read the buttons before the sign-in screen has finished showing itself.
        AppHarness.waitUntil(() -> screen.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnFacebook).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnEmail).getVisibility());
        assertTrue(splash.isFinishing());
    }
}
