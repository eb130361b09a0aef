/*
 * Shows contacts with a name, city, picture and action buttons, and carries out friend actions
 * from those buttons. getView binds each row and attaches static click listeners that hold the
 * adapter and the row position. The remove and add-friend listeners start a new Thread running an
 * inner task. That task posts JSON through FriendRequestBuilder, then returns to the UI thread
 * with runOnUiThread for toasts and list changes. The context must be a MainActivity, because the
 * constructor and both tasks cast it. Within this class, the shared contact list is changed only
 * by RemoveFriendTask, on the UI thread.
 */
package com.belrofen.employee.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.builder.FriendRequestBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.customviews.RoundShapeImageView;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Contact> contactList;

	private PrefStore prefStore;
	private ImageLoader imageLoader;
	private LayoutInflater mLayoutInflater;

	public ContactListAdapter(Context context, ArrayList<Contact> contactList){
		
		this.context = context;
		this.contactList = contactList;
		prefStore = new PrefStore(context);
		imageLoader = new ImageLoader(context);
		// Throws ClassCastException unless the context passed in is a MainActivity.
		mLayoutInflater = ((MainActivity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Contact getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when a contact is removed.
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflates and looks up the row's views only when there is no recycled row to reuse. Later
		// binds read them from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.contact_list_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.contactIV = (RoundShapeImageView) convertView.findViewById(R.id.contactIV);
			viewHolder.contactNameTV = (TextView) convertView.findViewById(R.id.contactNameTV);
			viewHolder.contactLocationTV = (TextView) convertView.findViewById(R.id.contactLocationTV);
			viewHolder.textViewCity = (TextView) convertView.findViewById(R.id.textViewCity);
			viewHolder.addFriendTV = (TextView) convertView.findViewById(R.id.addFriendTV);
			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
				
		// Falls back to the phone number when the name is null or empty, so contacts saved by
		// number alone still show something.
		if (contactList.get(position).getName() != null) {
			if (contactList.get(position).getName().equalsIgnoreCase("")) {
				holder.contactNameTV.setText(contactList.get(position).getNumber());
			}else {
				holder.contactNameTV.setText(contactList.get(position).getName());
			}
		}else {
			holder.contactNameTV.setText(contactList.get(position).getNumber());
		}

		try {
			// Every "null" substring is stripped, so "null, Lyon" becomes ", Lyon". A null
			// location throws on replace, and the catch leaves the city empty.
			holder.textViewCity.setText(""+contactList.get(position).getContactLocation().replace("null", ""));
		} catch (Exception e) {
			holder.textViewCity.setText("");
		}

		//implementing LazyLoading
		if (contactList.get(position).getImageUrl() != null) {
			// Loads the picture by URL through ImageLoader. When there is no URL, the else branch
			// shows the app icon instead.
			imageLoader.DisplaySquareImage(contactList.get(position).getImageUrl(), holder.contactIV, null, false);
		}else {
			holder.contactIV.setImageResource(R.drawable.app_icon);
		}

		// A friend can be removed (a Facebook friend only gets a toast) and a phone-book contact invited;
		// a Facebook friend can also be sent a friend request.
		holder.contactLocationTV.setText(contactList.get(position).isFriend() ? "Remove" : "Invite");
		// Listeners are replaced on every bind, so a recycled row acts on its current position,
		// not the one it was first inflated for.
		holder.contactLocationTV.setOnClickListener(contactList.get(position).isFriend() ? new RemoveFriendClickListener(this, position) : new ShareAppClickListener(this));
		holder.addFriendTV.setVisibility(contactList.get(position).isFacebookFriend() ? View.VISIBLE : View.GONE);
		// The listener is set even when the button is hidden. A GONE view gets no clicks, so it
		// only fires for rows flagged by isFacebookFriend.
		holder.addFriendTV.setOnClickListener(new FriendRequestClickListener(this, position));

		return convertView;
	}

	static class ViewHolder {
		public RoundShapeImageView contactIV;
		public TextView contactNameTV,contactLocationTV,textViewCity,addFriendTV;
	}


	private void showShareAppDialog() {
		// The shared text is the app's store-listing link, and the chooser lets the user pick
		// which app sends it.
		String shareBody = "https://play.google.com/store/apps/details?id=com.belrofen.employee.bragtrack&hl=en";
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BragTrack");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
		
	}

	/**
	 * SendFriendRequestToFriend hands back the status code directly, so this task runs on its own
	 * thread, started by FriendRequestClickListener, to keep the wait off the UI thread.
	 */
	class FriendRequestSendTask implements Runnable {

		private String fromUser;
		private String toUser;
		private String requestType;

		public FriendRequestSendTask(String fromUser, String toUser, String requestType) {
			this.fromUser = fromUser;
			this.toUser = toUser;
			this.requestType = requestType;
		}
		@Override
		public void run() {

			JSONObject addFriendJson = new JSONObject(); 
			try {
				addFriendJson.put("from_user", fromUser);
				addFriendJson.put("to_user", toUser);
				addFriendJson.put("req_type", requestType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FriendRequestBuilder friendRequestBuilder = new FriendRequestBuilder(context);
			final int statusCode = friendRequestBuilder.SendFriendRequestToFriend(addFriendJson);
			((MainActivity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Toasts must be shown on the UI thread, hence runOnUiThread. Any status other
					// than 200 ends with no message.
					if (statusCode == 200) {
						Toast.makeText(context, "Request Sent", Toast.LENGTH_LONG).show();						
					}
				}
			});

		}

	}


	/**
	 * The contact is dropped from the list only after a 200 response. The drop, redraw and toast
	 * are posted to the UI thread.
	 */
	class RemoveFriendTask implements Runnable {

		private Contact contact;

		public RemoveFriendTask(Contact contact) {
			this.contact = contact;
		}
		@Override
		public void run() {

			JSONObject jsonObject = new JSONObject(); 

			try {

				// from_user is the value stored under "user_id", and to_user is the id of the
				// row's contact.
				jsonObject.put("from_user", prefStore.getStringValue("user_id", null));
				jsonObject.put("to_user", contact.getContactId());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			FriendRequestBuilder requestBuider = new FriendRequestBuilder(context);
			int statusCode = requestBuider.SendRemoveFriendRequest(jsonObject);
			if (statusCode == 200) {
				
				((MainActivity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The contains check covers a contact that is already gone, for example
						// when two taps started two remove tasks for it. remove(Object) matches by
						// equals.
						if (contactList.contains(contact)) {
							contactList.remove(contact);
						}
						// The ListView has to be told about the size change on the UI thread, or
						// it fails when it next lays out.
						ContactListAdapter.this.notifyDataSetChanged();
						Toast.makeText(context, "Friend removed successfully", Toast.LENGTH_LONG).show();
											
					}
				});
				
			}
		}
	
	}

	/**
	 * A static listener that holds its adapter and position explicitly. Being nested, it can still
	 * read the adapter's private fields.
	 */
	static class RemoveFriendClickListener implements View.OnClickListener {

		ContactListAdapter adapter;
		int position;

		RemoveFriendClickListener(ContactListAdapter adapter, int position)
		{			
			this.adapter = adapter;
			this.position = position;
		}

		public void onClick(View v)
		{
			// Checks connectivity first, then refuses to remove contacts flagged by
			// isFacebookFriend. Each refusal ends in a toast.
			if (CommonUtils.isNetworkAvailable(adapter.context)) {

				if (!adapter.contactList.get(position).isFacebookFriend()) {

					// adapter.new builds the inner task bound to this adapter, so it removes from
					// this adapter's list and uses its context.
					Runnable removeFriendTask = adapter.new RemoveFriendTask(adapter.contactList.get(position));
					Thread threadRemoveFriend = new Thread(removeFriendTask);
					threadRemoveFriend.start();

				}else {
					Toast.makeText(adapter.context, "you cant remove your facebook friend", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(adapter.context, "No Internet Connection", Toast.LENGTH_LONG).show();
			}

		}
	}

	static class FriendRequestClickListener implements View.OnClickListener {

		ContactListAdapter adapter;
		int position;

		FriendRequestClickListener(ContactListAdapter adapter, int position)
		{			
			this.adapter = adapter;
			this.position = position;
		}

		public void onClick(View v)
		{
			String fromUser = adapter.prefStore.getStringValue("user_id", null);
			// Sends an "add_friend" request from the stored user id to the row's contact id, on a
			// new thread.
			FriendRequestSendTask friendRequestSendTask = adapter.new FriendRequestSendTask(fromUser, adapter.contactList.get(position).getContactId(), "add_friend");
			Thread friendRequestSendThread = new Thread(friendRequestSendTask);
			friendRequestSendThread.start();
		}
	}

	static class ShareAppClickListener implements View.OnClickListener {

		ContactListAdapter adapter;

		ShareAppClickListener(ContactListAdapter adapter)
		{			
			this.adapter = adapter;
		}

		public void onClick(View v)
		{
			// Opens the share chooser, which is how the "Invite" button reaches contacts who are
			// not friends.
			adapter.showShareAppDialog();
		}
	}

	
}
