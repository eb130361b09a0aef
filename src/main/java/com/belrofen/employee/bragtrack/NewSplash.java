package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrofen.employee.prefstore.PrefStore;

/**
 * Launcher: opens MainActivity for a signed-in user and SigninActivity otherwise. The extras it
 * was started with (a notification tap's rec_frag, GAME_INFO, COME_FROM_NOTIFICATION_BAR) are
 * passed on unchanged.
 */
public class NewSplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent nextIntent;
        if (new PrefStore(this).getBooleanValue("USER_LOGGED_IN", false)) {
            nextIntent = new Intent(this, MainActivity.class);
        } else {
            nextIntent = new Intent(this, SigninActivity.class);
        }
        nextIntent.putExtras(getIntent());
        startActivity(nextIntent);
        finish();
    }
}
