/*
 * Lets the user pick one country from a list supplied by the server and returns the choice to the
 * calling activity. onCreate shows a progress dialog and runs a first search with the current
 * search text. Each later edit is debounced by one second and starts a GetCountryTask thread,
 * which posts the text as "countryname", parses the "data" array into CountryInfo items, then on
 * the UI thread closes the dialog and replaces the list adapter. The Next button reads the
 * adapter's selected items and finishes with RESULT_OK and the country name, or with
 * RESULT_CANCELED when nothing is selected.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.adapters.CountryAdapter;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.CountryInfo;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.LoadAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends ActionBarActivity {

	private ListView countryListLV;
	private EditText etSearch;

	private PrefStore prefStore;
	private ProgressDialog progressDialog;
	/**
	 * The only message code the handler acts on; afterTextChanged both cancels and re-posts it.
	 */
	private final int TRIGGER_SERACH = 1;
	private final long SEARCH_TRIGGER_DELAY_IN_MS = (1000);

	/**
	 * Hides the keyboard for the window of the given activity's focused view, so the activity
	 * needs a view with focus when this is called.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	// Runs the search once typing has paused for the trigger delay
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TRIGGER_SERACH) {
				callSearch();
			}

		};
	};

	/**
	 * Reads the search text now, on the UI thread, and hands it to a new thread; that captured
	 * text is later compared with the field to drop results that are out of date. Each call starts
	 * its own thread, so several requests can be in flight at the same time.
	 */
	private void callSearch() {

		String toSearchData = etSearch.getText().toString();
		GetCountryTask getCountryTask = new GetCountryTask(toSearchData);
		Thread countryThread = new Thread(getCountryTask);
		countryThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);
		addActionBar();
		initVars();
		// Shown before the first search starts; whichever GetCountryTask finishes first cancels
		// it.
		progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
				"Fetching Countries ,Please wait...");
		callSearch();
		prefStore = new PrefStore(this);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Removing the pending message before posting a new one means a search runs only
				// after one second without edits.
				handler.removeMessages(TRIGGER_SERACH);

				handler.sendEmptyMessageDelayed(TRIGGER_SERACH,
						SEARCH_TRIGGER_DELAY_IN_MS);
				
			}
		});
		
		LoadAnalytics.load(this, "Country Activity");
	}

	private void initVars() {
		Button btnNext = (Button) findViewById(R.id.btnNext);
		countryListLV = (ListView) findViewById(R.id.countryListLV);
		etSearch = (EditText) findViewById(R.id.etSearch);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Loops over every item the adapter reports, and the last one with isSelected true
				// is the one returned.
				ArrayList<CountryInfo> list = ((CountryAdapter) countryListLV
						.getAdapter()).getSelectedItems();

				CountryInfo selectedItem = null;

				for (CountryInfo info : list) {
					if (info.isSelected()) {
						selectedItem = info;
					}
				}

				// With a selection, the country name goes back to the caller as the "country"
				// extra with RESULT_OK; without one, the caller gets RESULT_CANCELED and no
				// extras.
				if (selectedItem != null) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("country",
							selectedItem.getCountryName());
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED, returnIntent);
					finish();
				}

			}
		});
	}

	private void addActionBar() {
		ActionBar actionbar = getSupportActionBar();

		assert actionbar != null;

		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.custom_title, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("Select Your Country");
		actionbar.setCustomView(v);
		actionbar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.actionbar_color)));
	}

	/**
	 * Posts the JSON body to the country endpoint on the calling thread and returns the response
	 * body as one string without line breaks. An empty string comes back when there is no response
	 * or reading fails; GetCountryTask's parse then throws, and an empty list is shown.
	 */
	private String getAllCountries(JSONObject jsonObj) {
		StringBuilder sb = new StringBuilder();
		HttpResponse response = new JsonParser()
				.makeRequest(
						"https://api.example/admin/gamerestapinew/index.php/users/getcountries",
						jsonObj.toString());

		if (response != null) {

			try {
				int responseLength = (int) response.getEntity()
						.getContentLength();
				responseLength = 65728;
	
				sb = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()), responseLength);
	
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
			Log.d("Response of GET request", response.toString());
		}
		return sb.toString();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class GetCountryTask implements Runnable {

		/**
		 * The search text as it was when the task was created; it is sent as "countryname" and
		 * compared with the field before results are shown.
		 */
		private String searchData;

		public GetCountryTask(String searchData) {
			this.searchData = searchData;
		}

		@Override
		public void run() {

			JSONObject jsonObjectForSearch = new JSONObject();
			try {
				jsonObjectForSearch.put("countryname", searchData);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String response = getAllCountries(jsonObjectForSearch);

			final ArrayList<CountryInfo> countryInfoList = new ArrayList<CountryInfo>();

			try {
				JSONObject json = new JSONObject(response);
				JSONArray dataJsonArray = json.getJSONArray("data");
				// If any entry lacks a key, the exception ends the loop, and the countries parsed
				// before that entry are still shown.
				for (int index = 0; index < dataJsonArray.length(); index++) {
					json = dataJsonArray.getJSONObject(index);
					CountryInfo countryInfo = new CountryInfo();
					countryInfo.setCountryName(json.getString("countryname"));
					countryInfo.setCountryImageUrl(json
							.getString("countryflag"));
					countryInfo.setCoutryCode(json.getString("mobile_code"));

					countryInfoList.add(countryInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			/**
			 * Update Ui
			 */
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The dialog is cancelled before the staleness check, so it closes even when
					// these results are thrown away.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					// An older search that ends after a newer one is not shown
					if (!searchData.equals(etSearch.getText().toString())) {
						return;
					}
					CountryAdapter countryAdapter = new CountryAdapter(
							CountryActivity.this, countryInfoList);
					countryListLV.setAdapter(countryAdapter);
				}
			});
		}
	}
}
