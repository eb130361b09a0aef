/*
 * Builds and sends a challenge. The user picks a sport, a tournament, a match, the team they back,
 * and friends from a separate picker screen, then the choices are posted to a server. Each spinner
 * choice drives the next one. Picking a sport starts a worker thread that loads tournaments. Its
 * results go into listIds and listNames on the UI thread, which leads to loading matches into
 * gameListCurrent and matchList, and picking a match fills the brag spinner. Network calls run on
 * plain threads, and every change to shared list state is posted back with runOnUiThread.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateChallengeActivity extends Activity {

	private TextView friend_selectionTV;
	private Spinner game_selectionSP;
	private Spinner tournament_selectionSP;
	private Spinner match_selectionSP;
	private Spinner brag_selectionSP;
	private Button btnCreateChallenge;

	/**
	 * Replaced by the list returned from FriendListActivity and emptied right after a challenge
	 * request starts.
	 */
	private ArrayList<Contact> selectedFriendsList = new ArrayList<Contact>();
	/**
	 * Request code for the friend picker, checked again in onActivityResult.
	 */
	private static final int FRIENDS_SELECTED = 1001;

	/**
	 * Backs the match spinner's adapter and is changed in place, so the adapter keeps the same
	 * list object. Entry i describes gameListCurrent entry i.
	 */
	List<String> matchList = new ArrayList<String>();
	final ArrayList<GameInfo> gameListCurrent = new ArrayList<GameInfo>();

	/**
	 * HTTP status of the latest request made by either network helper. CreateChallengeTask reads
	 * it on its own thread right after its request returns.
	 */
	private int createChallengeStatus;

	private PrefStore prefStore;

	/**
	 * Stays null until a match is selected. The create button and the brag listener both depend on
	 * it.
	 */
	private GameInfo selectedGame;
	/**
	 * Stays "0" until a team is chosen in the brag spinner.
	 */
	private String bragTeamId = "0";
	/**
	 * Parallel lists: listIds.get(i) is the id of the tournament shown as listNames.get(i).
	 * listNames backs the tournament spinner.
	 */
	ArrayList<String> listIds = new ArrayList<String>();
	ArrayList<String> listNames = new ArrayList<String>();
	/**
	 * Set to 1 for cricket or 2 for football by the sport spinner, and sent as game_id.
	 */
	protected int gameId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these two calls come before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chalenge);
		// Created before initView because the challenge request reads the stored user id from it.
		prefStore = new PrefStore(this);
		initView();
	}

	private void initView() {
		friend_selectionTV = (TextView) findViewById(R.id.friend_selectionTV);
		RelativeLayout friend_selectionRL = (RelativeLayout) findViewById(R.id.friend_selectionRL);
		game_selectionSP = (Spinner) findViewById(R.id.game_selectionSP);
		match_selectionSP = (Spinner) findViewById(R.id.match_selectionSP);
		tournament_selectionSP = (Spinner) findViewById(R.id.tournament_selectionSP);
		brag_selectionSP = (Spinner) findViewById(R.id.brag_selectionSP);
		btnCreateChallenge = (Button) findViewById(R.id.btnCreateChallenge);
		ImageView backIV = (ImageView) findViewById(R.id.backIV);
		backIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// gameListCurrent is still empty when the screen is created, so this loop adds nothing.
		// The match names arrive later from GetMatchDataByTournament.
		for (GameInfo gameInfo : gameListCurrent) {
			matchList.add(gameInfo.getTeamOneName() + "vs"
					+ gameInfo.getTeamTwoName());
		}

		ArrayAdapter<String> matchAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, matchList);
		matchAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		match_selectionSP.setAdapter(matchAdapter);

		// The order of these entries fixes the mapping used below: position 0 (Cricket) sends game
		// type 1, and any other position sends 2.
		List<String> matchGameType = new ArrayList<String>();
		matchGameType.add("Cricket");
		matchGameType.add("Football");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, matchGameType);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		game_selectionSP.setAdapter(dataAdapter);

		ArrayAdapter<String> tournamentAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listNames);
		tournamentAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tournament_selectionSP.setAdapter(tournamentAdapter);

		tournament_selectionSP
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Skips the fetch when the position has no matching id, for example when
						// listIds is still empty.
						if (listIds.size() > position) {

							GetMatchDataByTournament getMatchDataThread = new GetMatchDataByTournament(
									listIds.get(position));
							Thread thread = new Thread(getMatchDataThread);
							thread.start();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		game_selectionSP
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Example: choosing "Football" (position 1) starts GetTournamentData("2")
						// and sets gameId to 2. gameId is set on the UI thread right after the
						// thread starts.
						if (position == 0) {
							GetTournamentData getTournamentThread = new GetTournamentData(
									String.valueOf(1));
							Thread thread = new Thread(getTournamentThread);
							thread.start();
							gameId=1;

						} else {

							GetTournamentData getTournamentThread = new GetTournamentData(
									String.valueOf(2));
							Thread thread = new Thread(getTournamentThread);
							thread.start();
							gameId=2;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		brag_selectionSP
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Compares names ignoring case. Any name other than team one's maps to
						// team two. Example: with teams India and England, picking "England"
						// stores team two's id.
						if (brag_selectionSP.getSelectedItem().toString()
								.equalsIgnoreCase(selectedGame.getTeamOneName())) {
							bragTeamId = selectedGame.getTeamOneID();
						} else {
							bragTeamId = selectedGame.getTeamTwoID();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		match_selectionSP
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position indexes gameListCurrent directly, which works only because
						// matchList is built in the same order.
						selectedGame = gameListCurrent.get(position);

						// A new two-entry adapter is built for each chosen match: team one first,
						// then team two.
						List<String> bragList = new ArrayList<String>();
						bragList.add(selectedGame.getTeamOneName());
						bragList.add(selectedGame.getTeamTwoName());
						ArrayAdapter<String> bragAdapter = new ArrayAdapter<String>(
								CreateChallengeActivity.this,
								android.R.layout.simple_spinner_item, bragList);
						bragAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						brag_selectionSP.setAdapter(bragAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		friend_selectionRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back through onActivityResult under FRIENDS_SELECTED.
				Intent intentFriendListActivity = new Intent(
						CreateChallengeActivity.this, FriendListActivity.class);
				startActivityForResult(intentFriendListActivity,
						FRIENDS_SELECTED);
			}
		});

		btnCreateChallenge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Connectivity is checked first. After that, at least one friend and a selected
				// match are both required.
				if (CommonUtils.isNetworkAvailable(CreateChallengeActivity.this)) {

					if (selectedFriendsList.size() > 0 && selectedGame != null) {
						String friendList = convertToCommaDelimited(selectedFriendsList);
						CreateChallengeTask createChallengeTask = new CreateChallengeTask(
								friendList,
								String.valueOf(selectedGame.getMatchID()),
								String.valueOf(selectedGame.getTeamOneID()),
								String.valueOf(selectedGame.getTeamTwoID()),
								String.valueOf(bragTeamId));
						Thread thread = new Thread(createChallengeTask);
						// The request runs off the UI thread. This listener returns at once, and
						// the result is shown later by CreateChallengeTask.
						thread.start();
						// After this, pressing again without picking friends shows the "select
						// friend" message, although friend_selectionTV still shows the old count.
						selectedFriendsList.clear();
					} else {
						// The message depends on what is missing: if friends are present, the
						// match must be the gap.
						Toast.makeText(
								CreateChallengeActivity.this,
								selectedFriendsList.size() > 0 ? "Please select match first to create challenge" : "Please select friend first to create challenge",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(CreateChallengeActivity.this,
							"Internet Connection lost", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

	/**
	 * Joins contact ids with commas placed only between items. Example: ids 5, 9 and 12 give
	 * "5,9,12". A null or empty list gives an empty string.
	 */
	public String convertToCommaDelimited(ArrayList<Contact> list) {
		StringBuffer ret = new StringBuffer("");
		for (int i = 0; list != null && i < list.size(); i++) {
			ret.append(list.get(i).getContactId());
			if (i < list.size() - 1) {
				ret.append(',');
			}
		}
		return ret.toString();
	}

	/**
	 * Blocking call, run only from CreateChallengeTask's thread. It builds the JSON body, posts
	 * it, stores the status code and returns the response body as one string.
	 */
	private String createChallengeTask(String friendList, String matchId,
			String teamAId, String teamBId, String yourBrag) {
		JSONObject jsonToPost = new JSONObject();

		try {
			jsonToPost.put("uid",
					prefStore.getStringValue("user_id", null));
			jsonToPost.put("friends_list_ids", friendList);
			// Reads gameId, which the sport spinner writes on the UI thread.
			jsonToPost.put("game_id", gameId);
			jsonToPost.put("match_id", matchId);
			jsonToPost.put("Team_A_id", teamAId);
			jsonToPost.put("Team_B_id", teamBId);
			jsonToPost.put("your_brag_id", yourBrag);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonParser jsonParser = new JsonParser();
		HttpResponse response = jsonParser
				.makeRequest(
						"https://backend.example/admin/gamerestapinew/index.php/users/create_new_challenge",
						jsonToPost.toString());

		// The status is stored before the body is read, so the caller can check it even if reading
		// fails.
		createChallengeStatus = response.getStatusLine().getStatusCode();
		StringBuilder sb = new StringBuilder();

		try {
			// Lines are joined with no separators, so line breaks are dropped. The JSON parse does
			// not depend on them.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()), 65728);
			String line = null;
			while ((line = reader.readLine()) != null)
				sb.append(line);
		} catch (IOException e) {
			// On a read error, the method returns whatever was read so far, possibly an empty
			// string. The caller's JSON parse then throws, and that exception is caught.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("finalResult " + sb.toString());
		Log.d("Response of GET request", response.toString());
		return sb.toString();
	}

	/**
	 * Same read pattern as createChallengeTask, but the body and URL come from the caller. It is
	 * used by the tournament and match loaders, and it also overwrites createChallengeStatus.
	 */
	private String getDataFromServer(JSONObject jsonToPost, String apiURL) {

		JsonParser jsonParser = new JsonParser();
		// get the json response from server;
		HttpResponse response = jsonParser.makeRequest(apiURL,
				jsonToPost.toString());

		createChallengeStatus = response.getStatusLine().getStatusCode();
		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()), 65728);
			String line = null;
			while ((line = reader.readLine()) != null)
				sb.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("finalResult " + sb.toString());
		Log.d("Response of GET request", response.toString());
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful friend-picker result is handled. On cancel, the previously selected
		// friends stay as they were.
		if (requestCode == FRIENDS_SELECTED && resultCode == RESULT_OK) {

			// Replaces the whole list with the serialized extra. The cast is unchecked.
			selectedFriendsList = (ArrayList<Contact>) data
					.getSerializableExtra("friend_list");

			if (selectedFriendsList.size() > 0) {
				friend_selectionTV.setText(selectedFriendsList.size()
						+ " friends selected");
			} else {
				friend_selectionTV.setText("No friends selected");
			}
		}
	}

	/**
	 * Worker for the create request. On status 200 it shows the server's msg and closes the
	 * screen. Any other status shows an error toast and leaves the screen open.
	 */
	private class CreateChallengeTask implements Runnable {

		private String friendList;
		private String matchId;
		private String teamAId;
		private String teamBId;
		private String yourBrag;

		public CreateChallengeTask(String friendList, String matchId,
				String teamAId, String teamBId, String yourBrag) {
			this.friendList = friendList;
			this.matchId = matchId;
			this.teamAId = teamAId;
			this.teamBId = teamBId;
			this.yourBrag = yourBrag;
		}

		@Override
		public void run() {

			String response = createChallengeTask(friendList, matchId, teamAId,
					teamBId, yourBrag);
			// If the status is 200 but the body lacks a msg or is not JSON, only a stack trace is
			// printed and no toast appears.
			if (createChallengeStatus == 200) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					final String msg = jsonObject.getString("msg");
					// Toasts and finish must run on the UI thread, so they are posted there from
					// this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CreateChallengeActivity.this,
									"" + msg, Toast.LENGTH_LONG).show();
							finish();
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CreateChallengeActivity.this,
								"Error : " + "Challenge not created",
								Toast.LENGTH_LONG).show();
					}
				});
			}

		}
	};

	/*
	 * Get tournament data by match type call (1 for cricket and 2 for football
	 * ) with respect to challenge
	 */

	private class GetTournamentData implements Runnable {
		/**
		 * "1" for cricket or "2" for football, sent as game_type.
		 */
		private String matchType;

		public GetTournamentData(String matchType) {
			this.matchType = matchType;
		}

		@Override
		public void run() {

			JSONObject jsonToPost = new JSONObject();

			try {
				jsonToPost.put("game_type", matchType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String tornamentData = getDataFromServer(
					jsonToPost,
					"https://backend.example/admin/gamerestapinew/index.php/users/get_tournament_info");

			JSONObject jsonObj;
			try {
				// Expects {"data":[{"tournament_id":…,"tournamentname":…}]}. A missing key throws
				// before the UI update is posted, so the previous tournament lists stay as they
				// were.
				jsonObj = new JSONObject(tornamentData);
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				// Filled here and handed to the spinner's lists on the UI thread, which reads them.
				final ArrayList<String> ids = new ArrayList<String>();
				final ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String tournamentID = object.getString("tournament_id");
					String tournamentName = object
							.getString("tournamentname");
					ids.add(tournamentID);
					names.add(tournamentName);
				}
				// Shared lists are changed only on the UI thread, where the adapters read them.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listIds.clear();
						listIds.addAll(ids);
						listNames.clear();
						listNames.addAll(names);
						// Setting the adapter again selects the first tournament afresh, so its
						// matches load even when the position stays the same.
						tournament_selectionSP.setAdapter(tournament_selectionSP
								.getAdapter());

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/*
	 * 
	 * to get match data by tournament id
	 */

	private class GetMatchDataByTournament implements Runnable {
		/**
		 * Id taken from listIds for the chosen tournament position.
		 */
		private String tournamentID;

		public GetMatchDataByTournament(String tournamentID) {
			this.tournamentID = tournamentID;
		}

		@Override
		public void run() {

			JSONObject jsonToPost = new JSONObject();

			try {
				jsonToPost.put("tournament_id", tournamentID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String tornamentData = getDataFromServer(
					jsonToPost,
					"https://backend.example/admin/gamerestapinew/index.php/users/matchList_by_tournament");

			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(tornamentData);
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				// As above: filled here, handed over on the UI thread.
				final ArrayList<GameInfo> games = new ArrayList<GameInfo>();
				final List<String> names = new ArrayList<String>();
				// Each entry becomes a GameInfo holding the match id and both teams' ids and
				// names. Its other constructor arguments are null or false.
				for (int indx = 0; indx < jsonArray.length(); indx++) {

					JSONObject object = jsonArray.getJSONObject(indx);
					String teamTwoId = object.getString("team2_id");
					String teamTwoName = object.getString("team2");

					String teamOneId = object.getString("team1_id");
					String teamOneName = object.getString("team1");

					String matchId = object.getString("match_id");

					games.add(new GameInfo(matchId, teamOneId,
							teamTwoId, teamOneName, teamTwoName, null, null,
							null, null, null, false, false, null, null, null,
							null, null, null, null, null));

				}
				// Names are added in the same order as games, which keeps spinner positions
				// matched to gameListCurrent indexes.
				for (GameInfo gameInfo : games) {
					names.add(gameInfo.getTeamOneName() + " vs "
							+ gameInfo.getTeamTwoName());
				}

				// A JSON error in the loop above skips this update, so the previous matches stay
				// on screen.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						gameListCurrent.clear();
						gameListCurrent.addAll(games);
						matchList.clear();
						matchList.addAll(names);
						// As above for the first match and its brag list; with no match, neither is left.
						if (gameListCurrent.isEmpty()) {
							selectedGame = null;
							brag_selectionSP.setAdapter(null);
						}
						match_selectionSP.setAdapter(match_selectionSP.getAdapter());

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
}
