package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.CustomLeagueAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Steps the league and leaderboard tests share. */
public final class LeagueSteps {

    private LeagueSteps() {
    }

    /** A football league the admin made on the stand-in, of Premier League matches; answers its id. */
    static String newLeague(String admin, String name, String type) throws Exception {
        JSONObject answer = AppHarness.post("createleague", new JSONObject().put("league_user", admin)
                .put("league_name", name).put("league_desc", "Made for a test").put("league_game", "2")
                .put("league_type", type).put("league_tournaments", "1").put("league_icons", "iVBORw0KGgo=")
                .put("xmpp_group", System.currentTimeMillis() + "@conference.example.local"));
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        return answer.getJSONArray("data").getJSONObject(0).getString("league_id");
    }

    /** The admin adds the users (comma list of ids) to the league on the stand-in. */
    static void addMembers(String league, String admin, String users) throws Exception {
        AppHarness.post("addmembers_byadmin", new JSONObject().put("league_id", league).put("admin_id", admin)
                .put("league_friend", users));
    }

    /** The home screen, once it shows its first screen. */
    static MainActivity home() {
        AppHarness.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return main;
    }

    /** Taps the drawer entry at that position; answers the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openDrawerEntry(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        main.getSupportFragmentManager().executePendingTransactions();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** "League Tables" in the drawer; answers its list once it shows the user's leagues. */
    static ListView leagueTables(MainActivity main) {
        openDrawerEntry(main, 2);
        ListView list = (ListView) main.findViewById(R.id.lvLeaderBoard);
        AppHarness.waitUntil(() -> list.getAdapter() instanceof CustomLeagueAdapter);
        return list;
    }

    /** "My Leagues" in the drawer; answers its list once it has loaded. */
    static ListView myLeagues(MainActivity main) {
        openDrawerEntry(main, 3);
        ListView list = (ListView) main.findViewById(R.id.lvCustomLeagues);
        AppHarness.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Camera icon, Gallery, and the gallery hands back a picture of that size (the camera's photo under a file:
     * address fails in Robolectric, and Robolectric has no media store: the content resolver answers with a cursor).
     */
    public static void pickPicture(CreateCustomLeagueActivity create, int width, int height) throws Exception {
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://pictures.test/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{png.getPath()}});
        shadowOf(create.getContentResolver()).setCursor(picked, cursor);
        create.findViewById(R.id.ivCameraIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryIV).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The row the list's adapter makes at each position whose text view (id) reads text; null if none. */
    static View row(AdapterView<?> list, int id, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View shown = list.getChildAt(i - list.getFirstVisiblePosition());
            View row = shown != null ? shown : adapter.getView(i, null, list);
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the result the child screen set back to the screen that started it for a result. */
    static void handBack(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /**
     * A stalled network: while open, the app's requests go to a server that takes them and answers none. Closing
     * it (on its own 3 s after it took the first request) fails the requests it holds and points the app back at
     * the stand-in.
     */
    static final class Stall implements AutoCloseable {
        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        private final List<Socket> held = new CopyOnWriteArrayList<>();
        private final Timer timer = new Timer(true);

        Stall() throws IOException {
            System.setProperty("bragtrack.server", "http://127.0.0.1:" + server.getLocalPort());
            new Thread(() -> {
                try {
                    while (true) {
                        take(server.accept());
                    }
                } catch (IOException closed) {
                    // closed
                }
            }).start();
        }

        private synchronized void take(Socket socket) throws IOException {
            if (server.isClosed()) {
                socket.close(); // taken as close() ran
                return;
            }
            if (held.isEmpty()) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 3000);
            }
            held.add(socket);
        }

        /** Whether it holds a request unanswered. */
        boolean holding() {
            return !server.isClosed() && !held.isEmpty();
        }

        @Override
        public synchronized void close() {
            timer.cancel();
            System.setProperty("bragtrack.server", AppHarness.server().url());
            try {
                server.close();
                for (Socket socket : held) {
                    socket.close();
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
