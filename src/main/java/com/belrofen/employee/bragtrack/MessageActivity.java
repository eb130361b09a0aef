/*
 * Animated message screen: the top container zooms in while the heading, message and button fade
 * in one after another. The button moves on to SportsSelectionActivity and closes this screen.
 * onCreate must call initViews before setAnimations, because the animations read the view fields
 * that initViews assigns.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageActivity extends FragmentActivity implements
		Animation.AnimationListener {
	private TextView tvHeading;
	private TextView tvMsg;
	private LinearLayout top_container;
	int viewCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		initViews();
		setAnimations();
	}

	private void initViews() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.container_layout);
		top_container = (LinearLayout) findViewById(R.id.top_container);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		tvHeading = (TextView) findViewById(R.id.tvHeading);

		btnDo = (Button) findViewById(R.id.btnDo);
		btnDo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Calling finish after startActivity removes this screen from the back stack, so
				// pressing back from sports selection doesn't return here.
				Intent intent = new Intent(MessageActivity.this,
						SportsSelectionActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void setAnimations() {
		// The array order sets the reveal order. The delay is i * 1000 ms, so the heading starts
		// at 0 ms, the message at 1000 ms and the button at 2000 ms.
		View[] views = { tvHeading, tvMsg, btnDo };

		// Fade the views in one after another
		long delayBetweenAnimations = 1000;
		for (int i = 0; i < views.length; i++) {
			final View view = views[i];

			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation fade_animation = AnimationUtils.loadAnimation(
							MessageActivity.this, R.anim.fade_in);
					view.startAnimation(fade_animation);
					// Each view is made visible as its fade starts, and setFillAfter keeps the
					// faded-in end state once the animation finishes.
					view.setVisibility(View.VISIBLE);
					fade_animation.setFillAfter(true);

				}
			}, i * delayBetweenAnimations);

		}
		Animation zoom_animation = AnimationUtils.loadAnimation(this,
				R.anim.zoom_enter);
		top_container.startAnimation(zoom_animation);
		zoom_animation.setFillAfter(true);

	}

	private Button btnDo;

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
