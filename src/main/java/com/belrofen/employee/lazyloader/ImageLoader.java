package com.belrofen.employee.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belrofen.employee.bragtrack.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures from URLs off the UI thread (Picasso, with its memory and disk caches) into
 * views. A new request for a view replaces the one still pending for it, so a recycled row gets
 * its own picture.
 */
public class ImageLoader {

	private static final int THUMB_SIZE_DP = 40;
	private final Context context;
	/** Picasso holds targets weakly; the pending thumb target of each SeekBar is kept here. */
	private final Map<SeekBar, Target> thumbTargets = new WeakHashMap<SeekBar, Target>();

	public ImageLoader(Context context) {
		this.context = context;
	}

	/** Shows the picture as it is. */
	public void DisplaySquareImage(String url, ImageView imageView, SeekBar seekBar, boolean toSeekBarThumb) {
		display(url, imageView, seekBar, toSeekBarThumb, false);
	}

	public void displaySquareImage(String url, ImageView imageView, SeekBar seekBar, boolean toSeekBarThumb) {
		display(url, imageView, seekBar, toSeekBarThumb, false);
	}

	/** Shows the picture cropped to a circle; with toSeekBarThumb it becomes the SeekBar's thumb. */
	public void DisplayCircleImage(String url, ImageView imageView, SeekBar seekBar, boolean toSeekBarThumb) {
		display(url, imageView, seekBar, toSeekBarThumb, true);
	}

	private void display(String url, ImageView imageView, final SeekBar seekBar, boolean toSeekBarThumb, boolean circle) {
		RequestCreator request = Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url);
		if (circle) {
			request.transform(new CircleTransform());
		}
		if (toSeekBarThumb) {
			int size = (int) (THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					seekBar.setThumb(new BitmapDrawable(context.getResources(), bitmap));
					thumbTargets.remove(seekBar);
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					thumbTargets.remove(seekBar);
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			Target old = thumbTargets.put(seekBar, target);
			if (old != null) {
				Picasso.with(context).cancelRequest(old);
			}
			request.resize(size, size).centerCrop().into(target);
		} else {
			request.placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
		}
	}

	/** Crops the bitmap to its centred square and draws that as a circle. */
	private static class CircleTransform implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
			Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
			if (squared != source) {
				squared.recycle();
			}
			source.recycle();
			return result;
		}

		@Override
		public String key() {
			return "circle";
		}
	}
}
