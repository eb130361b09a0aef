/*
 * Exercises the challenge screen. Its game, tournament, match and brag spinners fill from loads
 * that follow one another, and its friend field opens a picker started for a result. Tests either
 * work the real picker (pickFriend) or hand back a ready friend list (chosenFriends). They then
 * tap Create and check the toast, whether the screen finishes, and, through reflection, the game,
 * match and brag ids of the challenge the server stored last (lastChallenge). The second test
 * checks that Create uses the match shown even when another tournament's matches are queued on the
 * UI thread but not yet shown.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.befriend;
import static com.belrofen.employee.AppHarness.newUser;
import static com.belrofen.employee.AppHarness.signedInAs;
import static com.belrofen.employee.bragtrack.FriendsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.pojo.Contact;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateChallengeActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Before
    public void setUp() throws Exception {
        noFriendsOrPhoneBookLeft();
    }

    @Test
    public void challengeAFriendOnAMatchFromTheDrawer() throws Exception {
        String nina = newUser("Nina");
        befriend(nina, newUser("Omar"));
        signedInAs(nina, "Nina");
        MainActivity main = openFriendList();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        // The drawer click at position 6 is the entry that opens the challenge screen.
        CreateChallengeActivity create = AppHarness.next(main);
        Spinner match = (Spinner) create.findViewById(R.id.match_selectionSP);
        // The screen is ready once the match spinner has items and the brag spinner has its two
        // teams; the first tournament and match are then selected by default.
        AppHarness.waitUntil(() -> match.getCount() > 0 && ((Spinner) create.findViewById(R.id.brag_selectionSP)).getCount() == 2);
        assertEquals("World T20", ((Spinner) create.findViewById(R.id.tournament_selectionSP)).getSelectedItem());
        assertEquals("India vs England", match.getSelectedItem());

        // Football, then its second tournament: the match and the brag list follow what is shown.
        Spinner tournament = (Spinner) create.findViewById(R.id.tournament_selectionSP);
        Spinner brag = (Spinner) create.findViewById(R.id.brag_selectionSP);
        ((Spinner) create.findViewById(R.id.game_selectionSP)).setSelection(1);
        // Game position 1 switches to football; the tournament, brag team and match each follow
        // once their loads arrive.
        AppHarness.waitUntil(() -> "Premier League".equals(tournament.getSelectedItem())
                && "Chelsea".equals(brag.getSelectedItem()));
        assertEquals("Chelsea vs Liverpool", match.getSelectedItem());
        tournament.setSelection(1);
        AppHarness.waitUntil(() -> "Real Madrid".equals(brag.getSelectedItem()));
        assertEquals("Real Madrid vs Barcelona", match.getSelectedItem());

        create.findViewById(R.id.friend_selectionRL).performClick();
        pickFriend(create, "Omar");
        assertEquals("1 friends selected", AppHarness.texts(create.findViewById(R.id.friend_selectionRL)).trim());
        create.findViewById(R.id.btnCreateChallenge).performClick();
        AppHarness.waitUntil(create::isFinishing);
        assertEquals("Challenge sent to 1 friend", ShadowToast.getTextOfLatestToast());
        // The stored ids must match the last game, match and brag selections made above.
        assertEquals(Arrays.asList("2", "6", "6"), lastChallenge());
    }

    @Test
    public void aTapOnCreateAsAnotherTournamentsMatchesArriveChallengesTheMatchShown() throws Exception {
        String nina = newUser("Nina");
        String omar = newUser("Omar");
        befriend(nina, omar);
        signedInAs(nina, "Nina");
        CreateChallengeActivity create = Robolectric.buildActivity(CreateChallengeActivity.class).setup().get();
        Spinner match = (Spinner) create.findViewById(R.id.match_selectionSP);
        Spinner brag = (Spinner) create.findViewById(R.id.brag_selectionSP);
        AppHarness.waitUntil(() -> "India".equals(brag.getSelectedItem()));
        ((Spinner) create.findViewById(R.id.game_selectionSP)).setSelection(1);
        AppHarness.waitUntil(() -> "Chelsea".equals(brag.getSelectedItem()));
        chosenFriends(create, friend(omar, "Omar"));
        ((Spinner) create.findViewById(R.id.tournament_selectionSP)).setSelection(1);
        // Runs every task already queued, so the loop below waits only for the second tournament's
        // matches to be posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The second tournament's matches arrive while the UI thread is busy with the tap on Create.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        assertEquals("Chelsea vs Liverpool", match.getSelectedItem());
        create.findViewById(R.id.btnCreateChallenge).performClick();
        AppHarness.waitUntil(create::isFinishing);
        // The stored match is "4", not the "6" the first test stored once the same tournament
        // change had reached the screen.
        assertEquals("4", lastChallenge().get(1));
    }

    @Test
    public void createWithNoFriendChosenIsRefused() throws Exception {
        signedInAs(newUser("Nina"), "Nina");
        CreateChallengeActivity create = Robolectric.buildActivity(CreateChallengeActivity.class).setup().get();
        AppHarness.waitUntil(() -> ((Spinner) create.findViewById(R.id.match_selectionSP)).getSelectedItem() != null);
        create.findViewById(R.id.btnCreateChallenge).performClick();
        assertEquals("Please select friend first to create challenge", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void createWithNoMatchChosenIsRefused() throws Exception {
        signedInAs(newUser("Nina"), "Nina");
        CreateChallengeActivity create = Robolectric.buildActivity(CreateChallengeActivity.class).setup().get();
        // The friend list answers before the match list has arrived.
        chosenFriends(create, friend("902", "Priya"));
        // With friends chosen but no match yet, Create is refused on the match check.
        create.findViewById(R.id.btnCreateChallenge).performClick();
        assertEquals("Please select match first to create challenge", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void aChallengeTheServerRefusesSaysSoAndStays() {
        // User 999999 is one whose challenge the test expects the server to refuse, so the failure
        // toast appears and the screen stays open.
        signedInAs("999999", "Nobody");
        CreateChallengeActivity create = Robolectric.buildActivity(CreateChallengeActivity.class).setup().get();
        AppHarness.waitUntil(() -> ((Spinner) create.findViewById(R.id.match_selectionSP)).getSelectedItem() != null);
        chosenFriends(create, friend("902", "Priya"));
        create.findViewById(R.id.btnCreateChallenge).performClick();
        AppHarness.waitUntil(() -> "Error : Challenge not created".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }

    /** The game, match and brag team of the challenge that the REST stand-in stored last. */
    private static List<String> lastChallenge() throws Exception {
        // Reads the "challenges" list through reflection; with no challenge stored, get(size - 1)
        // throws IndexOutOfBoundsException.
        List<?> challenges = (List<?>) field(field(AppHarness.server(), "st"), "challenges");
        Object last = challenges.get(challenges.size() - 1);
        return Arrays.asList((String) field(last, "game"), (String) field(last, "match"), (String) field(last, "brag"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException; setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The friend picker the screen started for a result, as the user works it: ticks the friend, taps Done. */
    private static void pickFriend(Activity caller, String name) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Fails at once if the screen started anything other than the friend picker.
        assertEquals(FriendListActivity.class.getName(), started.intent.getComponent().getClassName());
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, started.intent).setup().get();
        GridView grid = (GridView) friends.findViewById(R.id.gridViewSlide);
        AppHarness.waitUntil(() -> tile(grid, name) != null);
        tile(grid, name).findViewById(R.id.addFriendIV).performClick();
        friends.findViewById(R.id.doneIV).performClick();
        // Done must finish the picker, or there is no result to hand back.
        assertTrue(friends.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
    }

    /** Opens the friend picker and hands the screen these friends as the picker's answer. */
    private static void chosenFriends(Activity create, Contact... chosen) {
        create.findViewById(R.id.friend_selectionRL).performClick();
        ArrayList<Contact> list = new ArrayList<>();
        for (Contact c : chosen) list.add(c);
        // Pops the picker's start and answers it with RESULT_OK and the chosen contacts under
        // "friend_list", without building the picker at all.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("friend_list", list));
    }

    /**
     * Builds a contact with only the id, the name and the friend flag set; every other field keeps
     * Contact's defaults.
     */
    private static Contact friend(String id, String name) {
        Contact friend = new Contact();
        friend.setContactId(id);
        friend.setName(name);
        friend.setFriend(true);
        return friend;
    }
}
