/*
 * Binds match results to rows that show both teams' images and short names, the match name and its
 * start time, and an outcome label chosen by the result index. Each row has a FlipImageView whose
 * flipped state mirrors the item's brag flag. The first tap on a bragging item flips it and clears
 * the flag. Later taps open ShareActivity with the result and the selected game type's icon URL.
 * Taps change the items in place, so getUpdatedList returns the same list carrying those changes.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.bragtrack.ShareActivity;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.ResultDetails;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.FlipImageView;
import com.belrofen.employee.util.TimeParse;

import java.util.ArrayList;

public class ResultsAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it to inflate rows. It must also be a
	 * MainActivity whenever a game index is stored, because the share path reads its
	 * gameTypeInfoList.
	 */
	private Context context;
	private ArrayList<ResultDetails> resultList;
	private PrefStore prefStore;
	private ImageLoader imageLoader;

	public ResultsAdapter(Context c, ArrayList<ResultDetails> resList) {
		context = c;
		resultList = resList;
		prefStore = new PrefStore(context);
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Returns the list held since construction, not a copy, so it reflects the brag flags that
	 * taps have cleared.
	 */
	public ArrayList<ResultDetails> getUpdatedList() {
		return resultList;
	}

	public int getCount() {
		return resultList.size();
	}

	public ResultDetails getItem(int position) {
		return resultList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.result_list_new, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.startingDayTV = (TextView) convertView
					.findViewById(R.id.startingDayTV);
			viewHolder.textViewResult = (TextView) convertView
					.findViewById(R.id.textViewResult);
			viewHolder.textViewGameName = (TextView) convertView
					.findViewById(R.id.textViewGameName);
			viewHolder.teamOneNameTV = (TextView) convertView
					.findViewById(R.id.teamOneNameTV);
			viewHolder.textViewMyTeam = (TextView) convertView
					.findViewById(R.id.textViewMyTeam);
			viewHolder.teamTwoNameTV = (TextView) convertView
					.findViewById(R.id.teamTwoNameTV);
			viewHolder.leftTeamRIV = (ImageView) convertView
					.findViewById(R.id.leftTeamRIV);
			viewHolder.rightTeamRIV = (ImageView) convertView
					.findViewById(R.id.rightTeamRIV);

			viewHolder.flip_imageview = (FlipImageView) convertView
					.findViewById(R.id.flip_imageview);
			viewHolder.relativeLayoutShare = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayoutShare);
			viewHolder.resultTV = (TextView) convertView
					.findViewById(R.id.resultTV);
			viewHolder.shareItIV = (ImageView) convertView
					.findViewById(R.id.shareItIV);

			convertView.setTag(viewHolder);
		}
		final ResultDetails resultDetail = getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled row takes the flip state of the item it now shows.
		holder.flip_imageview.setFlipped(!resultDetail.isBrag());

		imageLoader.DisplaySquareImage(resultDetail.getFriendTeamImageUrl(),
				holder.rightTeamRIV, null, false);
		imageLoader.DisplaySquareImage(resultDetail.getMyTeamImageUrl(),
				holder.leftTeamRIV, null, false);

		holder.teamOneNameTV.setText(resultDetail.getMyTeamShortName());
		holder.textViewMyTeam.setText("YOU CHOOSE "
				+ resultDetail.getMyTeamShortName());
		holder.teamTwoNameTV.setText(resultDetail.getFriendTeamShortName());

		holder.flip_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: an item with isBrag true is drawn unflipped. The first tap flips it and
				// sets isBrag false. The next getView for it keeps it flipped, and the next tap
				// takes the share branch.
				if (resultDetail.isBrag()) {
					holder.flip_imageview.toggleFlip();
					resultDetail.setIsBrag(false);
				} else {
					// The stored game index defaults to -1. In that case no icon URL is looked up,
					// and null is passed to ShareActivity.
					int selectedIndex = prefStore.getInegerValue(
							"whichGameSelected", -1);
					String imageUrl = null;
					if (selectedIndex != -1) {

						imageUrl = ((MainActivity) context).gameTypeInfoList
								.get(selectedIndex).getGameTypeIconUrl();
					}
					Intent openSharingPage = new Intent(context,
							ShareActivity.class);
					// Putting ResultDetails into the intent requires it to be Serializable or
					// Parcelable.
					openSharingPage.putExtra("game_info", resultDetail);
					openSharingPage.putExtra("imageGameTypeUrl", imageUrl);
					context.startActivity(openSharingPage);
				}
			}
		});
		// Result index 0 means waiting, 1 a win and 2 a loss. Only a win shows the share area. Any
		// other index leaves the outcome views as the recycled row last had them.
		if (resultDetail.getResultIndex() == 0) {
			if (Integer.parseInt(resultDetail.getSelectedTeam()) == 0)
				;
			holder.resultTV.setTextColor(Color.parseColor("#039c0a"));
			holder.textViewResult.setVisibility(View.GONE);
			holder.resultTV.setText("WAITING");
			holder.relativeLayoutShare.setVisibility(View.GONE);

		} else if (resultDetail.getResultIndex() == 1) {
			if (Integer.parseInt(resultDetail.getSelectedTeam()) == 0)
				;
			holder.resultTV.setTextColor(Color.parseColor("#039c0a"));
			holder.resultTV.setText("YOU WON");

			holder.relativeLayoutShare.setVisibility(View.VISIBLE);
			holder.textViewResult.setVisibility(View.VISIBLE);
			// For a win, the won-by text is shown unchanged.
			holder.textViewResult.setText(resultDetail.getWonby());

		} else if (resultDetail.getResultIndex() == 2) {
			if (Integer.parseInt(resultDetail.getSelectedTeam()) == 0)
				;
			holder.resultTV.setText("YOU LOST");
			holder.resultTV.setTextColor(Color.parseColor("#f44336"));
			holder.relativeLayoutShare.setVisibility(View.GONE);
			holder.textViewResult.setVisibility(View.VISIBLE);
			String wonBy = resultDetail.getWonby();
			// Example: a loss with won-by "3-1" shows "1-3". Text without a hyphen is shown as is.
			// Only the first two parts are used, so "3-1-2" also shows "1-3".
			if (wonBy.contains("-")) {
				// Show the score from the loser's side
				String[] scores = wonBy.split("-");
				String winnerScore = scores[0];
				String loserScore = scores[1];

				holder.textViewResult.setText(loserScore + "-" + winnerScore);
			} else {
				holder.textViewResult.setText(wonBy);
			}
		}
		// The start date is formatted by TimeParse.timeParse and joined to the match start time
		// with a comma and a space.
		holder.startingDayTV.setText(TimeParse.timeParse(resultDetail
				.getStartDate())
				+ ", "
				+ resultDetail.getMatchStartTime());
		holder.textViewGameName.setText(resultDetail.getMatchname());
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public TextView startingDayTV;
		public TextView textViewResult;
		public TextView textViewGameName;
		public TextView teamOneNameTV;
		public TextView textViewMyTeam;
		public TextView teamTwoNameTV;
		public ImageView leftTeamRIV;
		public ImageView rightTeamRIV;
		public RelativeLayout relativeLayoutShare;
		public ImageView shareItIV;
		public TextView resultTV;

		FlipImageView flip_imageview;
	}

}
