/*
 * Binds CustomLeagueLeaderBoard entries to leaderboard_row views, showing each user's name, rank,
 * points, win percentage and success/bid count. Only the first row shows the column header, and
 * rows alternate between two background colors. The current user's row gets a third color instead.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.customviews.RoundedImageView;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.CustomLeagueLeaderBoard;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

public class CustomLeagueLeaderboardAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<CustomLeagueLeaderBoard> leaderBoardList;


    /**
     * PrefStore and ImageLoader are constructed but not kept; only the list and the activity's
     * inflater are stored.
     */
    public CustomLeagueLeaderboardAdapter(Activity context, ArrayList<CustomLeagueLeaderBoard> leaderBoardList) {
        this.leaderBoardList = leaderBoardList;
        new PrefStore(context);
        new ImageLoader(context);
        mLayoutInflater = context.getLayoutInflater();

    }

    @Override
    public int getCount() {
        return this.leaderBoardList.size();
    }

    @Override
    public CustomLeagueLeaderBoard getItem(int position) {
        return this.leaderBoardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the row's child views; it is stored in the row tag so recycled rows reuse it.
     */
    static class ViewHolder {
        public TextView tvName, tvPosistion, tvPoints, tvWin, tvWonPercents, tvLeaguesPercents;
        public RoundedImageView ivUserImg;
        public ImageView scorerImageIV;
        public LinearLayout headerLL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.leaderboard_row, null);
            final ViewHolder viewHolder;
            viewHolder = new ViewHolder();
            viewHolder.headerLL = (LinearLayout) convertView.findViewById(R.id.headerLL);
            viewHolder.tvPosistion = (TextView) convertView.findViewById(R.id.tvRank);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
            viewHolder.tvWin = (TextView) convertView.findViewById(R.id.tvWin);
            viewHolder.tvWonPercents = (TextView) convertView.findViewById(R.id.tvWonPercents);

            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvName.setText(this.leaderBoardList.get(position).getUserName());
        holder.tvPosistion.setText(this.leaderBoardList.get(position).getUserRank());
        holder.tvPoints.setText(this.leaderBoardList.get(position).getUserPoint());
        holder.tvWonPercents.setText(this.leaderBoardList.get(position).getUserPoint());
        // Win percentage is the integer share of successful bids, truncated: success "3" and bid
        // count "8" give 300 / 8 = 37. A bid count of 0 yields 0 instead of dividing by zero. Both
        // values must be numeric strings, or Integer.parseInt throws NumberFormatException.
        int winPercentage;
        if (Integer.parseInt(this.leaderBoardList.get(position).getBid_count()) == 0)
            winPercentage = 0;
        else
            winPercentage = (Integer.parseInt(this.leaderBoardList.get(position).getSuccess()) * 100) / (Integer.parseInt(this.leaderBoardList.get(position).getBid_count()));
        holder.tvWin.setText("" + winPercentage);
        // tvWonPercents ends up showing "success/bid_count", for example "3/8", replacing the
        // points text set above.
        holder.tvWonPercents.setText(this.leaderBoardList.get(position).getSuccess() + "/" + this.leaderBoardList.get(position).getBid_count());
        // Header visibility is set on every bind, so a recycled row that was once first does not
        // keep its header.
        if (position == 0)
            holder.headerLL.setVisibility(View.VISIBLE);
        else
            holder.headerLL.setVisibility(View.GONE);
        // The even/odd color is set first and then replaced for the user's own row, so
        // listrow_third wins regardless of position.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.listrow_one);
        } else
            convertView.setBackgroundResource(R.color.listrow_two);
        if (this.leaderBoardList.get(position).isMe()) {
            convertView.setBackgroundResource(R.color.listrow_third);
        }

        return convertView;

    }
}
