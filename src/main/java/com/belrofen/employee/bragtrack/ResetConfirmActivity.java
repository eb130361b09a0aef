/*
 * A one-button screen shown after a password reset. Tapping the button starts SigninActivity as
 * the root of a new task.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Confirms that the password was reset; its button leads back to sign-in, clearing the reset
 * screens from the task.
 */
public class ResetConfirmActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_confirm);
        setTitle("Reset Password");
        Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = new Intent(ResetConfirmActivity.this, SigninActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK. Used together, they finish
                // every activity in the current task first, so pressing back from sign-in cannot
                // return to the reset screens.
                signInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);
            }
        });
    }
}
