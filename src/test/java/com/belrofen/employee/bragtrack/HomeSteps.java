package com.belrofen.employee.bragtrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.SyncAdapter.SyncAdapter;
import com.belrofen.employee.account.GenericAccountService;
import com.belrofen.employee.customviews.CustomViewPager;
import com.belrofen.employee.pojo.GameInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the home and match tests share: the sync sign-in asks for, the fixtures it fills, the server's view. */
public final class HomeSteps {

    private HomeSteps() {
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

    /** Waits until the live fixtures have shown their cached matches, and returns their pager. */
    public static CustomViewPager fixtures(MainActivity main) {
        AppHarness.waitUntil(() -> main.findViewById(R.id.currentMatchesLV) != null
                && ((ListView) main.findViewById(R.id.currentMatchesLV)).getAdapter() != null);
        return (CustomViewPager) main.findViewById(R.id.pager);
    }

    public static List<String> ids(List<GameInfo> matches) {
        List<String> ids = new ArrayList<>();
        for (GameInfo match : matches) {
            ids.add(match.getMatchID());
        }
        return ids;
    }

    /** The user's predictions of football matches as showmatchlive_result gives them, newest first. */
    public static JSONArray results(String user) throws Exception {
        return AppHarness.post("showmatchlive_result", new JSONObject().put("user_id", user).put("game_id", "2"))
                .getJSONArray("data");
    }

    /** The ids of the matches matchList offers the user. */
    public static List<String> matchList(String user) throws Exception {
        JSONArray data = AppHarness.post("matchList", new JSONObject().put("user_id", user)).getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getString("match_id"));
        }
        return ids;
    }
}
