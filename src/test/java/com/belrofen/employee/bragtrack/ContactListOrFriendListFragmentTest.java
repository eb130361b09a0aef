/*
 * Checks the two tabs of the friend list screen. The friends tab combines server friends with
 * Facebook friends and filters them by the search text. The phone-book tab shows device contacts
 * copied into the contact table. The last two tests look at timing: a reload must not touch the
 * adapter already shown, and switching to the friends tab must not block the UI thread on the
 * network.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.signedInAs;
import static com.belrofen.employee.bragtrack.FriendsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.EditText;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.ContactsDBAdapter;
import com.belrofen.employee.pojo.Contact;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactListOrFriendListFragmentTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Before
    public void setUp() throws Exception {
        noFriendsOrPhoneBookLeft();
    }

    @Test
    public void friendsTabShowsServerAndFacebookFriendsAndSearchFiltersByName() {
        signedInAs("901", "Rahul");
        facebookFriend("100000000000905", "Maria");
        MainActivity main = openFriendList();
        AppHarness.waitUntil(() -> shownNames(grid(main)).size() == 3);
        assertEquals(Arrays.asList("Priya", "Arjun", "Maria"), shownNames(grid(main)));

        ((EditText) main.findViewById(R.id.etSearch)).setText("PRI");
        // The filter ignores case: "PRI" keeps only Priya.
        AppHarness.waitUntil(() -> shownNames(grid(main)).equals(Arrays.asList("Priya")));
    }

    @Test
    public void phoneBookTabShowsTheDevicesContactsCopiedIntoTheContactTableOnlyOnce() {
        signedInAs("901", "Rahul");
        phoneBook("Asha", "+91 98200 11111", "Vikram", "+91 98200 22222");
        MainActivity main = openFriendList();
        main.findViewById(R.id.ivContactList).performClick();
        // No wait follows the tab click: the phone-book names must already be in the grid when the
        // click returns.
        assertEquals(Arrays.asList("Asha", "Vikram"), shownNames(grid(main)));
        assertEquals("+91 98200 22222", ((Contact) grid(main).getAdapter().getItem(1)).getNumber());

        main.findViewById(R.id.ivFriendList).performClick();
        main.findViewById(R.id.ivContactList).performClick();
        assertEquals(Arrays.asList("Asha", "Vikram"), shownNames(grid(main)));
        // Reopening the tab must not copy the contacts again, so the table still holds two rows.
        assertEquals(2, ContactsDBAdapter.getContactDbAdapter(main).getContactsCount());
    }

    @Test
    public void aReloadLeavesTheShownFriendsAloneUntilTheScreenTakesTheNewList() throws Exception {
        String me = AppHarness.signedInNewUser("Lina");
        MainActivity main = openFriendList();
        // The adapter shown before the reload must still report zero friends a second later,
        // although Marco is by then a friend on the server.
        Adapter shown = grid(main).getAdapter();
        AppHarness.befriend(me, AppHarness.newUser("Marco"));
        main.findViewById(R.id.ivFriendList).performClick();
        Thread.sleep(1000); // the list is loaded; the screen has not yet run
        assertEquals(0, shown.getCount());
    }

    @Test
    public void theFriendsTabAnswersAtOnceOnASlowNetwork() throws Exception {
        signedInAs("901", "Rahul");
        MainActivity main = openFriendList();
        try (LeagueSteps.Stall stall = new LeagueSteps.Stall()) {
            long start = System.currentTimeMillis();
            main.findViewById(R.id.ivFriendList).performClick();
            // The click must return within a second while requests are stalled; the test then
            // waits until the stall reports holding one, showing a load did start.
            assertTrue(System.currentTimeMillis() - start < 1000);
            AppHarness.waitUntil(stall::holding);
        }
    }
}
