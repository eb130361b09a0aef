package com.belrofen.employee.bragtrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.SyncAdapter.SyncAdapter;
import com.belrofen.employee.account.GenericAccountService;
import com.belrofen.employee.prefstore.PrefStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Steps the home and match tests share: a new signed-in user, the sync sign-in asks for, the server's view. */
public final class HomeSteps {

    private HomeSteps() {
    }

    /** Signs up a new user on the server stand-in and writes the prefs an email sign-in writes; answers the id. */
    public static String signedInNewUser() throws Exception {
        JSONObject reply = post("singup", new JSONObject().put("user_name", "Home Tester")
                .put("email_id", UUID.randomUUID() + "@example.com").put("password", "pw").put("u_country", "India"));
        String id = reply.getJSONArray("data").getJSONObject(0).getString("id");
        signIn(id);
        return id;
    }

    /** The prefs an email sign-in writes for that user. */
    public static void signIn(String id) {
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        prefs.setStringValue("user_id", id);
        prefs.setStringValue("USER_LOGIN_ID", id);
        prefs.setBooleanValue("login_with_facebook", false);
        prefs.setBooleanValue("USER_LOGGED_IN", true);
    }

    /** Runs SyncAdapter with the extras sign-in's sync request carries. */
    public static void sync() {
        Bundle extras = new Bundle();
        extras.putInt("what_to_sync", 1);
        sync(extras);
    }

    public static void sync(Bundle extras) {
        new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(GenericAccountService.GetAccount(),
                extras, "com.belrofen.employee.bragtrack", null, new SyncResult());
    }

    /** The latest dialog (progress dialogs aside) once it is another than previous. */
    public static AlertDialog dialogAfter(AlertDialog previous) {
        AppHarness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's button; the dialog hands the tap on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's predictions of football matches as showmatchlive_result gives them, newest first. */
    public static JSONArray results(String user) throws Exception {
        return post("showmatchlive_result", new JSONObject().put("user_id", user).put("game_id", "2")).getJSONArray("data");
    }

    /** The ids of the matches matchList offers the user. */
    public static List<String> matchList(String user) throws Exception {
        JSONArray data = post("matchList", new JSONObject().put("user_id", user)).getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getString("match_id"));
        }
        return ids;
    }

    public static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHarness.server().url()
                + "/admin/gamerestapinew/index.php/users/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
