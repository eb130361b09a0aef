/*
 * Shows team icons that the user selects or deselects by tapping. The constructor marks each
 * server team that equals a previously selected team. From then on the selected flag lives on the
 * TeamInfo objects themselves. getView draws a cricket or football mark for selected items, and
 * each tap flips the flag and the mark directly. getUpdatedTeamList therefore hands back the same
 * list carrying the user's choices.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.TeamInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

public class SelectTeamsAdapter extends BaseAdapter {
	private ArrayList<TeamInfo> teamInfoList;
	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;
	/**
	 * Chooses the selection mark: select_cricket when true, select_football otherwise.
	 */
	private boolean isCricket;

	/**
	 * selectedList is only read, to match items by equals. Items of teamInfoList are changed in
	 * place and never cleared, so a team already flagged stays selected even if it is absent from
	 * selectedList. The nested loop makes one equals call for each pair of items.
	 */
	public SelectTeamsAdapter(Activity context,
			ArrayList<TeamInfo> selectedList,
			ArrayList<TeamInfo> teamInfoList, boolean isCricket) {
		this.teamInfoList = teamInfoList;
		new PrefStore(context);
		imageLoader = new ImageLoader(context);
		this.isCricket = isCricket;

		mLayoutInflater = context.getLayoutInflater();

		// Mark the teams that were selected before
		for (TeamInfo teamComeFromServer : teamInfoList) {
			for (TeamInfo selectedTeam : selectedList) {
				if (selectedTeam.equals(teamComeFromServer))
					teamComeFromServer.setSelected(true);
			}
		}
	}

	/**
	 * Returns the list passed in, not a copy, so the caller's own list already carries the toggled
	 * flags.
	 */
	public ArrayList<TeamInfo> getUpdatedTeamList() {
		return teamInfoList;
	}

	public int getCount() {
		return teamInfoList.size();
	}

	public TeamInfo getItem(int position) {
		return teamInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.tournament_row_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tournamentIconIV = (ImageView) convertView
					.findViewById(R.id.tournamentIconIV);

			viewHolder.tournamentSelected = (ImageView) convertView
					.findViewById(R.id.tournamentSelectedIV);
			convertView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		imageLoader.DisplayCircleImage(teamInfoList.get(position).getTeamIcon(),
				holder.tournamentIconIV, null, false);
		// Both branches set the mark's visibility, so a recycled row that showed a mark is hidden
		// again when its new item is unselected.
		if (teamInfoList.get(position).isSelected()) {
			if (isCricket)
				holder.tournamentSelected
						.setImageResource(R.drawable.select_cricket);
			else
				holder.tournamentSelected
						.setImageResource(R.drawable.select_football);
			holder.tournamentSelected.setVisibility(View.VISIBLE);
		} else {
			holder.tournamentSelected.setVisibility(View.GONE);
		}
		// The tap updates the holder's mark at once, without notifyDataSetChanged. Position is
		// captured on each getView call, so a reused row toggles the item it currently shows.
		holder.tournamentIconIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (teamInfoList.get(position).isSelected()) {
					teamInfoList.get(position).setSelected(false);

					holder.tournamentSelected.setVisibility(View.GONE);
				} else {
					teamInfoList.get(position).setSelected(true);
					if (isCricket)
						holder.tournamentSelected
								.setImageResource(R.drawable.select_cricket);
					else
						holder.tournamentSelected
								.setImageResource(R.drawable.select_football);
					holder.tournamentSelected.setVisibility(View.VISIBLE);
				}
			}

		});

		return convertView;
	}

	static class ViewHolder {
		public ImageView tournamentIconIV;
		public ImageView tournamentSelected;

	}
}
