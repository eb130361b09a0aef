/*
 * Lets the user pick custom leagues, or view a leaderboard, from a list loaded from the server,
 * then saves the choice to the user's profile. Each league load runs on its own thread through
 * GetCustomLeagues, which posts the parsed list back to the UI thread. There, only the load
 * recorded last in latestLoad may replace customLeagueList. Typing in the search box restarts a
 * one-second handler delay before a football search runs. Done, or Skip from the menu, builds a
 * profile JSON and sends it from UpdateUserProfile, which opens MainActivity on success or enables
 * Done again on failure.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.adapters.CustomLeagueAdapter;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.CustomLeagueInfo;
import com.belrofen.employee.pojo.TournamentInfo;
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

public class CustomLeagueActivity extends ActionBarActivity implements View.OnClickListener {
	

	// Runs the search once the user has stopped typing for the trigger delay
	private Handler handler = new Handler() {

		// The handler is created on the main thread while the activity's fields are set up, so
		// callSearch, and the latestLoad write it leads to, run on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TRIGGER_SERACH) {
				callSearch();
			}
		}
	};
	/**
	 * Message code used both to post and to cancel the pending search; messages with any other
	 * what value are ignored.
	 */
	private final int TRIGGER_SERACH = 1;
	private PrefStore prefStore;
	

	/*This flag lets the same activity be used when showing
	 * a Leaderboard*/
	private boolean isLeaderBoard = false;

	ListView lvCLeague;

	/**
	 * The adapter is handed this list in onCreate; it is only cleared and refilled on the UI
	 * thread, never replaced, so the adapter keeps the same object.
	 */
	private ArrayList<CustomLeagueInfo> customLeagueList = new ArrayList<CustomLeagueInfo>();

	// The load started last; only its result is shown
	private GetCustomLeagues latestLoad;

	private Button btnDone;

	private EditText etSearch;

	/**
	 * Debounce window: typing three letters 300 ms apart sends one request, 1000 ms after the
	 * third letter.
	 */
	private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;

	private ArrayList<TournamentInfo> listTournament;
	private String userCountry;
	private String mobileNumber;
	private String countryCode;
	ImageView ivCricketTab, ivFootballTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_league_layout);
		prefStore = new PrefStore(this);

		// Extras absent from the intent leave these fields null, and the flag false; a null
		// tournament list later becomes an empty my_tournament value.
		isLeaderBoard = getIntent().getBooleanExtra("is_leader_board", false);
		countryCode = getIntent().getStringExtra("countryCode");
		userCountry = getIntent().getStringExtra("country_name");
		listTournament = (ArrayList<TournamentInfo>) getIntent()
				.getSerializableExtra("selected_tournament_list");
		mobileNumber = getIntent().getStringExtra("mobileNumber");
		addActionBar();
		initViews();
		// The adapter receives customLeagueList itself, which GetCustomLeagues later refills in
		// place before calling notifyDataSetChanged.
		CustomLeagueAdapter customLeagueAdapter = new CustomLeagueAdapter(this,
				customLeagueList, isLeaderBoard, false, false, false, false);
		lvCLeague.setAdapter(customLeagueAdapter);
		
		// Opens on the football tab with an empty search, so the first load lists football leagues
		// with no name filter.
		footballAction("");

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Dropping the pending message first is what makes each keystroke restart the
				// delay instead of adding another search.
				handler.removeMessages(TRIGGER_SERACH);

				handler.sendEmptyMessageDelayed(TRIGGER_SERACH,
						SEARCH_TRIGGER_DELAY_IN_MS);
			}
		});
		
		//For Analytics
		LoadAnalytics.load(this, "Custom League Activity");
	}

	/**
	 * Searches always go through footballAction, so a search typed while the cricket tab is
	 * showing switches back to football with the typed filter.
	 */
	protected void callSearch() {
		footballAction(etSearch.getText().toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu, and with it the Skip item, from being shown in
		// leaderboard mode.
		if (isLeaderBoard) {
			return false;
		}

		getMenuInflater().inflate(R.menu.tournament_menu, menu);
		return true;
	}

	/**
	 * Joins the league ids with commas and no trailing comma: ids 7, 12 and 30 give "7,12,30"; a
	 * null or empty list gives an empty string.
	 */
	public String convertToCommaDelimitedByCustomLeagueList(
			ArrayList<CustomLeagueInfo> list) {
		StringBuffer ret = new StringBuffer("");

		for (int i = 0; list != null && i < list.size(); i++) {
			ret.append(list.get(i).getCustomLeagueId());
			if (i < list.size() - 1)
				ret.append(',');
		}
		return ret.toString();
	}

	/**
	 * Same joining for tournament ids, so a tournament list missing from the intent yields an
	 * empty my_tournament value.
	 */
	public String convertToCommaDelimitedByCustomByTournamentList(
			ArrayList<TournamentInfo> list) {
		StringBuffer ret = new StringBuffer("");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ret.append(list.get(i).getTournamentId());
				if (i < list.size() - 1)
					ret.append(',');
			}
		}
		return ret.toString();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean callSuper = false;
		// Skip saves the profile with no leagues; other items, including home after finish(), go
		// on to the superclass.
		switch (item.getItemId()) {
		case R.id.action_skip:
			callNextActivity(true);
			break;
		case android.R.id.home:
			callSuper = true;
			finish();
		default:
			callSuper = true;
			break;
		}

		if (callSuper) {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void addActionBar() {

		ActionBar actionbar = getSupportActionBar();
		assert actionbar != null;
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.custom_title, null);
		if (isLeaderBoard) {
			((TextView) v.findViewById(R.id.title)).setText("Leaderboard");
		} else {
			((TextView) v.findViewById(R.id.title))
					.setText("Select Custom League");
		}

		actionbar.setCustomView(v);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.actionbar_color)));
	}

	private void initViews() {
		View view = findViewById(R.id.view);
		etSearch = (EditText) findViewById(R.id.etSearch);
		lvCLeague = (ListView) findViewById(R.id.lvCLeague);
		ivCricketTab = (ImageView) findViewById(R.id.ivCricketTab);
		ivCricketTab.setOnClickListener(this);
		ivFootballTab = (ImageView) findViewById(R.id.ivFootballTab);
		ivFootballTab.setOnClickListener(this);
		btnDone = (Button) findViewById(R.id.btnDone);

		// Leaderboard mode hides the search box, the Done button and the view with id view, so
		// neither searching nor saving can start from this screen.
		if (isLeaderBoard) {
			view.setVisibility(View.GONE);
			btnDone.setVisibility(View.GONE);
			etSearch.setVisibility(View.GONE);
		}

		btnDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivCricketTab) {
			cricketAction();
		} 
		if (v.getId() == R.id.ivFootballTab) {
			footballAction("");
		}
		if (v.getId() == R.id.btnDone) {
			// Disabled before the update thread starts so repeated taps cannot send several
			// updates. Only a failed update enables it again.
			btnDone.setEnabled(false);
			callNextActivity(false);
		}

	}

	private void callNextActivity(boolean comeFromSkip) {

		ArrayList<CustomLeagueInfo> allItems;

		if (comeFromSkip) {
			// Reset selection
			allItems = new ArrayList<CustomLeagueInfo>();
		} else {
			allItems = ((CustomLeagueAdapter) lvCLeague.getAdapter())
					.getSelectedItems();
		}

		ArrayList<CustomLeagueInfo> selectedItems = new ArrayList<CustomLeagueInfo>();

		// Only items reporting isSelected are kept, whatever getSelectedItems returned.
		for (CustomLeagueInfo info : allItems) {
			if (info.isSelected()) {
				selectedItems.add(info);
			}
		}

		String myTournamentIds = convertToCommaDelimitedByCustomByTournamentList(listTournament);
		String myLeagueIds = convertToCommaDelimitedByCustomLeagueList(selectedItems);

		// A JSONException here leaves the fields put before it in place, and the request is still
		// sent.
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", prefStore.getStringValue("user_id", null));
			json.put("u_country", userCountry);
			json.put("mobile_no", mobileNumber);
			json.put("country_code", countryCode);
			json.put("my_tournament", myTournamentIds);
			json.put("my_league", myLeagueIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UpdateUserProfile updateUserProfile = new UpdateUserProfile(json);
		// Runs on a separate thread because connectionWithServer blocks on the network;
		// UpdateUserProfile hands the result back to the UI thread.
		Thread thread = new Thread(updateUserProfile);
		thread.start();

	}

	/**
	 * Sends json to url through JsonParser.makeRequest and returns the body lines joined without
	 * line breaks, since readLine drops them. Every exception, including the one a null response
	 * would raise at getEntity, is caught here. The caller therefore gets whatever was read,
	 * possibly an empty string, and must cope with that.
	 */
	private String connectionWithServer(JSONObject json, String url) {

		StringBuilder finalResult = new StringBuilder();
		String result = "";
		HttpResponse response = new JsonParser().makeRequest(url,
				json.toString());
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()), 65728);

			while ((result = rd.readLine()) != null) {
				finalResult.append(result);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("finalResult " + finalResult.toString());

		return finalResult.toString();
	}

	/**
	 * Switches to cricket with game type "1" and no filter. The cricket tab becomes unclickable so
	 * a second tap cannot start a duplicate load. latestLoad is set before the thread starts, so
	 * any earlier load still running is ignored when it finishes.
	 */
	private void cricketAction() {
		ivCricketTab.setImageResource(R.drawable.cricket_tab_unselect);
		ivFootballTab.setImageResource(R.drawable.foot_tab_select);
		ivCricketTab.setClickable(false);
		ivFootballTab.setClickable(true);
		GetCustomLeagues getCricketLeagues = new GetCustomLeagues("1","");
		latestLoad = getCricketLeagues;
		Thread tournament = new Thread(getCricketLeagues);
		tournament.start();
		
	}

	/**
	 * Football counterpart with game type "2"; textToSearch is the search box text when called
	 * from callSearch and empty otherwise.
	 */
	private void footballAction(String textToSearch) {
		ivCricketTab.setImageResource(R.drawable.cricket_tab_select);
		ivFootballTab.setImageResource(R.drawable.foot_tab_unselect);
		ivCricketTab.setClickable(true);
		ivFootballTab.setClickable(false);
		GetCustomLeagues getFootballLeague = new GetCustomLeagues("2", textToSearch);
		latestLoad = getFootballLeague;
		Thread tournament = new Thread(getFootballLeague);
		tournament.start();

	}

	private class GetCustomLeagues implements Runnable {

		private String gameType;
		private String textToSearch;

		public GetCustomLeagues(String gameType, String textToSearch) {
			this.gameType = gameType;
			this.textToSearch = textToSearch;
		}

		@Override
		public void run() {

			JSONObject customLeaguejson = new JSONObject();
			try {
				// game type id - 1 for cricket and 2 for football
				customLeaguejson.put("game_type", gameType);
				customLeaguejson.put("league_name", textToSearch);
				// league_admin is always sent empty; only the game type and the name filter vary.
				customLeaguejson.put("league_admin", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Blocks this worker thread until the whole body has been read.
			String response = connectionWithServer(customLeaguejson,
					"https://api.example/admin/gamerestapinew/index.php/users/getleague");

			// An empty or malformed response throws before the new list is made, which leaves the
			// previous list in place. A failure partway through the loop shows a partial list. The
			// list is filled here and swapped in on the UI thread; the adapter is notified either way.
			ArrayList<CustomLeagueInfo> loaded = null;
			try {
				JSONObject JsonResponse = new JSONObject(response);
				JSONArray customJsonArr = JsonResponse.getJSONArray("data");
				loaded = new ArrayList<CustomLeagueInfo>();
				// Every entry must carry all seven keys read below; a missing one makes getString
				// throw a JSONException.
				for (int i = 0; i < customJsonArr.length(); i++) {
					JSONObject JsonCustomLeague = customJsonArr
							.getJSONObject(i);
					CustomLeagueInfo customLeagueInfo = new CustomLeagueInfo();
					customLeagueInfo.setCustomLeagueId(JsonCustomLeague
							.getString("league_id"));
					customLeagueInfo.setNumberOfMembers(JsonCustomLeague
							.getString("league_members"));
					customLeagueInfo.setCustomLeagueName(JsonCustomLeague
							.getString("league_name"));
					customLeagueInfo.setCustomLeagueCreatedBy(JsonCustomLeague
							.getString("league_admin_name"));
					customLeagueInfo.setCustomLeagueCreatedOn(JsonCustomLeague
							.getString("created_on"));
					// New entries start unselected, so switching tabs or searching drops any
					// earlier selections.
					customLeagueInfo.setSelected(false);
					customLeagueInfo.setCustomLeagueIcon(JsonCustomLeague
							.getString("league_icons"));
					customLeagueInfo
							.setXmppGroupName(JsonCustomLeague
									.getString("xmpp_group"));
					loaded.add(customLeagueInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final ArrayList<CustomLeagueInfo> leagues = loaded;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// This check runs on the UI thread, where latestLoad is also written, so a
					// slow earlier load cannot overwrite a newer one. For example, tapping
					// football then cricket quickly keeps only the cricket result.
					if (leagues != null && latestLoad == GetCustomLeagues.this) {
						customLeagueList.clear();
						customLeagueList.addAll(leagues);
					}
					((BaseAdapter) lvCLeague.getAdapter())
							.notifyDataSetChanged();
				}
			});

		}

	}

	private class UpdateUserProfile implements Runnable {

		private JSONObject json;

		public UpdateUserProfile(JSONObject json) {
			this.json = json;
		}

		@Override
		public void run() {
			final String response = connectionWithServer(json,
					"https://api.example/admin/gamerestapinew/index.php/users/update_user_details");
			// Moves on to the home screen once the server has saved the selections; otherwise
			// says why and stays.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A non-null result from failureOf is taken as the failure text to show; null
					// means the save went through.
					String failure = CommonUtils.failureOf(response);
					if (failure != null) {
						Toast.makeText(CustomLeagueActivity.this, failure, Toast.LENGTH_LONG).show();
						btnDone.setEnabled(true);
						return;
					}
					Intent homePageIntent = new Intent(
							CustomLeagueActivity.this, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK clears the
					// existing task, so going back from MainActivity does not return to this
					// screen.
					homePageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					homePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homePageIntent);
			
				}
			});
		}

	}

}
