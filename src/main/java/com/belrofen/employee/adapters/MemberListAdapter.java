/*
 * Binds MemberInfo entries to rows holding a round member picture and the member's name, recycling
 * rows through a ViewHolder kept as the view's tag. The picture is requested from the ImageLoader
 * as a circle image on every bind. The context passed in must be a MemberListActivity, whose
 * layout inflater builds the rows.
 */
package com.belrofen.employee.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.MemberListActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.customviews.RoundShapeImageView;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.MemberInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {

    private ArrayList<MemberInfo> memberInfo;
    private ImageLoader imageLoader;
    private LayoutInflater mLayoutInflater;

    public MemberListAdapter(Context mContext, ArrayList<MemberInfo> memberLists) {
        memberInfo = memberLists;
        new PrefStore(mContext);
        imageLoader = new ImageLoader(mContext);
        // Casting the context to MemberListActivity fails with ClassCastException for any other
        // context.
        mLayoutInflater = ((MemberListActivity) mContext).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return memberInfo.size();
    }

    @Override
    public MemberInfo getItem(int position) {
        return memberInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MemberInfo member = memberInfo.get(position);
        // Child views are looked up once per new row; recycled rows reuse the holder stored in the
        // tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.member_list_row, null);
            holder = new ViewHolder();
            holder.contactIV = (RoundShapeImageView) convertView.findViewById(R.id.contactIV);
            holder.contactNameTV = (TextView) convertView.findViewById(R.id.contactNameTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for recycled rows too, so the image view is pointed at the current member's URL
        // instead of keeping the previous member's picture.
        imageLoader.DisplayCircleImage(member.getMemberImageUrl(), holder.contactIV, null, false);
        holder.contactNameTV.setText(member.getMemberName());
        return convertView;
    }

    static class ViewHolder {
        public RoundShapeImageView contactIV;
        public TextView contactNameTV;
    }
}
