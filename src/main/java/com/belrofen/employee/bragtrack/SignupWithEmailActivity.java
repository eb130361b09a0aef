/*
 * Email signup form that sends the name, email, password, push registration id, device model and
 * country to a signup endpoint on a background thread. CreateAccountTask parses the JSON reply.
 * Status 1 stores the returned user in PrefStore, registers that user for XMPP on another thread,
 * sets up sync and opens MainActivity. Status 0 shows the server's message, and a missing or
 * unparseable reply shows a network error. The progress dialog shown on click is cancelled on the
 * success, status 0 and error paths, and the country arrives as an intent extra from the launching
 * screen.
 */
package com.belrofen.employee.bragtrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class SignupWithEmailActivity extends ActionBarActivity {


    private EditText displayNameET,emailET,passwordET;
    private PrefStore prefStore;
    private ProgressDialog progressDialog;
    /**
     * HTTP status code of the latest signup response, set by postData.
     */
    private int registrationStatus;
	String mCountry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_with_email_activity);
        addToolbar();
        // PrefStore is created before initViews, since the task started from the sign-up button
        // writes the new user into it.
        prefStore=new PrefStore(this);
        initViews();
    }

    private void initViews() {

        displayNameET= (EditText) findViewById(R.id.displayNameET);
        emailET= (EditText) findViewById(R.id.emailET);
        passwordET= (EditText) findViewById(R.id.passwordET);
        Button btnSignUp= (Button) findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String displayNameStr=displayNameET.getText().toString();
                String emailStr=emailET.getText().toString();
                String passwordStr=passwordET.getText().toString();


                // All three fields must be non-empty, or the tap does nothing and shows no
                // message; the email format is not checked.
                if(displayNameStr.length()>0 && emailStr.length()>0 && passwordStr.length()>0){

                    progressDialog=ProgressDialog.show(SignupWithEmailActivity.this,getString(R.string.app_name),"Sign Up"+","+"Please wait...");

                    // The country comes from the launching intent's "country" extra and is null if
                    // no extra was passed.
                    CreateAccountTask createAccountTask=new CreateAccountTask(displayNameStr,passwordStr,emailStr, getIntent().getStringExtra("country"));
                    // The network call runs on a plain thread; the task's UI changes go through
                    // runOnUiThread.
                    Thread createAccThread=new Thread(createAccountTask);
                    createAccThread.start();
                }
            }
        });

    }


    private void addToolbar(){

        Toolbar toolbar= (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, and tapping it behaves like the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Runnable that sends one signup request and branches on the reply's integer "status" field.
     */
    private class CreateAccountTask implements Runnable{

    	private String userName,password,emailID;
    	private String mCountry;
        public CreateAccountTask(String userName, String password, String emailID, String country) {

            this.userName=userName;
            this.password=password;
            this.emailID=emailID;
            this.mCountry=country;
        }

        @Override
        public void run() {

            // postData blocks until the reply body is read and returns null when no HTTP response
            // came back.
            String response=postData(userName,emailID,password,CommonUtils.getRegistrationId(getApplicationContext()), mCountry);
            if(response!=null)
            {
                try {
                    JSONObject responseJson=new JSONObject(response);
                    final String s=(String) responseJson.get("msg");
                    // Only 1 (success) and 0 (rejection, with msg shown) are handled; any other
                    // status matches neither branch.
                    final int regStatus=responseJson.getInt("status");
                    final String msg=responseJson.getString("msg");

                    if(regStatus==1){

                        // Each entry in data is written to the same preference keys, so with
                        // several entries the last one wins. A missing key throws JSONException
                        // and leads to the network-error toast.
                        JSONArray responseJsonArr=responseJson.getJSONArray("data");
                        for(int i=0;i<responseJsonArr.length();i++)
                        {
                            final String Id = responseJsonArr.getJSONObject(i).getString("id");
                            String userName=responseJsonArr.getJSONObject(i).getString("user_name");
                            String emailId=responseJsonArr.getJSONObject(i).getString("email_id");

                            String profilePic= responseJsonArr.getJSONObject(i).getString("profile_pic");
                            int earnedPoint= responseJsonArr.getJSONObject(i).getInt("earned_point");
                            String locationCountry = responseJsonArr.getJSONObject(i).getString("u_country");
                            prefStore.setStringValue("user_id",Id);
                            prefStore.setStringValue("user_name",userName);
                            prefStore.setStringValue("user_email_id",emailId);
                            prefStore.setStringValue("user_address",locationCountry);
                            prefStore.setIntegerValue("earned_points",earnedPoint);
                            prefStore.setBooleanValue("login_with_facebook",false);

                            prefStore.setStringValue("USER_LOGIN_ID",Id);
                            prefStore.setBooleanValue("USER_LOGGED_IN",true);

                        }


                        // XMPP registration runs on its own thread so it does not hold up
                        // navigation; the XMPP username is the stored user id with "E" appended,
                        // so id 42 becomes 42E.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                XMPPUserRegistrationBuilder xmppRegBuilder=new XMPPUserRegistrationBuilder();
                                xmppRegBuilder.userRegistrationOnXMPP(
                                        prefStore.getStringValue("user_name", ""),
                                        prefStore.getStringValue("user_id", "") + "E",
                                        Constants.XMPP_PASSWORD,
                                        prefStore.getStringValue("user_email_id", ""));
                            }
                        }).start();


                        // Creates the sync account and asks for a refresh of match list data
                        // before leaving the screen.
                        SyncUtils.CreateSyncAccount(SignupWithEmailActivity.this);
                        SyncUtils.TriggerRefresh(Constants.SYNC_MATCH_LIST_DATA);
        					
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.cancel();

                                Intent homeIntent = new Intent(SignupWithEmailActivity.this, MainActivity.class);
                                // CLEAR_TOP removes any activities above an existing MainActivity,
                                // and finish removes this form from the back stack.
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                                finish();
                            }
                        });
                    }
                    else if(regStatus==0){
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SignupWithEmailActivity.this,""+msg,Toast.LENGTH_LONG).show();
                            }
                        });
                    }


                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks an expected key ends here and is
                    // reported as a network error.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.cancel();
                            Toast.makeText(SignupWithEmailActivity.this,"Network Error occured", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            else
            {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.cancel();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(SignupWithEmailActivity.this,"Network Error occured", Toast.LENGTH_LONG).show();

                    }
                });

            }

        }
    }


    /**
     * Builds the JSON body and posts it through JsonParser.makeRequest. It returns null when no
     * HTTP response came back. Otherwise it returns the body joined line by line without newline
     * characters, which may be partial or empty if reading fails.
     */
    public String postData(String username,String emailId,String password,String deviceId,String country){
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("user_name", username);
            jsonPost.put("email_id", emailId);
            jsonPost.put("password", password);
            jsonPost.put("device_registration_id", deviceId);
            jsonPost.put("device_name", android.os.Build.MODEL);
            jsonPost.put("u_country", country);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String path="https://signup-api.example/admin/gamerestapinew/index.php/users/singup";
        JsonParser jsonParser = new JsonParser();


        HttpResponse response=jsonParser.makeRequest(path,jsonPost.toString());
        if(response==null) return null;

        registrationStatus=response.getStatusLine().getStatusCode();
        StringBuilder sb = new StringBuilder();

        try
        {
            long len = response.getEntity().getContentLength();

            BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity()
                    .getContent()), 65728);

            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the full reply body to standard output before returning it.
        System.out.println("finalResult "+sb.toString());
        Log.d("Response of GET request", response.toString());
        return sb.toString();
    }

  

}
