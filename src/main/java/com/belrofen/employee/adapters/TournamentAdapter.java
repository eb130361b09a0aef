/*
 * Binds a list of TournamentInfo items to rows that show a tournament icon and, when the item is
 * selected, a sport-specific selection badge. Tapping the icon flips the item's selected flag in
 * the TournamentDbAdapter table and in the in-memory list shared with the caller. It then updates
 * the badge in place, without refreshing the list. Icons load through ImageLoader, and rows are
 * recycled with a ViewHolder kept on each row view's tag.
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

public class TournamentAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the caller's list reference itself, so selection changes made on tap show up for
     * anyone holding that list, and getTournamentInfoList returns the same reference.
     */
    private ArrayList<TournamentInfo> tournamentList;
    private ImageLoader imageLoader;
    private TournamentDbAdapter tournamentDbAdapter;
    /**
     * Picks the badge drawable: the cricket badge when true, the football badge otherwise.
     */
    private boolean isCricket;

    public TournamentAdapter(Activity context, ArrayList<TournamentInfo> tourInfoList, boolean isCricketTournaments) {
        this.tournamentList = tourInfoList;
        PrefStore prefStore = new PrefStore(context);
        this.isCricket = isCricketTournaments;

        imageLoader = new ImageLoader(context);

        mLayoutInflater = context.getLayoutInflater();
        // The same instance getTournamentDbAdapter hands to every caller.
        tournamentDbAdapter = TournamentDbAdapter.getTournamentDbAdapter(context);
    }

    public int getCount() {
        return tournamentList.size();
    }

    public TournamentInfo getItem(int pos) {
        return tournamentList.get(pos);
    }

    public long getItemId(int position) {
        return position;
    }

    public ArrayList<TournamentInfo> getTournamentInfoList() {
        return tournamentList;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // two image views are looked up once and stored as the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.tournament_row_layout, null);

            holder = new ViewHolder();
            holder.tournamentIconIV = (ImageView) convertView.findViewById(R.id.tournamentIconIV);
            holder.tournamentSelectedIV = (ImageView) convertView.findViewById(R.id.tournamentSelectedIV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The badge must be set or hidden on every bind, because a recycled row may still show the
        // previous item's badge.
        if (tournamentList.get(position).isSelected()) {
            if (isCricket)
                holder.tournamentSelectedIV.setImageResource(R.drawable.select_cricket);
            else
                holder.tournamentSelectedIV.setImageResource(R.drawable.select_football);

            holder.tournamentSelectedIV.setVisibility(View.VISIBLE);
        } else {
            holder.tournamentSelectedIV.setVisibility(View.GONE);
        }

        imageLoader.DisplaySquareImage(tournamentList.get(position).getTournamentImageUrl(), holder.tournamentIconIV, null, false);

        // The listener is replaced on every bind so that it captures the current position and
        // holder, not those of the item a recycled row last showed; the database is written before
        // the in-memory flag changes.
        holder.tournamentIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tournamentList.get(position).isSelected()) {
                    tournamentDbAdapter.updateTournamentsAsSelectedInDb(tournamentList.get(position), false);
                    tournamentList.get(position).setSelected(false);

                    holder.tournamentSelectedIV.setVisibility(View.GONE);
                } else {
                    tournamentDbAdapter.updateTournamentsAsSelectedInDb(tournamentList.get(position), true);
                    tournamentList.get(position).setSelected(true);

                    if (isCricket)
                        holder.tournamentSelectedIV.setImageResource(R.drawable.select_cricket);
                    else
                        holder.tournamentSelectedIV.setImageResource(R.drawable.select_football);

                    holder.tournamentSelectedIV.setVisibility(View.VISIBLE);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {

        public ImageView tournamentIconIV;
        public ImageView tournamentSelectedIV;

    }
}
