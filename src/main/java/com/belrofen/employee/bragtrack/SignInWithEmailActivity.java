/*
 * Signs an employee in with email and password. The login button starts a worker thread running
 * LoginTask, which uses postLoginData to post the credentials and the device registration id as
 * JSON, then parses the reply. When the status is 1, it saves the user's profile in PrefStore. It
 * then starts a separate thread that registers on XMPP using those saved values, creates the sync
 * account, and opens MainActivity on the UI thread. Any other outcome shows a toast. The
 * progressDialog field is shared between the UI thread, which shows it, and the worker, which
 * closes it.
 */
package com.belrofen.employee.bragtrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.SyncAdapter.SyncUtils;
import com.belrofen.employee.builder.XMPPUserRegistrationBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInWithEmailActivity extends ActionBarActivity {

    private EditText emailET;
    private EditText passwordET;
    private PrefStore prefStore;
    /**
     * Set on each valid login click and closed from LoginTask; a second click while a login is
     * running replaces the reference with the new dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_with_email);

        // LoginTask writes the profile into this store, and the XMPP thread reads it back from
        // here.
        prefStore = new PrefStore(SignInWithEmailActivity.this);

        // Both setup calls look views up with findViewById, so they must run after setContentView
        // has inflated the layout.
        addToolbar();
        initVars();
    }

    private void initVars(){
        emailET = (EditText) findViewById(R.id.emailET);
        passwordET = (EditText) findViewById(R.id.passwordET);
        Button btnLogIn = (Button) findViewById(R.id.btnLogIn);
        TextView forgotPasswordTV = (TextView) findViewById(R.id.forgotPasswordTV);

        forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPasswordIntent = new Intent(SignInWithEmailActivity.this,GenerateCodeActivity.class);
                startActivity(forgotPasswordIntent);
            }
        });

        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailET.getText().toString();
                String password = passwordET.getText().toString();
                // Both fields must be non-empty, otherwise the click does nothing and shows no
                // message; the email format is not checked.
                if (email.length() > 0 && password.length() > 0) {
                    progressDialog = ProgressDialog.show(SignInWithEmailActivity.this,getString(R.string.app_name),"Please wait...");
                    LoginTask loginTask = new LoginTask(email,password);
                    // postLoginData blocks until the server answers, so the request runs on a
                    // plain Thread instead of the main thread.
                    Thread loginThread = new Thread(loginTask);
                    loginThread.start();
                }
            }
        });
    }

    private void addToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends {"login_id","password","device_registration_id"} through JsonParser.makeRequest and
     * reads the whole body into one string. It returns "" when there is no response, or when
     * reading fails before the first line. It blocks the caller, so it is only called from
     * LoginTask's worker thread.
     */
    public String postLoginData(String loginId,String password,String registrationId) {
        StringBuilder sb = new StringBuilder();
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("login_id", loginId);
            jsonPost.put("password",password);
            jsonPost.put("device_registration_id",registrationId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        JsonParser jsonParser = new JsonParser();
        HttpResponse response = jsonParser.makeRequest("https://backend.example/admin/gamerestapinew/index.php/users/login", jsonPost.toString());
        // Check for successful response
        if (response != null) {
            try {
                int contentLength = (int) response.getEntity().getContentLength();
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),
                        65728);
                String responseData = null;
                // readLine drops line breaks, so a multi-line JSON body becomes one line; this
                // does not affect parsing, because JSON only allows newlines as whitespace between
                // tokens.
                while ((responseData = reader.readLine()) != null) {
                    sb.append(responseData);
                }
                //finalResult has complete output string from server
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("finalResult " + sb.toString());

            Log.d("Response of GET request", response.toString());
        }
        // An empty result is how LoginTask tells that no usable reply arrived.
        return sb.toString();
    }

    /**
     * Carries the credentials read at click time into the background thread and turns the server
     * reply into stored state, navigation or a toast.
     */
    private class LoginTask implements Runnable {

        private String loginId;
        private String password;

        public LoginTask(String loginId, String password){
            this.loginId = loginId;
            this.password = password;
        }

        @Override
        public void run() {
            String registrationId = CommonUtils.getRegistrationId(getApplicationContext());
            String response = postLoginData(loginId, password, registrationId);
            // Empty means postLoginData got no response or could not read it; that case goes to
            // the generic error toast below.
            if (response != null && response.length() > 0){
                // The dialog is closed as soon as a body arrives, before parsing, so it is gone
                // whether parsing succeeds or fails.
                progressDialog.dismiss();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Both "msg" and "status" must be present; a missing key throws JSONException
                    // and leads to the generic "Error occured" toast.
                    String msg = (String) responseJson.get("msg");
                    int status = responseJson.getInt("status");
                    // Only status 1 counts as success; any other value shows the server's msg
                    // text.
                    if (status == 1){
                        JSONArray responseJsonArr = responseJson.getJSONArray("data");
                        // Every entry writes the same preference keys, so with several entries
                        // only the last entry's values remain stored.
                        for (int i = 0; i < responseJsonArr.length();i++){
                            String Id = responseJsonArr.getJSONObject(i).getString("id");
                            String userName = responseJsonArr.getJSONObject(i).getString("user_name");
                            String emailId = responseJsonArr.getJSONObject(i).getString("email_id");
                            int earnedPoint = responseJsonArr.getJSONObject(i).getInt("earned_point");
                            String locationCountry = responseJsonArr.getJSONObject(i).getString("u_country");
                            prefStore.setStringValue("user_id", Id);
                            prefStore.setStringValue("user_name", userName);
                            prefStore.setStringValue("user_email_id", emailId);
                            prefStore.setStringValue("user_address", locationCountry);
                            prefStore.setIntegerValue("earned_points", earnedPoint);
                            prefStore.setBooleanValue("login_with_facebook",false);
                            // USER_LOGIN_ID holds the same id as user_id.
                            prefStore.setStringValue("USER_LOGIN_ID", Id);
                            prefStore.setBooleanValue("USER_LOGGED_IN", true);
                        }

                        //register user on xmpp server
                        Thread xmppRegnThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                XMPPUserRegistrationBuilder xmppRegBuilder = new XMPPUserRegistrationBuilder();
                                xmppRegBuilder.userRegistrationOnXMPP(prefStore.getStringValue("user_name", ""), prefStore.getStringValue("user_id", "") + "E", Constants.XMPP_PASSWORD, prefStore.getStringValue("user_email_id", ""));
                            }
                        });
                        xmppRegnThread.start();

                        // Create SyncAccount on android
                        SyncUtils.CreateSyncAccount(SignInWithEmailActivity.this);

                        // LoginTask runs on a worker thread, so starting an activity and finishing
                        // this one are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog may already have been dismissed above, so cancel is
                                // only called while it is still showing.
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.cancel();

                                Intent homeIntent = new Intent(SignInWithEmailActivity.this, MainActivity.class);
                                // If MainActivity is already in the back stack, CLEAR_TOP removes
                                // the activities above it, and finish removes this screen as well.
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                                finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SignInWithEmailActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SignInWithEmailActivity.this,"Error occured",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }else {
                // No usable reply: the dialog is closed here, because the dismiss above only runs
                // when a body arrived.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SignInWithEmailActivity.this,"Error occured",Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
        }
    }
}
