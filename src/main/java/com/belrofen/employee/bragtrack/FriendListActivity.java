/*
 * Shows the user's friends in a grid for picking, filters them by name, and either returns the
 * picks to the caller or posts them to the server as new league members. onCreate reads the league
 * id, the isCreatedByMe flag and the earlier selection from the intent, then starts
 * FetchFriendsFromServer on a worker thread. That task fills the shared friendsList and binds the
 * adapter on the UI thread. Typing schedules a delayed message on handler, which runs callSearch
 * against friendsList. The done button gathers selected contacts into chossenList, and
 * AddMoreFriendsTask then reads that list on its own thread.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.adapters.FriendListAdapter;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.TeamInfo;
import com.belrofen.employee.pojo.TournamentInfo;
import com.belrofen.employee.pojo.UtillData;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends Activity {

	private GridView gridViewSlide;
	private String leagueId;
	/**
	 * Cleared and refilled by FetchFriendsFromServer on a worker thread, and read by callSearch
	 * and the done button; the done button checks each contact's isSelected flag.
	 */
	ArrayList<Contact> friendsList = new ArrayList<Contact>();
	private ProgressDialog progressDialog;
	private EditText etSearch;
	private boolean isCreatedByMe;
	/**
	 * Comes from the "whichFriendSelected" intent extra and is only handed to each
	 * FriendListAdapter; it is null when the caller sent no such extra.
	 */
	private ArrayList<Contact> selectedList;
	private PrefStore prefStore;
	/**
	 * The what code of the debounce message, which handler maps to callSearch.
	 */
	private final int TRIGGER_SERACH = 1;
	/**
	 * Quiet time after the last edit before filtering runs: edits at 0 ms and 600 ms trigger one
	 * search, at 1600 ms.
	 */
	private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;

	/**
	 * Filters friendsList on a new thread and keeps contacts whose name contains the search text
	 * as an exact, case-sensitive substring, then builds a fresh adapter on the UI thread. An
	 * empty search text matches every contact, because contains("") is true, so clearing the box
	 * restores the full list. Each call gets its own searchList, so overlapping searches don't
	 * share results.
	 */
	private void callSearch() {
		ArrayList<Contact> searchList = new ArrayList<Contact>();
		Runnable run = new Runnable() {

			@Override
			public void run() {
				for (Contact contact : friendsList) {
					if (contact.getName().contains(
							etSearch.getText().toString())) {
						searchList.add(contact);
					}
				}
				// Views may only be touched on the UI thread, so the adapter swap is posted back
				// there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						FriendListAdapter friendListAdapter = new FriendListAdapter(
								FriendListActivity.this, searchList,
								selectedList);
						gridViewSlide.setAdapter(friendListAdapter);

					}
				});

			}
		};
		new Thread(run).start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		prefStore = new PrefStore(this);
		// leagueId goes into the add-members request, and isCreatedByMe decides what the done
		// button does; a missing flag defaults to false, so the done button returns a result
		// instead of calling the server.
		leagueId = getIntent().getStringExtra("leagueId");
		isCreatedByMe = getIntent().getBooleanExtra("isCreatedByMe", false);
		selectedList = (ArrayList<Contact>) getIntent().getSerializableExtra(
				"whichFriendSelected");
		gridViewSlide = (GridView) findViewById(R.id.gridViewSlide);
		TextView doneIV = (TextView) findViewById(R.id.doneIV);
		ImageView backIV = (ImageView) findViewById(R.id.backIV);
		etSearch = (EditText) findViewById(R.id.etSearch);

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
				// Restart the delay so the search runs once typing pauses
				handler.removeMessages(TRIGGER_SERACH);
				handler.sendEmptyMessageDelayed(TRIGGER_SERACH,
						SEARCH_TRIGGER_DELAY_IN_MS);
			}
		});

		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// chossenList is rebuilt from scratch on each press, so contacts deselected since
				// the last press drop out.
				chossenList.clear();
				for (Contact contact : friendsList) {
					if (contact.isSelected()) {
						chossenList.add(contact);
					}
				}
				// There are two paths. As league creator, the picks are posted to the server and
				// the screen closes only on success. Otherwise they go back to the caller under
				// "friend_list" with RESULT_OK. Either path needs at least one pick.
				if (isCreatedByMe) {
					if (chossenList.size() > 0) {
						AddMoreFriendsTask addMoreFriendsTask = new AddMoreFriendsTask();
						Thread addMoreFriendsThread = new Thread(
								addMoreFriendsTask);
						addMoreFriendsThread.start();
					} else {
						Toast.makeText(FriendListActivity.this,
								"No Friends selected", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					if (chossenList.size() > 0) {
						Intent intent = new Intent();
						intent.putExtra("friend_list", chossenList);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(FriendListActivity.this,
								"No Friends selected", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
		// Without a connection nothing is fetched and the grid stays empty; otherwise the progress
		// dialog opened here is closed by FetchFriendsFromServer once the adapter is set.
		if (CommonUtils.isNetworkAvailable(this)) {
			progressDialog = ProgressDialog.show(FriendListActivity.this,
					getString(R.string.app_name), "Loading ,Please wait...");
			FetchFriendsFromServer fetchFriendsFromServer = new FetchFriendsFromServer();
			Thread threadFetchFriendList = new Thread(fetchFriendsFromServer);
			threadFetchFriendList.start();
		} else {
			Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.friend_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Joins one list's values into a comma string, chosen by id: 1 team ids, 2 tournament ids, 3
	 * contact ids, 4 contact numbers; the other lists are ignored. A null or empty list, or any
	 * other id, gives "". Example: id 3 with contacts whose ids are "7" and "9" gives "7,9",
	 * because a comma follows every element but the last.
	 */
	public String convertToCommaDelimited(ArrayList<TeamInfo> teamList,
			ArrayList<TournamentInfo> tournamentList,
			ArrayList<Contact> friendList, ArrayList<Contact> invitedList,
			int id) {
		StringBuffer ret = new StringBuffer("");
		// TEAM
		if (id == 1) {

			for (int i = 0; teamList != null && i < teamList.size(); i++) {
				ret.append(teamList.get(i).getTeamId());
				if (i < teamList.size() - 1) {
					ret.append(',');
				}
			}
		}
		// TOURNAMENT
		else if (id == 2) {

			for (int i = 0; tournamentList != null && i < tournamentList.size(); i++) {
				ret.append(tournamentList.get(i).getTournamentId());
				if (i < tournamentList.size() - 1) {
					ret.append(',');
				}
			}
		}
		// FRIEND
		else if (id == 3) {
			for (int i = 0; friendList != null && i < friendList.size(); i++) {
				ret.append(friendList.get(i).getContactId());
				if (i < friendList.size() - 1) {
					ret.append(',');
				}
			}
		} else if (id == 4) {
			for (int i = 0; invitedList != null && i < invitedList.size(); i++) {
				ret.append(invitedList.get(i).getNumber());
				if (i < invitedList.size() - 1) {
					ret.append(',');
				}
			}
		}
		return ret.toString();
	}

	/**
	 * Splits chossenList into three groups, posts them with the league and admin ids to the
	 * add-members endpoint, and reports the outcome on the UI thread.
	 */
	private class AddMoreFriendsTask implements Runnable {

		@Override
		public void run() {
			ArrayList<Contact> faceBookFriendsList = new ArrayList<Contact>();
			ArrayList<Contact> myAppFriendsList = new ArrayList<Contact>();
			ArrayList<Contact> invitedNumbers = new ArrayList<Contact>();
			// A contact flagged as a Facebook friend goes to that group even if isFriend is also
			// true. Anything that is neither a Facebook friend nor an app friend is sent as a
			// phone number to invite. Contacts loaded from the server have isFriend set, so they
			// land in the app-friends group.
			for (Contact contact : chossenList) {
				if (contact.isFacebookFriend()) {
					faceBookFriendsList.add(contact);
				} else if (contact.isFriend()) {
					myAppFriendsList.add(contact);
				} else {
					invitedNumbers.add(contact);
				}
			}
			// Both the Facebook and the app-friend strings use id 3, so each is a list of contact
			// ids, while invitees use id 4 and send phone numbers.
			String facebookFirendsIds = convertToCommaDelimited(null, null,
					faceBookFriendsList, null, 3);
			String myAppFriendsIds = convertToCommaDelimited(null, null,
					myAppFriendsList, null, 3);
			String numbers = convertToCommaDelimited(null, null, null,
					invitedNumbers, 4);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("league_id", leagueId);
				// The admin is the id stored under "user_id" in PrefStore.
				jsonObject.put("admin_id",
						prefStore.getStringValue("user_id", null));
				jsonObject.put("league_friend", myAppFriendsIds);
				jsonObject.put("league_fbfriend", facebookFirendsIds);
				jsonObject.put("invite_no", numbers);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			final String responseString = postDataToServer(jsonObject,
					"https://server.example/admin/gamerestapinew/index.php/users/addmembers_byadmin");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// This stays the message when the response isn't valid JSON or has no "msg",
					// for example the empty string postDataToServer returns after a failed
					// request. Only status 1 counts as success and closes the screen; any other
					// status shows the server's msg.
					String msg = "No Internet Connection";
					try {
						JSONObject answer = new JSONObject(responseString);
						if (answer.getInt("status") == 1) {
							Toast.makeText(FriendListActivity.this,
									"Friends Added and Invited Successfully",
									Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						msg = answer.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(FriendListActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Created with the activity, so it is bound to the looper of the thread that constructs it; it
	 * turns the delayed search message into a callSearch call.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TRIGGER_SERACH) {
				callSearch();
			}
		};
	};

	/**
	 * Loads the user's friends from the server into friendsList and appends locally held contacts,
	 * then binds the grid and closes the progress dialog on the UI thread.
	 */
	private class FetchFriendsFromServer implements Runnable {

		@Override
		public void run() {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("user_id",
						prefStore.getStringValue("user_id", null));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String responseString = postDataToServer(jsonObj,
					"https://server.example/admin/gamerestapinew/index.php/users/showfriend_list");
			// The list is cleared before parsing, so a failed fetch leaves only the entries parsed
			// before the failure, not stale ones.
			friendsList.clear();
			try {
				JSONArray jsonArrayContacts = new JSONObject(responseString)
						.getJSONArray("data");
				// Each server entry becomes an app friend rather than a Facebook friend, so
				// AddMoreFriendsTask sends its contact id rather than its number.
				for (int i = 0; i < jsonArrayContacts.length(); i++) {
					JSONObject indivisualContact = jsonArrayContacts
							.getJSONObject(i);
					Contact contact = new Contact();
					contact.setContactId(indivisualContact
							.getString("friend_id"));
					contact.setNumber(indivisualContact
							.getString("friends_mb"));
					contact.setName(indivisualContact.getString("friend_name"));
					contact.setFacebookFriend(false);
					contact.setFriend(true);
					contact.setImageUrl(indivisualContact
							.getString("friendprofile_pic"));
					contact.setRequestStatus(indivisualContact
							.getString("request_status"));
					contact.setContactLocation(indivisualContact
							.getString("u_city"));
					friendsList.add(contact);
				}
				// These appends sit inside the try. When the response can't be parsed or lacks
				// "data", the cached contact friends and Constants.contactList are skipped too,
				// and if nothing was parsed the empty-list toast shows.
				if (UtillData.getInstance(FriendListActivity.this)
						.getContactFriendData() != null
						&& UtillData.getInstance(FriendListActivity.this)
								.getContactFriendData().size() > 0) {
					friendsList.addAll(UtillData
							.getInstance(FriendListActivity.this)
							.getContactFriendData());
				}
				friendsList.addAll(Constants.contactList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FriendListAdapter friendListAdapter = new FriendListAdapter(
							FriendListActivity.this, friendsList, selectedList);
					gridViewSlide.setAdapter(friendListAdapter);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					if (friendsList.size() == 0) {
						Toast.makeText(FriendListActivity.this,
								"No Friends to select, please make friends first",
								Toast.LENGTH_LONG).show();
					}

				}
			});

		}
	}

	/**
	 * Sends the JSON as the request body through JsonParser.makeRequest and returns the whole
	 * response body with line breaks dropped, since readLine strips them. Any failure, including a
	 * null response, is caught and yields the text read so far, often "", which the callers' JSON
	 * parsing then rejects.
	 */
	public String postDataToServer(JSONObject jsonPost, String url) {

		StringBuilder sb = new StringBuilder();
		BufferedReader rd = null;
		HttpResponse response = new JsonParser().makeRequest(url,
				jsonPost.toString());
		try {
			long responseSize = response.getEntity().getContentLength();
			rd = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()), 65728);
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

	/**
	 * Holds the done button's picks; it is filled on the UI thread before AddMoreFriendsTask
	 * starts and is read by that thread.
	 */
	ArrayList<Contact> chossenList = new ArrayList<Contact>();
}
