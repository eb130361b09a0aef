/*
 * Lays out leaderboard entries as ranked rows in list order: rank is position plus one, a header
 * strip shows only above the first row, rows alternate between two background colours, and the
 * current user's row gets a third. Rows are recycled through a ViewHolder stored as the view's
 * tag. The context must be a MainActivity, whose layout inflater builds the rows.
 * showShareAppDialog sends a plain-text share intent through a chooser.
 */
package com.belrofen.employee.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.LeaderBoard;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

public class LeaderBoardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LeaderBoard> leaderBoardList;
    private LayoutInflater mLayoutInflater;
    public LeaderBoardAdapter(Context mContext, ArrayList<LeaderBoard> leaderBoardList) {
        context = mContext;
        this.leaderBoardList = leaderBoardList;
        new PrefStore(context);
        new ImageLoader(context);
        // Casting requires a MainActivity; any other context throws ClassCastException here.
        mLayoutInflater = ((MainActivity) context).getLayoutInflater();
    }

	@Override
	public int getCount() {
		return leaderBoardList.size();
	}

	@Override
	public LeaderBoard getItem(int position) {
		return leaderBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row brings its holder
		// back from the tag.
		if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.leaderboard_row, null);
			holder = new ViewHolder();
            holder.headerLL = (LinearLayout) convertView.findViewById(R.id.headerLL);
			holder.tvPosistion = (TextView) convertView.findViewById(R.id.tvRank);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
            holder.tvWin = (TextView) convertView.findViewById(R.id.tvWin);
            holder.tvWonPercents = (TextView) convertView.findViewById(R.id.tvWonPercents);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Visibility is set in both branches because a recycled row may have shown the header at
        // position 0.
        if (position == 0) {
            holder.headerLL.setVisibility(View.VISIBLE);
        } else {
            holder.headerLL.setVisibility(View.GONE);
        }
        // Even positions use listrow_one and odd ones listrow_two, so position 3 gets listrow_two.
        if (position % 2 == 0)
            convertView.setBackgroundResource(R.color.listrow_one);
        else
            convertView.setBackgroundResource(R.color.listrow_two);

        // Runs after the stripe so the current user's colour replaces it.
        if (leaderBoardList.get(position).isItMe()) {
            convertView.setBackgroundResource(R.color.listrow_third);
        }

        holder.tvName.setText(leaderBoardList.get(position).getScorrerName());
		holder.tvPosistion.setText(String.valueOf(position + 1));
		holder.tvPoints.setText(leaderBoardList.get(position).getScorrerPoints());
		holder.tvWin.setText(leaderBoardList.get(position).getWinPercentage() + "%");
        // Shows successes over bids, e.g. 7 and 10 give 7/10.
        holder.tvWonPercents.setText(leaderBoardList.get(position).getSuccess() + "/" + leaderBoardList.get(position).getBid_count());
		return convertView;
	}

	static class ViewHolder {
        public LinearLayout headerLL;
		public TextView tvPosistion;
		public TextView tvName;
		public TextView tvWin;
		public TextView tvPoints;
        public TextView tvWonPercents;
	}

    /**
     * Sends a plain-text ACTION_SEND with a fixed subject and body, letting the user pick the
     * target app in a chooser.
     */
    private void showShareAppDialog() {
        String shareBody = "https://play.google.com/store/apps/details?id=com.antakshari.main&hl=en";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BragTrack");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

}
