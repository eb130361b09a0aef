/*
 * Shows a grid of either the user's friends, fetched from a server, or the device phone book, with
 * two tabs to switch between them and a search box that filters the list on screen. On view
 * creation a loading dialog is shown and FetchFriendsFromServer runs on a worker thread: it posts
 * the stored user id, parses the "data" array into contacts, appends contact-friend data held by
 * UtillData, then on the UI thread stores the result in friendsList and replaces the grid adapter
 * or shows the empty-state message. The isFriends flag, set by the tab clicks, picks both the
 * endpoint in postDataToServer and the list the debounced search filters: friendsList or the
 * shared Constants.contactList. The context must be set, by the constructor or onAttach, before
 * onCreateView, since the dialog, preferences and UI-thread posting all go through it cast to
 * MainActivity.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrofen.employee.adapters.ContactListAdapter;
import com.belrofen.employee.adapters.ContactsDBAdapter;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.UtillData;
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

public class ContactListOrFriendListFragment extends Fragment {

	private Context context;
	private ContactListAdapter contactListAdapter;
	private PrefStore prefStore;

	private final int SELECT_FRIENDS = 1;

	private EditText etSearch;
	private ProgressDialog progressDialog;
	private ArrayList<Contact> deviceContactList = new ArrayList<Contact>();
	private ArrayList<Contact> friendsList = new ArrayList<Contact>();
	
	private ArrayList<Contact> contactList = new ArrayList<Contact>();
	
	/**
	 * True while the friends tab is selected, and true at start because onCreateView loads friends
	 * first; postDataToServer reads it to choose the endpoint and callSearch reads it to choose
	 * the list to filter.
	 */
	private boolean isFriends = true;
	
	private GridView contactListGrid;
	private TextView ivFriendList, ivContactList,alertmsgTV,vsTeamsTV;

	/**
	 * Builds preferences and a non-cancelable loading dialog from the given context; onAttach
	 * repeats this with the host activity, so a fragment made with the no-argument constructor
	 * gets them too.
	 */
	public ContactListOrFriendListFragment(Context context) {

		this.context = context;
		prefStore = new PrefStore(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
	}

	public ContactListOrFriendListFragment() {
	}

	/**
	 * The only message code the handler acts on; afterTextChanged both cancels and re-posts it.
	 */
	private final int TRIGGER_SERACH = 1;
	private final long SEARCH_TRIGGER_DELAY_IN_MS = (1000);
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
	 * Filters on a worker thread by case-insensitive substring match of each name against the
	 * trimmed search text, e.g. "an" matches "Anna" and "Dan", and an empty query matches every
	 * contact. The matches go into a new adapter set on the UI thread, so the grid is replaced
	 * rather than updated in place.
	 */
	private void callSearch() {
		final ArrayList<Contact> searchList = new ArrayList<Contact>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The friends tab filters the server list; the phone-book tab filters
				// Constants.contactList, which that tab's click fills.
				if(isFriends)
				{
					for (Contact contact : friendsList) {

						if (contact
								.getName()
								.toLowerCase()
								.contains(
										etSearch.getText().toString().trim().toLowerCase())) {
							searchList.add(contact);
						}
					}
					
					((MainActivity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ContactListAdapter contactListAdapter = new ContactListAdapter(
									context, searchList);
							contactListGrid.setAdapter(contactListAdapter);

						}
					});
					
				}else{
				
					for (Contact contact : Constants.contactList) {

						if (contact
								.getName()
								.toLowerCase()
								.contains(
										etSearch.getText().toString().trim().toLowerCase())) {
							searchList.add(contact);
						}
					}
					
					((MainActivity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ContactListAdapter contactListAdapter = new ContactListAdapter(
									context, searchList);
							contactListGrid.setAdapter(contactListAdapter);

						}
					});
				}

			}
		}).start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity becomes the context that is later cast to MainActivity for UI-thread
		// posts, the drawer and analytics.
		context = activity;
		prefStore = new PrefStore(activity);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.contact_list_or_frind_list, container, false);
		prefStore = new PrefStore(context);
		initView(view);
		prefStore = new PrefStore(context);
		// FetchFriendsFromServer dismisses this dialog once the request returns, whether or not
		// the response parses.
		progressDialog.show();
		FetchFriendsFromServer fetchFriendsFromServer = new FetchFriendsFromServer();
		Thread threadFetchFriendList = new Thread(fetchFriendsFromServer);
		threadFetchFriendList.start();
		
		LoadAnalytics.load((MainActivity) context, "Friend List");
		return view;
	}

	private void initView(View view) {
		alertmsgTV = (TextView) view.findViewById(R.id.alertmsgTV);
		vsTeamsTV = (TextView)view.findViewById(R.id.vsTeamsTV);
		contactListGrid = (GridView) view.findViewById(R.id.contactListGrid);
		ivFriendList = (TextView) view.findViewById(R.id.ivFriendList);
		ivContactList = (TextView) view.findViewById(R.id.ivContactList);
		ImageView slidingDrawerMenu = (ImageView) view
				.findViewById(R.id.slidingDrawerMenu);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Each edit drops the pending search and schedules a new one, so only the last
				// edit within one second reaches callSearch; typing "abc" quickly leads to a
				// single search.
				handler.removeMessages(TRIGGER_SERACH);

				handler.sendEmptyMessageDelayed(TRIGGER_SERACH,
						SEARCH_TRIGGER_DELAY_IN_MS);

			}
		});
		alertmsgTV.setText("None of your friends are here yet, invite and challenge your friends via the Phonebook tab. \n You can also Invite and challenge friends while creating your own League, Check out custom Leagues in the Menu");
		
		slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainActivity) context).openOrCloseMainDrawer();
			}
		});

		ivFriendList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				LoadAnalytics.click((MainActivity) context, "Friends List","Tab Clicked","Friend");
				
				// The selected tab gets the transparent background and stops being clickable, so
				// tapping it again does nothing until the other tab is chosen.
				ivFriendList.setBackgroundResource(R.drawable.tab_tans);
				ivContactList.setBackgroundResource(R.drawable.tab_solid);
				ivContactList.setClickable(true);
				ivFriendList.setClickable(false);
				// Set before the fetch thread starts, so postDataToServer requests the friend-list
				// endpoint.
				isFriends = true;
				vsTeamsTV.setText("Friend List");
				FetchFriendsFromServer fetchFriendsFromServer = new FetchFriendsFromServer();
				Thread threadFetchFriendList = new Thread(fetchFriendsFromServer);
				threadFetchFriendList.start();
				
				// The first dialog can still be showing if the tab is tapped before the first
				// fetch returns; it is closed here, and this new fetch runs without a dialog.
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

			}
		});

		ivContactList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				LoadAnalytics.click((MainActivity) context, "Friends List","Tab Clicked","Phone Book");
				
				ivFriendList.setBackgroundResource(R.drawable.tab_solid);
				ivContactList.setBackgroundResource(R.drawable.tab_tans);
				ivContactList.setClickable(false);
				ivFriendList.setClickable(true);
				// Later searches now filter the phone-book list instead of friends.
				isFriends = false;
				vsTeamsTV.setText("Contact List");
				// The empty-state message belongs to the friends tab only, so the grid is made
				// visible even when the phone book is empty.
				alertmsgTV.setVisibility(View.GONE);
				contactListGrid.setVisibility(View.VISIBLE);

				// The phone book's names and numbers are copied into the contact table once, and the
				// list is read back from it.
				ContactsDBAdapter contactsDBAdapter = ContactsDBAdapter.getContactDbAdapter(context);
				if (contactsDBAdapter.getContactsCount() == 0) {
					Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
					while (phones.moveToNext()) {
						Contact deviceContact = new Contact();
						deviceContact.setName(phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME)));
						deviceContact.setNumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)));
						contactsDBAdapter.addContactInDB(deviceContact);
					}
					phones.close();
				}
				// Kept in Constants.contactList so that callSearch can filter it while this tab is
				// active.
				Constants.contactList = contactsDBAdapter.getContactsFromDB();
				
				ContactListAdapter contactListAdapter = new ContactListAdapter(
						context, Constants.contactList);
				contactListGrid.setAdapter(contactListAdapter);
				
			}
		});
		
		Constants.SPLASH_SHOULD_VISIBLE = false;
	}

	/**
	 * Sends the JSON body to the friend-list endpoint or the user-list endpoint, as isFriends
	 * selects, and returns the whole body joined into one string with line breaks dropped. An
	 * empty string comes back when makeRequest returns null or reading fails; parsing that string
	 * in FetchFriendsFromServer then throws, and the fetched list stays empty.
	 */
	public String postDataToServer(JSONObject contactObject) {
		HttpResponse response;
		if (isFriends) {
			response = new JsonParser()
					.makeRequest(
							"https://api.example/admin/gamerestapinew/index.php/users/showfriend_list",
							contactObject.toString());
		} else {
			response = new JsonParser()
					.makeRequest(
							"https://api.example/admin/gamerestapinew/index.php/users/userList",
							contactObject.toString());
		}

		StringBuilder sb = new StringBuilder();
		if (response != null) {

			try {
				int responseLength = (int) response.getEntity()
						.getContentLength();
				responseLength = 65728;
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

	/**
	 * Runs off the UI thread. The request carries only the user id from preferences, and the
	 * response fills a local list that is handed to the UI thread when parsing is done.
	 */
	private class FetchFriendsFromServer implements Runnable {

		@Override
		public void run() {

			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("user_id", prefStore.getStringValue("user_id", null));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			Log.e("Friend List Request", jsonObj.toString());
			
			String responseString = postDataToServer(jsonObj);

			final ArrayList<Contact> fetchedList = new ArrayList<Contact>();
			// The dialog is dismissed before parsing, so it closes even when the response cannot
			// be parsed.
			progressDialog.dismiss();
			Contact contact;
			// Each entry in "data" becomes one contact. If any entry lacks a key, the exception
			// ends the loop, and only the contacts parsed before that entry are kept.
			try {
				JSONObject jsonResponse = new JSONObject(responseString);
				Log.e("Friend List Response", jsonResponse.toString());
				JSONArray jsonArrayContacts = jsonResponse.getJSONArray("data");
				for (int i = 0; i < jsonArrayContacts.length(); i++) {
					JSONObject indivisualContact = jsonArrayContacts
							.getJSONObject(i);
					contact = new Contact();
					
					contact.setContactId(indivisualContact
							.getString("friend_id"));
					contact.setNumber(indivisualContact.getString("friends_mb"));
					contact.setName(indivisualContact.getString("friend_name"));
					contact.setImageUrl(indivisualContact
							.getString("friendprofile_pic"));
					
					contact.setRequestStatus(indivisualContact
							.getString("request_status"));
					// Every entry from the server is flagged as a friend and not as a Facebook
					// friend.
					contact.setFriend(true);
					contact.setFacebookFriend(false);

					contact.setContactLocation(indivisualContact.getString("u_city"));
					fetchedList.add(contact);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Contacts held by UtillData are appended after the server entries, so they show at
			// the end of the grid; a null or empty list adds nothing.
			if (UtillData.getInstance(context).getContactFriendData() != null
					&& UtillData.getInstance(context).getContactFriendData()
							.size() > 0) {
				fetchedList
						.addAll(UtillData.getInstance(context)
								.getContactFriendData());

			}

			((MainActivity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// friendsList is replaced here on the UI thread, and later searches on the
					// friends tab filter this list.
					friendsList = fetchedList;
					// An empty result hides the grid and shows the invite message in its place.
					if(friendsList.size()==0)
					{
						alertmsgTV.setVisibility(View.VISIBLE);
						contactListGrid.setVisibility(View.GONE);
					}else{
						alertmsgTV.setVisibility(View.GONE);
						contactListGrid.setVisibility(View.VISIBLE);
					}
					
					ContactListAdapter contactListAdapter = new ContactListAdapter(
							context, friendsList);
					contactListGrid.setAdapter(contactListAdapter);
					

				}
			});

		}

	}
}
