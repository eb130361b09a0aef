/*
 * Feeds a list view one row per GameInfo match: each getView call inflates a new row, fills in the
 * upper-cased tournament name, day, date, time, both teams' short names and location, and passes
 * both team image URLs to one ImageLoader. The adapter keeps the caller's list by reference, so
 * getUpdatedList and getUserList return that same list and setUserList swaps it. getView casts the
 * context to MainActivity.
 */
package com.belrofen.employee.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.GameInfo;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {

	private Context context;
    private ImageLoader imageLoader;
    private ArrayList<Integer> selectedUsersId = new ArrayList<Integer>();
    private ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
	private boolean lastView = true;

    /**
     * Keeps the caller's list itself rather than a copy; one ImageLoader is built here and reused
     * for every row.
     */
    public HomeAdapter(Context context, ArrayList<GameInfo> gameList) {
        this.context = context;
        this.gameList = gameList;
        this.imageLoader = new ImageLoader(this.context);
    }

    public ArrayList<GameInfo> getUpdatedList() {
        return this.gameList;
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object getItem(int position) {
        return gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to the item at position under
        // GameInfo.equals; this matches position when elements are distinct, but if elements 0 and
        // 3 are equal, position 3 gets id 0.
        return gameList.indexOf(getItem(position));
    }

    /**
     * The lint suppression covers inflating a fresh row on every call rather than reusing
     * convertView; the holder only groups this call's view lookups and is not stored as a tag.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater layoutInflater;
        viewHolder = new ViewHolder();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.oponent_row_new, parent, false);
        GameInfo info = (GameInfo) getItem(position);
	    viewHolder.tournamentTV = (TextView) convertView.findViewById(R.id.tournamentTV);
	    viewHolder.startingDayTV = (TextView) convertView.findViewById(R.id.startingDayTV);
	    viewHolder.startingDateTV = (TextView) convertView.findViewById(R.id.startingDateTV);
	    viewHolder.startingTimeTV = (TextView) convertView.findViewById(R.id.startingTimeTV);
	    viewHolder.teamOneNameTV = (TextView) convertView.findViewById(R.id.teamOneNameTV);
	    viewHolder.teamTwoNameTV = (TextView) convertView.findViewById(R.id.teamTwoNameTV);
	    viewHolder.matchLocationTV = (TextView) convertView.findViewById(R.id.matchLocationTV);
	    viewHolder.teamOneIconIV = (ImageView) convertView.findViewById(R.id.teamOneIconIV);
	    viewHolder.teamTwoIconIV = (ImageView) convertView.findViewById(R.id.teamTwoIconIV);
	    // A context that is not a MainActivity makes this cast throw ClassCastException.
	    String touranmentName = ((MainActivity)context).conversionInUpperCase(info.getTournamentName());
	    viewHolder.tournamentTV.setText(touranmentName);
	    viewHolder.startingDayTV.setText(info.getMatchDay());
	    viewHolder.startingDateTV.setText(info.getMatchDate());
	    viewHolder.startingTimeTV.setText(info.getMatchTime());
	    viewHolder.teamOneNameTV.setText(info.getTeamoneShortName());
	    viewHolder.teamTwoNameTV.setText(info.getTeamTwoShortName());
	    viewHolder.matchLocationTV.setText(info.getMatchLocation());
	    imageLoader.DisplaySquareImage(info.getTeamOneImageUrl(), viewHolder.teamOneIconIV, null, false);
	    imageLoader.DisplaySquareImage(info.getTeamTwoImageUrl(), viewHolder.teamTwoIconIV, null, false);
		return convertView;
    }

    /**
     * Creates a new Typeface from the asset on every call; nothing is cached.
     */
    public Typeface setLightTypeface() {
        return Typeface.createFromAsset(context.getAssets(), "Oswald-Light.ttf");
    }

    public Context getContext() {
        return context;
    }

    /**
     * Later rows are bound with the new context, which is still cast to MainActivity, while the
     * ImageLoader keeps the original one.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<GameInfo> getUserList() {
        return gameList;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged; the caller has to do that for
     * the view to redraw.
     */
    public void setUserList(ArrayList<GameInfo> trackList) {
        this.gameList = trackList;
    }


    public ArrayList<Integer> getSelectedUsersId() {
        return selectedUsersId;
    }

    public void setSelectedUsersId(ArrayList<Integer> selectedUsersId) {
        this.selectedUsersId = selectedUsersId;
    }

    private class ViewHolder {
        public TextView tournamentTV;
        public TextView startingDayTV;
        public TextView startingDateTV;
        public TextView startingTimeTV;
        public TextView teamOneNameTV;
        public TextView teamTwoNameTV;
        public TextView matchLocationTV;
	    public ImageView teamOneIconIV;
	    public ImageView teamTwoIconIV;
    }
}
