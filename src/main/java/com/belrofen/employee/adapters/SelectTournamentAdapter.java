/*
 * Shows tournament images that the user selects by tapping, using the same row layout and
 * selection mark as the team picker. The constructor flags each tournament that equals one in
 * selectedList. That flag, stored on the TournamentInfo objects, is what getView draws and what
 * each tap toggles. The caller reads the result back through getUpdatedTournamentList, which
 * returns the list given to the constructor.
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
import com.belrofen.employee.pojo.TournamentInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

public class SelectTournamentAdapter extends BaseAdapter {
	private ArrayList<TournamentInfo> tournamentInfoList;
	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;
	private boolean isCricket;

	/**
	 * Takes the full list first and the prior selection second, the reverse of SelectTeamsAdapter.
	 * Swapping them would flag and display the wrong list. Flags are only ever set here, never
	 * cleared, so selections already on the items survive.
	 */
	public SelectTournamentAdapter(Activity context,
			ArrayList<TournamentInfo> tournamentInfoList,
			ArrayList<TournamentInfo> selectedList, boolean isCricket) {
		this.tournamentInfoList = tournamentInfoList;
		new PrefStore(context);
		imageLoader = new ImageLoader(context);
		mLayoutInflater = context.getLayoutInflater();
		this.isCricket = isCricket;
		// Mark the tournaments that were selected before
		for (TournamentInfo selectedTournament : selectedList) {
			for (TournamentInfo tournamentInfo : tournamentInfoList) {
				if (selectedTournament.equals(tournamentInfo))
					tournamentInfo.setSelected(true);
			}
		}

	}

	/**
	 * Returns the same list given to the constructor, not a copy, so the caller's list already
	 * reflects every tap.
	 */
	public ArrayList<TournamentInfo> getUpdatedTournamentList() {
		return tournamentInfoList;
	}

	public int getCount() {
		return tournamentInfoList.size();
	}

	public TournamentInfo getItem(int position) {
		return tournamentInfoList.get(position);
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
		// Tournament images are drawn square, unlike the circular team icons.
		imageLoader
				.DisplaySquareImage(tournamentInfoList.get(position)
						.getTournamentImageUrl(), holder.tournamentIconIV,
						null, false);
		// Both branches set visibility, so a recycled row that showed a mark is hidden again when
		// its new item is unselected.
		if (tournamentInfoList.get(position).isSelected()) {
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
		// Each tap flips the item's flag and shows or hides the mark directly. The final position
		// captured on each getView call keeps a reused row tied to its current item.
		holder.tournamentIconIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tournamentInfoList.get(position).isSelected()) {
					tournamentInfoList.get(position).setSelected(false);
					holder.tournamentSelected.setVisibility(View.GONE);
				} else {
					tournamentInfoList.get(position).setSelected(true);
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

	/**
	 * Holds the icon and the selection mark, looked up once for each inflated row.
	 */
	static class ViewHolder {
		public ImageView tournamentIconIV;
		public ImageView tournamentSelected;

	}
}
