/*
 * Shows stored notifications, each with a message and a button labelled JOIN for page index 4 or 5
 * and VIEW otherwise. A button press acts on the row's page index: it opens MainActivity or
 * FriendRequestActivity, or joins a league through JoinLeagueAsync. Each notification acted on is
 * deleted from NotificationDBAdapter and removed from data, and then notifyDataSetChanged redraws
 * the list. The league join gets its user and league ids through the userId and leagueId fields,
 * which the click handler sets before starting the task. FriendRequestAcceptTask sends a
 * friend-request acceptance on a plain thread and reports success with a toast.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.bragtrack.FriendRequestActivity;
import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.builder.FriendAcceptBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.NotifiactionModel;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifiactionAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<NotifiactionModel> data;
	LayoutInflater inflater;
	NotificationDBAdapter db;
	JoinLeagueAsync joinLeagueAsync;
	private PrefStore preStore;
	/**
	 * Written by the click handler just before JoinLeagueAsync starts, then read by its
	 * doInBackground.
	 */
	private String userId, leagueId;

	public NotifiactionAdapter(Activity activity,
			ArrayList<NotifiactionModel> data, NotificationDBAdapter db) {

		this.activity = activity;
		this.data = data;
		inflater = activity.getLayoutInflater();
		this.db = db;
		preStore = new PrefStore(activity);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Final copy, so the click listeners can read the row position they were bound with.
		final int index = position;
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.notifications_row, null);
			holder = new ViewHolder();
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
			holder.btnJoin = (Button) convertView.findViewById(R.id.btnJoin);
			convertView.setTag(holder);
		}

		else {

			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvMsg.setText(data.get(position).getMessage());
		
		// Page indexes 4 and 5 both show JOIN; every other index shows VIEW.
		if (data.get(index).getPageIndex() == 4) {
			
			holder.btnJoin.setText("JOIN");
		}
		else if (data.get(index).getPageIndex() == 5) {
			
			holder.btnJoin.setText("JOIN");
		}
		else {

			holder.btnJoin.setText("VIEW");
		}

		// Acts only when the network is available; otherwise it only shows a toast and the
		// notification stays.
		final View.OnClickListener joinListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (CommonUtils.isNetworkAvailable(activity)) {
					
					if(data.get(index).getPageIndex() == 4) {
						
						// Null when no user id is stored in preferences.
						userId = preStore.getStringValue("user_id", null);
						leagueId = data.get(index).getLeagueIdOrContactId();
						// The notification is removed from the store and the list before the
						// request is sent, so it is gone whatever the server answers.
						db.deleteNotification(data.get(index));
						data.remove(index);
						notifyDataSetChanged();

						// Only one join task is tracked: an earlier one is asked to cancel before
						// the new one starts.
						if (joinLeagueAsync != null) {
							
							joinLeagueAsync.cancel(true);
						}
						joinLeagueAsync = new JoinLeagueAsync();
						joinLeagueAsync.execute();
					}
					else if(data.get(index).getPageIndex() == 5) {	

						String fromUser = preStore.getStringValue("user_id", null);
						// Runs the acceptance off the UI thread; the notification is removed right
						// after the thread starts, without waiting for the result.
						FriendRequestAcceptTask friendRequestAcceptTask = new FriendRequestAcceptTask(fromUser, data.get(index).getLeagueIdOrContactId(), "accept");
						Thread friendRequestAcceptThread = new Thread(friendRequestAcceptTask);
						friendRequestAcceptThread.start();
						db.deleteNotification(data.get(index));
						data.remove(index);
						notifyDataSetChanged();
					}
				}
				else {

					Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show();
				}
			}
		};

		holder.btnJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cases 1 and 2 open MainActivity with rec_frag equal to the page index; 4 joins the
				// league through joinListener; 5 opens friend requests; any other value does nothing
				// and keeps the notification.
				int section = data.get(index).getPageIndex();
				Intent intent;

				switch (section) {
				case 1:
					intent = new Intent(activity, MainActivity.class);
					intent.putExtra("rec_frag", 1);
					activity.startActivity(intent);
					// The delete must come before data.remove(index) because it reads the model
					// through data.get(index); swapped, it would delete the record of the row that
					// moved into this slot.
					db.deleteNotification(data.get(index));
					data.remove(index);
					notifyDataSetChanged();

					break;

				case 2:
					intent = new Intent(activity, MainActivity.class);
					intent.putExtra("rec_frag", 2);
					activity.startActivity(intent);
					db.deleteNotification(data.get(index));
					data.remove(index);
					notifyDataSetChanged();
					break;

				case 4:
					// Only this case goes through joinListener, so only a join checks connectivity
					// first.
					joinListener.onClick(v);
					break;
					
				case 5:
					intent = new Intent(activity, FriendRequestActivity.class);
					activity.startActivity(intent);
					db.deleteNotification(data.get(index));
					data.remove(index);
					notifyDataSetChanged();
					break;

				default:
					break;
				}
				
				
			}
		});
		return convertView;
	}

	static class ViewHolder {

		public TextView tvMsg;
		public Button btnJoin;

	}

	/**
	 * Builds {league_user, league_id}, sends it with JsonParser.makeRequest and joins the response
	 * body's lines into one string without separators; a null response, or a read failure before
	 * any line, gives an empty string.
	 */
	public String joinLeague(String userID, String leagueID) {

		StringBuilder str = new StringBuilder();
		JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("league_user", userID);
			jsonPost.put("league_id", leagueID);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		JsonParser jp = new JsonParser();

		HttpResponse response = jp
				.makeRequest("https://api.example/admin/gamerestapinew/index.php/users/acceptleague", jsonPost.toString());

		if (response != null) {
			try {
				String line = "";

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								response.getEntity().getContent()), 65728);

				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("finalResult " + str.toString());
			Log.d("Response of GET request", response.toString());

		}
		return str.toString();
	}
	
	/**
	 * Shows a non-cancelable progress dialog, runs joinLeague off the UI thread with the userId
	 * and leagueId fields while ignoring its params, then dismisses the dialog and toasts the
	 * outcome.
	 */
	public class JoinLeagueAsync extends AsyncTask<String, Long, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {

			return joinLeague(userId, leagueId);
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			if (progressDialog.isShowing()) {
				
				progressDialog.dismiss();
			}
			
			// The server's status picks the message; no answer reads as no connection.
			String msg = "No Internet Connection";
			try {
				JSONObject answer = new JSONObject(result);
				// For example, {"status":1} gives the success text and {"status":0,"msg":"Full"}
				// gives Full; an empty or non-JSON result, or a missing status, throws
				// JSONException and keeps the default.
				msg = answer.getInt("status") == 1 ? "You have joined this league successfully" : answer.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			Log.e("RESPONSE", result);
		}
	}
	
	/**
	 * Sends {from_user, to_user} through FriendAcceptBuilder on whatever thread runs it; only a
	 * status of 200 produces the Request Accepted toast, and any other result is silent.
	 */
	private class FriendRequestAcceptTask implements Runnable {

		private String fromUser;
		private String toUser;
		private String requestType;

		public FriendRequestAcceptTask(String fromUser, String toUser, String requestType) {
			this.fromUser = fromUser;
			this.toUser = toUser;
			this.requestType = requestType;
		}

		@Override
		public void run() {

			JSONObject acceptOrCancelReq = new JSONObject();
			try {
				acceptOrCancelReq.put("from_user", fromUser);
				acceptOrCancelReq.put("to_user", toUser);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			FriendAcceptBuilder friendAcceptBuilder = new FriendAcceptBuilder(activity);
			final int status = friendAcceptBuilder.acceptFriendRequest(acceptOrCancelReq);
			// Toasts must be shown from the UI thread, so the result is posted there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status == 200) {
						Toast.makeText(activity, "Request Accepted", Toast.LENGTH_LONG).show();
					}
				}
			});

		}
	}
}
