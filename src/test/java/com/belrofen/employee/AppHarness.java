package com.belrofen.employee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrofen.employee.adapters.ContactsDBAdapter;
import com.belrofen.employee.adapters.NotificationDBAdapter;
import com.belrofen.employee.adapters.RDBAdapterBase;
import com.belrofen.employee.adapters.TournamentDbAdapter;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.stubs.server.RestServer;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: the REST server stand-in, started once and named to the app through the
 * bragtrack.server setting, users made on it and signed in on the device, and waiting on the app's background work.
 */
public final class AppHarness {

    private static RestServer server;

    private AppHarness() {
    }

    public static synchronized RestServer server() {
        if (server == null) {
            try {
                server = RestServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("bragtrack.server", server.url());
        }
        return server;
    }

    /** POSTs the body to the REST stand-in's endpoint, as the app's JsonParser does; answers the JSON reply. */
    public static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url()
                + "/admin/gamerestapinew/index.php/users/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    public static String uniqueEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs up a new user from India on the REST stand-in, as the sign-up screen does; answers the user id. */
    public static String newUser(String name, String email, String password) throws Exception {
        JSONObject answer = post("singup", new JSONObject().put("user_name", name).put("email_id", email)
                .put("password", password).put("u_country", "India"));
        if (answer.getInt("status") != 1) {
            throw new AssertionError(answer.toString());
        }
        return answer.getJSONArray("data").getJSONObject(0).getString("id");
    }

    public static String newUser(String name) throws Exception {
        return newUser(name, uniqueEmail(), "secret");
    }

    /** Writes the prefs an email sign-in from India writes. */
    public static void signedInAs(String id, String name) {
        server();
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        prefs.setStringValue("user_id", id);
        prefs.setStringValue("USER_LOGIN_ID", id);
        prefs.setStringValue("user_name", name);
        prefs.setStringValue("user_address", "India");
        prefs.setBooleanValue("login_with_facebook", false);
        prefs.setBooleanValue("USER_LOGGED_IN", true);
    }

    /** A new user, signed in on the device; answers the user id. */
    public static String signedInNewUser(String name) throws Exception {
        String id = newUser(name);
        signedInAs(id, name);
        return id;
    }

    /** Makes the two users friends on the stand-in: a request, then its acceptance. */
    public static void befriend(String from, String to) throws Exception {
        post("sendrequest", new JSONObject().put("from_user", from).put("to_user", to).put("req_type", "add_friend"));
        post("friend_request_accept", new JSONObject().put("from_user", to).put("to_user", from));
    }

    /**
     * The table adapters and their database helper are process-wide singletons that would hand each test the
     * rows of the tests before it; forgetting them gives the test a new, empty database.
     */
    public static void freshDatabase() throws Exception {
        forget(NotificationDBAdapter.class, "notificationDbAdapter");
        forget(ContactsDBAdapter.class, "contactDBAdapter");
        forget(TournamentDbAdapter.class, "tournamentsDbAdapter");
        forget(RDBAdapterBase.class, "dbHelper");
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, moving its clock on 50 ms a round, and lets background threads work, until the
     * condition holds (10 s at most).
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the app's background loads end within the test that started them: a load still running when its test
     * ends posts into the next test, onto windows that Robolectric has reset since, and breaks that test's layout.
     */
    public static TestRule loadsEndInTheirTest() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                base.evaluate();
                do {
                    waitUntil(() -> !appCodeRunning());
                    shadowOf(Looper.getMainLooper()).idle();
                } while (appCodeRunning());
            }
        };
    }

    /** Whether a thread other than this one runs the app's own code. */
    private static boolean appCodeRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.belrofen.employee.") && !name.startsWith("com.belrofen.employee.stubs.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Creates, starts and resumes the activity that {@code from} started last, with the intent it was given. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews (buttons included) below a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
