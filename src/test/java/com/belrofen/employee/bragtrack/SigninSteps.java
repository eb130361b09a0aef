package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.pushnotification.MyCloudRegistrationService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Steps the sign-in and sign-up tests share. */
final class SigninSteps {

    private SigninSteps() {
    }

    /** A new user who asked for a reset code and typed the mailed code, which the device keeps as EnterResendCodeActivity does; answers the code. */
    static String newUserWithResetCode(String name, String email, String password) throws Exception {
        AppHarness.newUser(name, email, password);
        AppHarness.post("forgetpassword", new JSONObject().put("emailorno", email));
        String code = AppHarness.server().resetCodeOf(email);
        new PrefStore(RuntimeEnvironment.getApplication()).setStringValue("resend_code", code);
        return code;
    }

    /**
     * The country screen the caller started for a result, as the user works it: waits for the list,
     * taps the row with that name (one of the first eight, which the list shows unscrolled), taps Next,
     * and hands the result back to the caller.
     */
    static void pickCountry(Activity caller, String name) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), started.intent.getComponent().getClassName());
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, started.intent).setup().get();
        focusSearch(countries);
        ListView list = (ListView) countries.findViewById(R.id.countryListLV);
        AppHarness.waitUntil(() -> row(list, name) != null);
        row(list, name).performClick();
        countries.findViewById(R.id.btnNext).performClick();
        shadowOf(caller).receiveResult(started.intent, shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());
    }

    /**
     * On a device the window gives its first focusable view, the search box, the focus when it opens (targetSdk 22),
     * and a row tap hides the keyboard from the focused view. Robolectric gives none and answers getCurrentFocus()
     * from its own record, so the test gives it.
     */
    static void focusSearch(CountryActivity countries) {
        View search = countries.findViewById(R.id.etSearch);
        search.requestFocus();
        shadowOf(countries).setCurrentFocus(search);
    }

    /** The shown row of the country list with that name, or null. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView countryName = (TextView) list.getChildAt(i).findViewById(R.id.countryNameTV);
            if (countryName.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the push registration service the screen started, as Android would, until an id is stored. */
    static void runPushRegistration(Activity screen) {
        Intent started = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(MyCloudRegistrationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyCloudRegistrationService.class, started).create().startCommand(0, 1);
        AppHarness.waitUntil(() -> !CommonUtils.getRegistrationId(screen).isEmpty());
    }

    /** Lets the app work for half a second (main looper and background threads), before checking that nothing happened. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        AppHarness.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the app has started another screen, takes it off the started list and answers its class name. */
    static String waitForStarted(Activity screen) {
        AppHarness.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the steps with the app's requests sent to that address (e.g. http://127.0.0.1:1, where none answer, as offline). */
    static void withServer(String url, Runnable steps) {
        String server = AppHarness.server().url();
        System.setProperty("bragtrack.server", url);
        try {
            steps.run();
        } finally {
            System.setProperty("bragtrack.server", server);
        }
    }

    /** Runs the steps with every request answered 502 with an HTML page, as a gateway before a server that is down. */
    static void behindBadGateway(Runnable steps) throws IOException {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><h1>502 Bad Gateway</h1></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            withServer("http://127.0.0.1:" + gateway.getAddress().getPort(), steps);
        } finally {
            gateway.stop(0);
        }
    }

    /** Waits until the screen has started another one, and builds that one as AppHarness.next does. */
    static <T extends Activity> T waitForNext(Activity screen) {
        AppHarness.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return AppHarness.next(screen);
    }
}
