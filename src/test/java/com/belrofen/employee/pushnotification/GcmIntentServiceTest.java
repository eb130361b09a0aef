/*
 * Robolectric tests that send GCM messages through GcmBroadcastReceiver and GcmIntentService and
 * check what they produce. The outputs checked are rows in the notification database, the stored
 * notification count, sent broadcasts, status-bar notifications and the intents their taps carry,
 * and what MainActivity shows when opened with such an intent. Each test starts from AppHarness's
 * server and a fresh database, may sign a user in and may fake which activity is on top. Then it
 * calls push, which returns only after the service has stopped itself, so every later assertion
 * sees finished work. The helpers read Robolectric's shadows of the application,
 * NotificationManager and ActivityManager.
 */
package com.belrofen.employee.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.NotificationDBAdapter;
import com.belrofen.employee.adapters.PageAdapter;
import com.belrofen.employee.bragtrack.FragmentUpcomingMatches;
import com.belrofen.employee.bragtrack.HomeSteps;
import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.NewSplash;
import com.belrofen.employee.bragtrack.NotifiacationFragment;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.pojo.NotifiactionModel;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.customviews.CustomViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        app = RuntimeEnvironment.getApplication();
        // The tests assert exact row counts (one row, or none), so each needs the notification
        // table as freshDatabase leaves it rather than as an earlier test filled it.
        AppHarness.freshDatabase();
    }

    @Test
    public void backgroundInviteIsStoredCountedAndItsTapOpensTheInbox() {
        AppHarness.signedInAs("950", "Nadia");
        // No activity is put on top here (see inFront), which is the background case this test
        // covers; page_index 4 with league fields makes the push an invite.
        push("page_index", "4", "league_id", "1", "league_user", "902", "message", "Priya invited you to Office Football League");

        List<NotifiactionModel> rows = NotificationDBAdapter.getNotificationDbAdapter(app).getAllNotifications();
        assertEquals(1, rows.size());
        assertEquals(4, rows.get(0).getPageIndex());
        assertEquals("1", rows.get(0).getLeagueIdOrContactId());
        // In the background the stored count goes from 0 to 1; the in-front test below shows it
        // staying at 0.
        assertEquals(1, new PrefStore(app).getInegerValue("notification_count", 0));
        // broadcasts() lists every action the application sent, so this passes if any broadcast
        // carried notification_action.
        assertTrue(broadcasts().contains("notification_action"));

        // Notifications are read under id 1 throughout these tests.
        Notification shown = shadowOf(notificationManager()).getNotification(1);
        assertEquals("Priya invited you to Office Football League", shadowOf(shown).getContentText().toString());
        // getSavedIntent gives back the Intent the PendingIntent was built from, so component and
        // extras can be checked without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Opening MainActivity with the tap's own intent mimics the user tapping the notification;
        // the check passes once the inbox fragment is in content_frame and the message and its
        // JOIN text appear as consecutive lines of AppHarness.texts.
        AppHarness.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotifiacationFragment
                && AppHarness.texts(main.findViewById(R.id.content_frame)).contains("Priya invited you to Office Football League\nJOIN"));
    }

    @Test
    public void matchPushedWhileMainActivityIsInFrontGoesOnTheLiveFixtures() throws Exception {
        AppHarness.signedInNewUser("Push Tester");
        HomeSteps.sync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomViewPager fixtures = HomeSteps.fixtures(main);
        List<String> cached = HomeSteps.ids(((PageAdapter) fixtures.getAdapter()).getUpdatedList());
        // This is the baseline list before the push, so the later check can show where the pushed
        // match is put.
        assertEquals(Arrays.asList("4", "5", "6"), cached);

        // This must come before push, because the service looks at the running tasks while it
        // handles the message.
        inFront(MainActivity.class);
        push(match("99", "page_index", "1", "message", "Brazil vs Argentina is open for brags"));

        // The expected list keeps 4, 5 and 6 after 99, so the pushed match is put in front of the
        // cached fixtures rather than replacing them.
        AppHarness.waitUntil(() -> HomeSteps.ids(((PageAdapter) fixtures.getAdapter()).getUpdatedList())
                .equals(Arrays.asList("99", "4", "5", "6")));
        assertEquals(View.VISIBLE, fixtures.getVisibility());
        assertEquals(1, NotificationDBAdapter.getNotificationDbAdapter(app).getAllNotifications().size());
        // The match is still stored as one row, but nothing is posted to the status bar while
        // MainActivity is on top.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    /**
     * The tap on a pushed match opens the live fixtures, and MainActivity sends the match on to them as
     * display_match. Whether it then stays on the pager depends on whether the fixtures' loads end before
     * it arrives (each load replaces the pager's list), so that is not asserted here.
     */
    @Test
    public void tappedMatchPushOpensTheLiveFixturesAndSendsTheMatchOn() throws Exception {
        AppHarness.signedInAs("950", "Nadia");
        push(match("99", "page_index", "1", "message", "Brazil vs Argentina is open for brags"));

        Intent tap = tapIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries a GameInfo built from the payload; its match id must equal the pushed
        // match_id, 99.
        assertEquals("99", ((GameInfo) tap.getSerializableExtra("GAME_INFO")).getMatchID());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppHarness.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentUpcomingMatches);
        // The loop keeps the last display_match broadcast; if there is none, sent stays null and
        // the assertion below fails with a NullPointerException.
        Intent sent = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (broadcast.getAction().equals("display_match")) {
                sent = broadcast;
            }
        }
        assertEquals("99", ((GameInfo) sent.getSerializableExtra("GAME_INFO")).getMatchID());
    }

    /** Where the tap leads and which screen it asks for, by sign-in and page. */
    @Test
    public void tapOpensNewSplashWhenSignedOutAndAsksForTheScreenOfThePage() {
        // No user is signed in yet, so the tap should lead to NewSplash whatever the page.
        push("page_index", "5", "sender_id", "904", "message", "Tom sent you a friend request");
        Intent tap = tapIntent();
        assertEquals(NewSplash.class.getName(), tap.getComponent().getClassName());
        // Signed out, rec_frag is 0; signed in, it carries the page, as the second push shows with
        // 2.
        assertEquals(0, tap.getIntExtra("rec_frag", -1));
        assertTrue(tap.getBooleanExtra("COME_FROM_NOTIFICATION_BAR", false));

        AppHarness.signedInAs("950", "Nadia");
        push("page_index", "2", "sender_id", "902", "message", "Your brag was settled");
        // tapIntent reads id 1 again, so this passes only if the second notification replaced the
        // first under that id.
        tap = tapIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("rec_frag", -1));
        // The count is 2, not 1, so the push sent while signed out was counted too.
        assertEquals(2, new PrefStore(app).getInegerValue("notification_count", 0));
    }

    /**
     * In front, a push lands in the open inbox; an invite is counted in memory only and not notified,
     * a friend request is notified too.
     */
    @Test
    public void inFrontPushesShowUpInTheOpenInboxAndOnlyFriendRequestsNotify() {
        AppHarness.signedInAs("950", "Nadia");
        // rec_frag 4 asks MainActivity for the inbox, the same screen a page 4 tap opens in the
        // first test.
        Intent tap = new Intent(app, MainActivity.class).putExtra("rec_frag", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppHarness.waitUntil(() -> main.findViewById(R.id.lvNitifications) != null);
        // The view is fetched once, so the checks below watch this same list as pushes arrive.
        View inbox = main.findViewById(R.id.lvNitifications);
        inFront(MainActivity.class);
        // CommonUtils.NOTIFICATIONS is a static field that setUp does not touch, so only its
        // increase is checked: counted + 1 after the first push, counted + 2 after the second.
        int counted = CommonUtils.NOTIFICATIONS;

        push("page_index", "4", "league_id", "1", "league_user", "902", "message", "Join Office Football League");
        // Exact equality shows the inbox holds just this one row.
        AppHarness.waitUntil(() -> AppHarness.texts(inbox).equals("Join Office Football League\nJOIN\n"));
        assertEquals(counted + 1, CommonUtils.NOTIFICATIONS);
        // In front, the stored count stays at 0, unlike the 1 in the background test.
        assertEquals(0, new PrefStore(app).getInegerValue("notification_count", 0));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        push("page_index", "5", "sender_id", "904", "message", "Tom sent you a friend request");
        // startsWith is enough because the new request is expected first, with the earlier invite
        // after it.
        AppHarness.waitUntil(() -> AppHarness.texts(inbox).startsWith("Tom sent you a friend request\nJOIN\n"));
        assertEquals(counted + 2, CommonUtils.NOTIFICATIONS);
        assertEquals("Tom sent you a friend request", shadowOf(shadowOf(notificationManager()).getNotification(1)).getContentText().toString());
    }

    /** GCM status messages only notify; other types and payloads without a page are dropped. */
    @Test
    public void statusMessagesOnlyNotifyAndOtherMessagesAreDropped() {
        AppHarness.signedInAs("950", "Nadia");
        push("message_type", "deleted_messages", "message", "lost");
        Notification shown = shadowOf(notificationManager()).getNotification(1);
        // A deleted_messages status shows a fixed prefix followed by text the service adds, so
        // only the prefix is compared.
        assertTrue(shadowOf(shown).getContentText().toString().startsWith("Deleted messages on server: "));
        assertNull(shadowOf(shown.contentIntent).getSavedIntent().getSerializableExtra("GAME_INFO"));
        // Cleared so that the emptiness check below sees only what the next two pushes post.
        notificationManager().cancelAll();

        // One push has an unknown message_type despite having a page, the other has a page_index
        // but no type; both must leave no notification, row or broadcast.
        push("message_type", "something_new", "page_index", "5", "message", "ignored");
        push("message", "no page index");
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertTrue(NotificationDBAdapter.getNotificationDbAdapter(app).getAllNotifications().isEmpty());
        // broadcasts() covers the whole test, so this also shows the deleted_messages push sent no
        // notification_action.
        assertFalse(broadcasts().contains("notification_action"));
    }

    /**
     * Delivers a GCM message as a run does: the RECEIVE broadcast reaches GcmBroadcastReceiver, which
     * starts GcmIntentService; the service then runs as Android runs it, until it stops itself.
     */
    private void push(String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments alternate key and value: ("page_index", "4") puts page_index=4. An odd count
        // reads past the end and throws ArrayIndexOutOfBoundsException, and a repeated key keeps
        // its last value because putExtra replaces.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast to the receiver, which starts the service;
        // without it getNextStartedService finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // If the receiver started no service, started is null and the next line fails with a
        // NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is built from the
        // receiver's intent and given onCreate and onStartCommand (flags 0, startId 1) by hand.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).get();
        // push returns only after the service has called stopSelf, so the caller's assertions see
        // the message fully handled.
        AppHarness.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** A page_index 1 payload for a made-up active match, followed by the given extras. */
    private static String[] match(String id, String... extras) {
        String[] fields = {"match_id", id, "status", "Active", "team1_id", "91", "team2_id", "92",
                "team1", "Brazil", "team2", "Argentina", "team1_shortname", "BRA", "team2_shortname", "ARG",
                "team1_icon", "", "team2_icon", "", "tournament_name", "Friendly", "tournamenticon", "",
                "hosting_country", "Maracana", "startdate", "Sat, Jun 20", "starttime", "20:00", "gamename", "Football"};
        // The extras go after the fixed fields, so through push an extra with the same key as a
        // field overrides it.
        String[] all = new String[fields.length + extras.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(extras, 0, all, fields.length, extras.length);
        return all;
    }

    /** Robolectric answers getRunningTasks with an empty list; this puts the activity on top. */
    private void inFront(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        // The faked task list stays in place for the rest of the test, so every later push sees
        // this activity on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private Intent tapIntent() {
        // This always reads notification id 1 and throws NullPointerException if nothing is posted
        // there.
        return shadowOf(shadowOf(notificationManager()).getNotification(1).contentIntent).getSavedIntent();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Actions are collected in send order and include the RECEIVE intent that push itself
        // broadcasts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }
}
