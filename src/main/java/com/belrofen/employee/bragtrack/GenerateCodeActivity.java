/*
 * Reset-password screen: the user enters an email or phone number, and the send button posts it on
 * a worker thread to the forget-password endpoint. ForgetPasswordTask hands the raw response to
 * CommonUtils.failureOf. A non-null result is shown as a toast; otherwise EnterResendCodeActivity
 * opens with the entered value. onCreate must run addActionBar and initViews before any click,
 * because the click handler reads etEmailOrPhone.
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

public class GenerateCodeActivity extends ActionBarActivity implements
		View.OnClickListener {
	Button btnSend;
	private EditText etEmailOrPhone;
	private PrefStore prefStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resend_enter_code_layout);
		prefStore = new PrefStore(this);
		addActionBar();
		initViews();
	}

	/**
	 * Replaces the default title with the custom_title layout showing "Reset Password", shows the
	 * up arrow (which onOptionsItemSelected handles as finish), and tints the bar with
	 * actionbar_color.
	 */
	private void addActionBar() {

		ActionBar actionbar = getSupportActionBar();
		assert actionbar != null;
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);

		// Set a custom title layout:
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.custom_title, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("Reset Password");
		actionbar.setCustomView(v);

		// Hook up the back button:

		actionbar.setDisplayHomeAsUpEnabled(true);

		actionbar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.actionbar_color)));

	}

	private void initViews() {
		etEmailOrPhone = (EditText) findViewById(R.id.etEmailOrPhone);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
	}

	/**
	 * Every item is reported as handled, but only the up (home) button does anything: it closes
	 * the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btnSend:
			startNewActivity();
			break;
		}
	}

	private void startNewActivity() {

		// Only emptiness is checked here: a string of spaces passes, and no email or phone format
		// is validated.
		String emailOrPhone = etEmailOrPhone.getText().toString();
		if (emailOrPhone.length() > 0) {
			ForgetPasswordTask forgetPasswordTask = new ForgetPasswordTask(
					emailOrPhone);
			Thread forgetPasswordThread = new Thread(forgetPasswordTask);
			forgetPasswordThread.start();
		} else {
			Toast.makeText(this, "Enter Email first", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Carries the entered text to the worker thread and on to the next screen.
	 */
	private class ForgetPasswordTask implements Runnable {
		private String emailOrPhone;

		public ForgetPasswordTask(String emailOrPhone) {
			this.emailOrPhone = emailOrPhone;
		}

		@Override
		public void run() {
			JSONObject jsonToSend = new JSONObject();
			try {
				jsonToSend.put("emailorno", emailOrPhone);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String response = sendEmailToServer(jsonToSend);
			// Evaluated off the UI thread; a null errorMsg is the only case that moves on to the
			// next screen.
			final String errorMsg = CommonUtils.failureOf(response);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (errorMsg != null) {
						Toast.makeText(GenerateCodeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(GenerateCodeActivity.this,
							EnterResendCodeActivity.class);
					// The next screen gets the value under "user_email_id" even when a phone
					// number was entered.
					intent.putExtra("user_email_id", emailOrPhone);
					startActivity(intent);
				}
			});

		}

	}

	/**
	 * Posts to the fixed forget-password URL and returns the body with line breaks removed. Any
	 * exception, including a null response, is caught and gives the text read so far, possibly
	 * empty.
	 */
	private String sendEmailToServer(JSONObject jsonPost) {
		StringBuilder sb = new StringBuilder();
		HttpResponse response = new JsonParser()
				.makeRequest(
						"https://server.example/admin/gamerestapinew/index.php/users/forgetpassword",
						jsonPost.toString());
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()), 65728);
			String line = "";
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("finalResult " + sb.toString());
		return sb.toString();
	}
}
