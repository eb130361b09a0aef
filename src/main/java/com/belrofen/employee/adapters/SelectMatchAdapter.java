/*
 * Binds a list of GameInfo items to match rows that show "team one VS team two", the match
 * location and a status dot. Rows are inflated once, and their child views are cached in a
 * ViewHolder kept in the view tag. The dot is green when the status is exactly "Active" and orange
 * for any other value.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.pojo.GameInfo;

import java.util.ArrayList;

public class SelectMatchAdapter extends BaseAdapter {

	private ArrayList<GameInfo> gameInfos;
	private LayoutInflater mLayoutInflater;

	public SelectMatchAdapter(Activity act, ArrayList<GameInfo> gameInfos) {
		this.gameInfos = gameInfos;
		mLayoutInflater = act.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return gameInfos.size();
	}

	@Override
	public GameInfo getItem(int position) {
		return gameInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated with a null parent, so the inflater does not apply the root's layout
	 * params. The holder is created only for new rows and is read back from the tag when a row is
	 * reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.match_list_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.matchTitle = (TextView) convertView
					.findViewById(R.id.matchTitle);
			viewHolder.matchDescription = (TextView) convertView
					.findViewById(R.id.matchDescription);
			viewHolder.matchStatus = (ImageView) convertView
					.findViewById(R.id.matchStatus);

			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		GameInfo gameInfo = getItem(position);
	
		holder.matchTitle.setText(gameInfo.getTeamOneName() + " VS "
				+ gameInfo.getTeamTwoName());
		holder.matchDescription.setText(gameInfos.get(position).getMatchLocation());
		
				// The comparison is case sensitive and is called on the status itself, so "active"
				// shows orange and a null status throws.
				if (gameInfo.getStatus().equals("Active")) {
					holder.matchStatus.setImageResource(R.drawable.green_indication);
				} else {
					holder.matchStatus.setImageResource(R.drawable.orange_indication);
				}
	
		return convertView;
	}

	static class ViewHolder {
		private TextView matchTitle;
		private TextView matchDescription;
		private ImageView matchStatus;
	}
}
