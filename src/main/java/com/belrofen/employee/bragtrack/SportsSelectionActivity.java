/*
 * Shows a grid of sports that the user ticks on and off. Once at least one is ticked, the bottom
 * bar opens a dialog that stores the default game id in preferences and moves on to
 * SignupActivity. onCreate wires the views and animations, then starts an entrance sequence that
 * onAnimationEnd drives: the grid slides in, then plays slide_up, and when that ends the top and
 * bottom bars slide into view. selectedSports is shared state: the grid click handler keeps it in
 * step with each cell's tick icon, and the bottom bar handler acts only while it is above zero.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.prefstore.PrefStore;

public class SportsSelectionActivity extends Activity implements
		Animation.AnimationListener {

	/**
	 * Gates onAnimationEnd: while true, each animation end reported here advances the entrance
	 * sequence; it is set false once the bar animations start, so later ends, such as the tick
	 * zoom, are ignored.
	 */
	private boolean isAnimationApplicable = true;
	private GridView grid_layout;
	private Animation slide_up, slide_down, slector_zoom;
	/**
	 * 0 until the first qualifying animation end, then 1, so the next qualifying end starts the
	 * bar animations.
	 */
	private int animCount = 0;
	private LinearLayout topLayout, bottom_layout;
	/**
	 * Count of grid cells whose tick icon is visible; at 0 the bottom bar is grey and a tap on it
	 * does nothing.
	 */
	private int selectedSports = 0;
	private TextView tvSelectedSports;
	private ImageView ivSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sports_selection_activity);

		initViews();
		initAnimations();

		// Parallel arrays: the adapter reads both at the same position, so they must have equal
		// length.
		String[] sports = { "Football" };
		int[] Imageid = { R.drawable.football };

		GridViewAdapter adapter = new GridViewAdapter(SportsSelectionActivity.this, sports, Imageid);
		grid_layout.setAdapter(adapter);
		grid_layout.startAnimation(slide_down);

		grid_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tick icon's visibility is each cell's selection state, and the counter
				// changes with it. For example, tapping Football once shows "1 - Selected" on the
				// highlight colour; tapping it again brings the count back to 0, a grey bar and
				// hidden text.
				ivSelection = (ImageView) view.findViewById(R.id.ivSelection);
				if (ivSelection.getVisibility() == View.INVISIBLE) {
					ivSelection.setVisibility(View.VISIBLE);
					ivSelection.startAnimation(slector_zoom);
					selectedSports++;
				} else {
					ivSelection.setVisibility(View.INVISIBLE);
					selectedSports--;
				}

				if (selectedSports > 0) {
					tvSelectedSports.setText(selectedSports + " - Selected");
					bottom_layout.setBackgroundColor((getResources().getColor(
							R.color.login_button_color)));

					if (tvSelectedSports.getVisibility() == View.GONE) {
						tvSelectedSports.setVisibility(View.VISIBLE);
					}

				} else {
					bottom_layout.setBackgroundColor((getResources().getColor(
							R.color.grey_color)));

					tvSelectedSports.setVisibility(View.GONE);
				}
			}
		});

		bottom_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is ignored with nothing selected, matching the grey bar.
				if (selectedSports > 0) {
					final AlertDialog alertDialog;
					final View dialoglayout = getLayoutInflater().inflate(
							R.layout.select_game_dialog, null);
					LinearLayout button_layout = (LinearLayout) dialoglayout
							.findViewById(R.id.button_layout);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SportsSelectionActivity.this);
					builder.setView(dialoglayout);
					alertDialog = builder.create();
					alertDialog.show();

					// Stores the game choice, opens signup, then finishes this activity so that
					// Back does not return here.
					button_layout
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Football, the only sport offered, is game 2
									new PrefStore(SportsSelectionActivity.this).setStringValue(
											Constants.GAME_TYPE, Constants.DEFAULT_GAME_ID);
									Intent intent = new Intent(
											SportsSelectionActivity.this,
											SignupActivity.class);
									startActivity(intent);
									alertDialog.dismiss();
									SportsSelectionActivity.this.finish();
								}
							});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Backs the grid with the two parallel arrays; getItem and getItemId carry no data, so the
	 * click handler works on the tapped view, not on an item.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private final String[] sports;
		private final int[] Imageid;

		public GridViewAdapter(Context c, String[] sports, int[] Imageid) {
			mContext = c;
			this.Imageid = Imageid;
			this.sports = sports;
		}

		@Override
		public int getCount() {
			return sports.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View grid;
			// Text and icon are bound only when a new row is inflated; a recycled view is returned
			// unchanged.
			if (convertView == null) {

				grid = new View(mContext);
				grid = inflater.inflate(R.layout.sport_selection_row, null);
				TextView textView = (TextView) grid.findViewById(R.id.grid_text);
				ImageView imageView = (ImageView)grid.findViewById(R.id.grid_image);

				textView.setText(sports[position]);

				imageView.setImageResource(Imageid[position]);
			} else {
				grid = convertView;
			}

			return grid;
		}
	}

	private void initViews() {
		grid_layout = (GridView) findViewById(R.id.grid);
		topLayout = (LinearLayout) findViewById(R.id.topLayout);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		tvSelectedSports = (TextView) findViewById(R.id.tvSelectedSports);
	}

	private void initAnimations() {

		// slide_up is loaded from the slide_down_out resource; fillAfter keeps the grid where each
		// of its animations ends.
		slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down_out);
		slide_up.setAnimationListener(this);
		slide_up.setFillAfter(true);

		slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down_in);
		slide_down.setAnimationListener(this);
		slide_down.setFillAfter(true);

		slector_zoom = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.selector_zoom_animation);
		// The zoom reports to this listener too, so its end also goes through onAnimationEnd.
		slector_zoom.setAnimationListener(this);

	}

	@Override
	public void onAnimationStart(Animation anim) {
	}

	@Override
	public void onAnimationEnd(Animation anim) {

		if (isAnimationApplicable) {

			// The first qualifying end, from slide_down, starts slide_up on the grid; the second
			// starts the bar animations and closes the gate.
			if (animCount == 0) {

				animCount++;
				grid_layout.startAnimation(slide_up);

			} else {

				isAnimationApplicable = false;

				Animation slid_up_anim = AnimationUtils.loadAnimation(this,
						R.anim.slide_up);

				Animation slid_down_anim = AnimationUtils.loadAnimation(this,
						R.anim.slide_down);

				bottom_layout.setAnimation(slid_up_anim);
				topLayout.setAnimation(slid_down_anim);

				topLayout.startAnimation(slid_down_anim);
				bottom_layout.startAnimation(slid_up_anim);

				// The bars become visible together with their slide-in animations, and fillAfter
				// holds them at the end position.
				topLayout.setVisibility(View.VISIBLE);
				bottom_layout.setVisibility(View.VISIBLE);

				slid_down_anim.setFillAfter(true);
				slid_up_anim.setFillAfter(true);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {

	}
}
