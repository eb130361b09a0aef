/*
 * Lists countries with their image and lets the user pick one by tapping; tapping leaves at most
 * one selected. Each CountryInfo carries its own selected flag. getView paints the row from that
 * flag, and the row's click listener rewrites the flags and calls notifyDataSetChanged so the
 * visible rows are rebound. The activity passed in must be a CountryActivity, because the click
 * handler casts it to hide the keyboard.
 */
package com.belrofen.employee.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrofen.employee.bragtrack.CountryActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.CountryInfo;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

	private Activity context;

	private ArrayList<CountryInfo> countryList;

	private LayoutInflater mLayoutInflater;
	
	private ImageLoader imageLoader;

	public CountryAdapter(Activity context, ArrayList<CountryInfo> countryList) {
		this.context = context;
		this.countryList = countryList;
		mLayoutInflater = context.getLayoutInflater();
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return countryList.size();
	}

	@Override
	public CountryInfo getItem(int position) {
		return countryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the whole backing list, not just the selected entries. Callers find the choice
	 * through isSelected.
	 */
	public ArrayList<CountryInfo> getSelectedItems() {
		return countryList;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CountryInfo countryInfo = countryList.get(position);
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.country_list_row, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.footballIV = (ImageView) convertView.findViewById(R.id.footballIV);
			viewHolder.countryIV = (ImageView) convertView.findViewById(R.id.countryIV);
			viewHolder.countryNameTV = (TextView) convertView.findViewById(R.id.countryNameTV);
			convertView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		if (countryInfo.isSelected()) {
			// Selected rows get #3b628c and the football icon. Others get #153b65 with the icon
			// INVISIBLE, which keeps its space.
			convertView.setBackgroundColor(Color.parseColor("#3b628c"));
			holder.footballIV.setVisibility(View.VISIBLE);
		}else {
			convertView.setBackgroundColor(Color.parseColor("#153b65"));
			holder.footballIV.setVisibility(View.INVISIBLE);
		}
		holder.countryNameTV.setText(countryInfo.getCountryName());		
		imageLoader.DisplaySquareImage(countryInfo.getCountryImageUrl(), holder.countryIV, null,false);
		
		// A new listener is attached on every bind, so it refers to the CountryInfo at the row's
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CountryActivity)context).hideSoftKeyboard(context);
				// Tapping the selected row clears it and leaves none selected. Tapping any other
				// row clears every flag first, so with A selected, tapping B leaves only B
				// selected.
				if (countryInfo.isSelected())
				{
					v.setBackgroundColor(Color.parseColor("#3b628c"));
					countryInfo.setSelected(false);
					CountryAdapter.this.notifyDataSetChanged();
				}else
				{
					v.setBackgroundColor(Color.parseColor("#153b65"));
					// The loop variable hides the clicked item only inside the loop, so the line
					// after the loop marks the tapped country.
					for (CountryInfo countryInfo : countryList)
					{
						countryInfo.setSelected(false);
					}
					countryInfo.setSelected(true);
					CountryAdapter.this.notifyDataSetChanged();
				}

			}
		});


		return convertView;
	}



	private class ViewHolder {

		public ImageView countryIV,footballIV;
		public TextView countryNameTV;
	}	


}
