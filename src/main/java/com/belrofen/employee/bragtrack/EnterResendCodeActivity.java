/*
 * Lets the user enter the code received for a password reset, or ask the server to send it again.
 * The email address comes from the launching intent's "user_email_id" extra and is read in
 * onCreate, before any click can use it. Tapping send stores the typed code in preferences and
 * opens ResetPasswordActivity. Tapping resend posts the email as JSON on a background thread and
 * shows the server's failure message, if any, in a toast on the UI thread.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterResendCodeActivity extends ActionBarActivity implements View.OnClickListener {
	Button btnSend;
	private EditText etCode;
	private PrefStore prefStore;
	/**
	 * Set once in onCreate and sent unchanged by resendCode; it stays null if the intent carried
	 * no "user_email_id" extra.
	 */
	private String emailId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_resend_code_layout);
		prefStore=new PrefStore(this);
		emailId=getIntent().getStringExtra("user_email_id");
	    addActionBar();
		initViews();
	}
	
	private void addActionBar() {
		ActionBar actionbar = getSupportActionBar();
		assert actionbar != null;
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		// The view is inflated with no parent because the action bar becomes its host through
		// setCustomView.
		View v = inflator.inflate(R.layout.custom_title, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("Reset Password");
		actionbar.setCustomView(v);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
	}
	private void initViews() {
		btnSend = (Button) findViewById(R.id.btnSend);
		etCode = (EditText) findViewById(R.id.etCode);
		TextView tvResend=(TextView) findViewById(R.id.tvResend);
		btnSend.setOnClickListener(this);
		tvResend.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The two checks are independent, but the ids differ, so at most one branch runs per
		// click.
		if(view.getId() == R.id.btnSend){
			callNextActivity();
		}
		if(view.getId()==R.id.tvResend){
			resendCode();
		}
	}
	
	private void resendCode(){
		ForgetPasswordTask forgetPasswordTask=new ForgetPasswordTask(emailId);
		// The request runs on its own thread because Android rejects network calls on the main
		// thread; the thread is started and never joined.
		Thread forgetPasswordThread=new Thread(forgetPasswordTask);
		forgetPasswordThread.start();
	}

	private void callNextActivity() {
		String code=etCode.getText().toString();
		// Only emptiness is checked, so any non-empty text such as "1" moves on, and the code is
		// not verified here.
		if(code.length()>0){
			// The code goes to preferences under "resend_code" rather than onto the intent, which
			// carries no extras.
			prefStore.setStringValue("resend_code", code);
			Intent resetPasswordIntent= new Intent(this,ResetPasswordActivity.class);
			startActivity(resetPasswordIntent);
		}else{
			Toast.makeText(this, "Please enter correct code", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// True is returned for every item, including ones not handled by the switch.
		return true;
	}
	
	/**
	 * Reads the whole response body line by line and joins the lines without separators. If
	 * reading fails, or the response is null and getEntity throws, the exception is printed and
	 * whatever was read so far is returned, possibly "".
	 */
	private String sendEmailToServer(JSONObject jsonPost) {
		StringBuilder sb = new StringBuilder();
		JsonParser jsonParser = new JsonParser();
		HttpResponse response=jsonParser.makeRequest("https://server.example/admin/gamerestapinew/index.php/users/forgetpassword", jsonPost.toString());
	    try {
	        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
	        String line;
	        while ((line = rd.readLine()) != null) {
	        	sb.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

		return sb.toString();
	}
	/**
	 * Runs off the UI thread, so its toast is posted back through runOnUiThread.
	 */
	private class ForgetPasswordTask implements Runnable{
		private String emailOrPhone;
		public ForgetPasswordTask(String emailOrPhone){
			this.emailOrPhone=emailOrPhone;
		}

		@Override
		public void run() {
			JSONObject jsonToSend=new JSONObject();
			try {
				// The email is sent under the "emailorno" key; if put fails, an empty object is
				// sent instead.
				jsonToSend.put("emailorno",emailOrPhone);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String response=sendEmailToServer(jsonToSend);
			// A non-null result from failureOf is treated as a message to show; a null result
			// shows nothing.
			final String errorMsg=CommonUtils.failureOf(response);
			if(errorMsg!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EnterResendCodeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
	}
}
