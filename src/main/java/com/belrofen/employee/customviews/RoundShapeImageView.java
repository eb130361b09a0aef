/*
 * Draws its image clipped to the largest circle centered in the view, rebuilding that clip path on
 * every draw.
 */
package com.belrofen.employee.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to a circle (round avatars and icons).
 */
public class RoundShapeImageView extends ImageView {

	private final Path circle = new Path();

	public RoundShapeImageView(Context context) {
		super(context);
	}

	public RoundShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		// Rebuilt on each draw so it follows size changes. The radius is half the shorter side: a
		// 100×60 view gets a circle of radius 30 centered at (50, 30).
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip to this view's own drawing; without restore, the clip
		// would stay on the canvas for whatever is drawn after it.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
