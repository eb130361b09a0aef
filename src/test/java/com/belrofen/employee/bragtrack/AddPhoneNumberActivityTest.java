package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belrofen.employee.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPhoneNumberActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Test
    public void aNumberOfOneToTenCharactersGoesOnToLeaguesToFollowWhoseSkipSavesIt() throws Exception {
        String me = AppHarness.signedInNewUser("Zoya");
        MainActivity main = LeagueSteps.home();
        // Drawer entry 8 is the one that opens AddPhoneNumberActivity, which the next line's cast
        // relies on.
        LeagueSteps.openDrawerEntry(main, 8);
        AddPhoneNumberActivity phone = AppHarness.next(main);
        EditText number = (EditText) phone.findViewById(R.id.phoneNumberET);

        phone.findViewById(R.id.btnNext).performClick();
        assertEquals("Please insert phone number first", ShadowToast.getTextOfLatestToast());
        // Eleven characters are one too many: the screen starts no activity.
        number.setText("98765432101");
        phone.findViewById(R.id.btnNext).performClick();
        assertNull(shadowOf(phone).peekNextStartedActivity());
        number.setText("9876543210");
        phone.findViewById(R.id.btnNext).performClick();
        CustomLeagueActivity follow = AppHarness.next(phone);
        // The country comes from the user_address pref that signedInAs writes.
        assertEquals("India", follow.getIntent().getStringExtra("country_name"));

        shadowOf(follow).clickMenuItem(R.id.action_skip);
        TournamentActivityTest.startedHome(follow);
        assertEquals("9876543210", TournamentActivityTest.profile(me).getString("mobile_no"));
    }
}
