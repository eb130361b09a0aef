/*
 * Sets a new password after a reset code step. Send requires both fields to be non-empty and
 * equal. Then a ResetPasswordTask thread posts the stored user_id, the stored reset code and the
 * new password through sendDataToServer. The thread maps the HTTP status to the next step: 200
 * opens ResetConfirmActivity, 400 reports a wrong code, and any other status shows a generic
 * error.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.prefstore.PrefStore;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends ActionBarActivity implements View.OnClickListener {
    Button btnSend;
    private EditText passwordET, confirmPasswordET;
    /**
     * Read on the worker thread for user_id and resend_code, which an earlier screen must have
     * stored.
     */
    private PrefStore prefStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_layout);
        prefStore = new PrefStore(this);
        addActionBar();
        initViews();
    }

    /*Add view to ActionBar */
    private void addActionBar() {
        ActionBar actionbar = getSupportActionBar();
        assert actionbar != null;
        actionbar.setDisplayShowCustomEnabled(true);

        actionbar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_title, null);
        ((TextView) v.findViewById(R.id.title)).setText("Reset Password");
        actionbar.setCustomView(v);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
    }

    private void initViews() {
        passwordET = (EditText) findViewById(R.id.passwordET);
        confirmPasswordET = (EditText) findViewById(R.id.confirmPasswordET);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend:
                startNewActivity();
                break;
            default:
                break;

        }
    }

    /**
     * If either field is empty nothing happens and no message appears. For example, "abc" and
     * "abd" show the mismatch toast, while equal non-empty values start the request.
     */
    private void startNewActivity() {
        String password = passwordET.getText().toString();
        String confirmPassword = confirmPasswordET.getText().toString();
        if (password.length() > 0 && confirmPassword.length() > 0) {
            if (!password.equals(confirmPassword)) {
                Toast.makeText(this, "confirm password must be same", Toast.LENGTH_LONG).show();
            } else {
                ResetPasswordTask resetPasswordTask = new ResetPasswordTask(password);
                Thread resetPasswordThread = new Thread(resetPasswordTask);
                // The network call runs on its own thread so it does not block the UI thread.
                resetPasswordThread.start();
            }
        }
    }

    private class ResetPasswordTask implements Runnable {
        private String password;

        public ResetPasswordTask(String _password) {
            this.password = _password;
        }

        @Override
        public void run() {
            JSONObject jsonPost = new JSONObject();
            try {

                jsonPost.put("user_id", prefStore.getStringValue("user_id", null));
                // With org.json, putting a null value removes the key, so a missing stored code
                // leaves sec_code out of the body entirely.
                jsonPost.put("sec_code", prefStore.getStringValue("resend_code", null));
                jsonPost.put("password", password);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int responseCode = sendDataToServer(jsonPost);
            // This runs on the worker thread, so both outcomes post their UI work through
            // runOnUiThread.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ResetPasswordActivity.this, ResetConfirmActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                // A status of 400 shows the wrong-code message, while 500 or the 0 returned for no
                // response shows the generic one.
                final String msg = responseCode == HttpURLConnection.HTTP_BAD_REQUEST ? "Please enter correct code" : "Something went wrong,Please try again later";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ResetPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Only the status code is used and the body is never read. A null response from makeRequest
     * maps to 0, which no HTTP status uses, so it falls into the generic error.
     */
    private int sendDataToServer(JSONObject json) {

        // read from service
        HttpResponse response = null;

        JsonParser jsonParser = new JsonParser();
        response = jsonParser.makeRequest("https://sportsapp.example/admin/gamerestapinew/index.php/users/update_password",
                json.toString());
        if (response == null) return 0;
        return response.getStatusLine().getStatusCode();
    }
}
