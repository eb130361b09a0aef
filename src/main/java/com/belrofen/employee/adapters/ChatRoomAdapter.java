/*
 * Binds chat messages to room_chat_row rows, drawing each one as a bubble on the sender's side.
 * For each row, getView decides which message view is shown, whether the sender's round avatar is
 * loaded and which bubble background is used. It decides this from whether the message is the
 * user's own and whether the row above came from the same nickname. Messages in a row from one
 * sender are grouped: the later ones get the *_2 bubble and no avatar, and a change of sender
 * starts again with the *_1 bubble.
 */
package com.belrofen.employee.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.ChatRoomInfo;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ChatRoomAdapter extends BaseAdapter {

	private Activity context;

	/**
	 * The constructor replaces this with the caller's list, so the adapter reads the same list the
	 * caller holds. The caller must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<ChatRoomInfo> chatRoomList = new ArrayList<ChatRoomInfo>();

	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;

	public ChatRoomAdapter(ArrayList<ChatRoomInfo> chatRoomList, Activity context) {
		this.chatRoomList = chatRoomList;
		this.context = context;
		mLayoutInflater = context.getLayoutInflater();
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return chatRoomList.size();
	}

	@Override
	public ChatRoomInfo getItem(int position) {
		return chatRoomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids change when messages are inserted or removed.
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and looks up the row's views only when no recycled row is passed in. The holder
		// kept as the tag saves findViewById calls on later binds.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.room_chat_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.MemberIV = (ImageView) convertView.findViewById(R.id.chatMemberIV);
			viewHolder.myMessageTV = (TextView) convertView.findViewById(R.id.myMessageTV);
			viewHolder.otherMessageTV = (TextView) convertView.findViewById(R.id.otherMessageTV);
			viewHolder.blankIV = (ImageView) convertView.findViewById(R.id.blankIV);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// With two or more messages, rows are grouped by sender. A lone message takes the else
		// branch, where the user's own message hides the avatar with GONE rather than INVISIBLE.
		if (getCount() > 1)
		{
		
			// The first row has no row above to compare with, so it always gets the opening *_1
			// bubble style.
			if (position == 0) {
				if (getItem(position).isItMe()) {
					holder.MemberIV.setVisibility(View.INVISIBLE);
					holder.otherMessageTV.setVisibility(View.GONE);
					holder.myMessageTV.setVisibility(View.VISIBLE);
					holder.myMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_me_1));
				}else {
					imageLoader.DisplayCircleImage(getItem(position).getSenderImageUrl(), holder.MemberIV, null,false);
					holder.MemberIV.setVisibility(View.VISIBLE);
					holder.otherMessageTV.setVisibility(View.VISIBLE);
					holder.myMessageTV.setVisibility(View.GONE);
					holder.otherMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_other_1));
				}
			
			}else {
				// A case-insensitive nickname match with the row above marks a continuation. For
				// nicknames "ann", "Ann", "bob" at rows 0 to 2, row 1 takes the *_2 bubble with no
				// avatar and blankIV gone, while row 2 shows blankIV and the *_1 bubble.
				if (getItem(position-1).getNickName().equalsIgnoreCase(getItem(position).getNickName())) {
					holder.blankIV.setVisibility(View.GONE);
					if (getItem(position).isItMe()) {
						holder.MemberIV.setVisibility(View.INVISIBLE);
						holder.otherMessageTV.setVisibility(View.GONE);
						holder.myMessageTV.setVisibility(View.VISIBLE);
						holder.myMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_me_2));
					}else {
						// INVISIBLE, unlike GONE, keeps the avatar's space in the layout even
						// though nothing is drawn there.
						holder.MemberIV.setVisibility(View.INVISIBLE);
						holder.otherMessageTV.setVisibility(View.VISIBLE);
						holder.myMessageTV.setVisibility(View.GONE);
						holder.otherMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_other_2));
					}
				}else {
					// A change of sender makes blankIV visible before the new run of messages.
					holder.blankIV.setVisibility(View.VISIBLE);
					
					if (getItem(position).isItMe()) {
						holder.MemberIV.setVisibility(View.INVISIBLE);
						holder.otherMessageTV.setVisibility(View.GONE);
						holder.myMessageTV.setVisibility(View.VISIBLE);
						holder.myMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_me_1));
					}else {
						imageLoader.DisplayCircleImage(getItem(position).getSenderImageUrl(), holder.MemberIV, null,false);
						holder.MemberIV.setVisibility(View.VISIBLE);
						holder.otherMessageTV.setVisibility(View.VISIBLE);
						holder.myMessageTV.setVisibility(View.GONE);
						holder.otherMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_other_1));
					}
				}
			}
		
			
		}else {
			if (getItem(position).isItMe()) {
				holder.MemberIV.setVisibility(View.GONE);
				holder.otherMessageTV.setVisibility(View.GONE);
				holder.myMessageTV.setVisibility(View.VISIBLE);			
				holder.myMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_me_1));
			}else {
				imageLoader.DisplayCircleImage(getItem(position).getSenderImageUrl(), holder.MemberIV, null,false);
				holder.MemberIV.setVisibility(View.VISIBLE);	
				holder.otherMessageTV.setVisibility(View.VISIBLE);
				holder.myMessageTV.setVisibility(View.GONE);
				holder.otherMessageTV.setBackground(context.getResources().getDrawable(R.drawable.chat_other_1));
			}
		}

		
		
		// Both message views get the text, but only the one made VISIBLE above is seen. Setting
		// both keeps a recycled row from carrying an old message in either view.
		holder.otherMessageTV.setText(getItem(position).getChatMsg());
		holder.myMessageTV.setText(getItem(position).getChatMsg());

		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row skips the lookups.
	 */
	private class ViewHolder {
		public ImageView MemberIV,blankIV;
		public TextView myMessageTV,otherMessageTV;
	}

}
