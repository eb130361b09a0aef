/*
 * Binds a list of friend-request senders to rows that show each sender's name and image, with
 * accept and reject controls. Each row view is inflated once and reused through a ViewHolder kept
 * in the view's tag. Tapping accept reads the current user id from preferences and runs
 * FriendRequestAcceptTask on a new thread. That task sends the request through FriendAcceptBuilder
 * and posts a toast back to the UI thread when the status is 200. Tapping reject opens the system
 * share chooser with a fixed text body.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.builder.FriendAcceptBuilder;
import com.belrofen.employee.customviews.RoundShapeImageView;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.RequestSender;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSenderListAdapter extends BaseAdapter {

	/**
	 * Held as an Activity rather than a plain Context because the layout inflater and
	 * runOnUiThread both come from it. The list is held by reference, not copied.
	 */
	private Activity context;
	private ArrayList<RequestSender> requestSenderList;
	private ImageLoader imageLoader;
	private PrefStore prefStore;
	private LayoutInflater mLayoutInflater;

	public RequestSenderListAdapter(Activity c,
			ArrayList<RequestSender> wannaFriendList) {
		context = c;
		requestSenderList = wannaFriendList;
		prefStore = new PrefStore(context);
		imageLoader = new ImageLoader(context);
		mLayoutInflater = context.getLayoutInflater();
	}

	public int getCount() {
		return requestSenderList.size();
	}

	public RequestSender getItem(int position) {
		return requestSenderList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both click listeners are set again on every call, so a recycled row's buttons act on the
	 * position it now shows, not the one it was first inflated for.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.friend_request_list, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.senderRequestIV = (RoundShapeImageView) convertView
					.findViewById(R.id.senderRequestIV);
			viewHolder.senderTV = (TextView) convertView
					.findViewById(R.id.senderTV);
			viewHolder.acceptTV = (TextView) convertView
					.findViewById(R.id.acceptTV);
			viewHolder.rejectTV = (TextView) convertView
					.findViewById(R.id.rejectTV);
			convertView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.senderTV.setText(requestSenderList.get(position).getName());

		imageLoader.DisplaySquareImage(requestSenderList.get(position)
				.getImageUrl(), holder.senderRequestIV, null, false);
		holder.acceptTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user id defaults to null. JSONObject.put with a null value removes the key,
				// so with no stored id the request goes out without from_user.
				String fromUser = prefStore.getStringValue("user_id", null);

				FriendRequestAcceptTask friendRequestAcceptTask = new FriendRequestAcceptTask(
						fromUser, requestSenderList.get(position)
								.getRequestSenderId(), "accept");
				// Each tap starts its own plain Thread, so repeated taps send repeated requests.
				Thread friendRequestAcceptThread = new Thread(
						friendRequestAcceptTask);
				friendRequestAcceptThread.start();
			}
		});
		holder.rejectTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareAppDialog();
			}
		});
		return convertView;
	}

	/**
	 * Runs off the UI thread. It builds the request body and calls acceptFriendRequest
	 * synchronously. It then hops back to the UI thread, because a Toast must be shown from there.
	 */
	private class FriendRequestAcceptTask implements Runnable {

		private String fromUser, toUser, requestType;

		public FriendRequestAcceptTask(String from, String to, String type) {
			fromUser = from;
			toUser = to;
			requestType = type;
		}

		@Override
		public void run() {
			JSONObject acceptOrCancelReq = new JSONObject();
			// A JSONException here is only logged, and the request is still sent with whatever
			// keys were put before it.
			try {
				acceptOrCancelReq.put("from_user", fromUser);
				acceptOrCancelReq.put("to_user", toUser);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FriendAcceptBuilder friendAcceptBuilder = new FriendAcceptBuilder(
					context);
			final int status = friendAcceptBuilder
					.acceptFriendRequest(acceptOrCancelReq);
			// A status other than 200 gives the user no message.
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (status == 200) {
						Toast.makeText(context, "Request Accepted",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	static class ViewHolder {
		public RoundShapeImageView senderRequestIV;
		public TextView senderTV;
		public TextView acceptTV;
		public TextView rejectTV;
	}

	/**
	 * Builds an ACTION_SEND plain-text intent with a fixed subject and the app page text as its
	 * body. It wraps the intent in a chooser and starts it from the held Activity.
	 */
	private void showShareAppDialog() {
		String shareBody = "https://play.google.com/store/apps/details?id=com.belrofen.employee.bragtrack&hl=en";
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BragTrack");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
}
