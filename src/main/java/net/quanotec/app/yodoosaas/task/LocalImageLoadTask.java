/*
 * Decodes a local image bounded by width and height on a background thread, shows a progress bar
 * while it works, then caches the bitmap under its path and shows it. The task reads the views
 * only on the UI thread in onPreExecute and onPostExecute.
 */
package net.quanotec.app.yodoosaas.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.util.ImageUtils;

import net.quanotec.app.yodoosaas.util.BitmapCache;

/**
 * 在后台按最大宽高解码本地图片, 放入BitmapCache后显示
 */
public class LocalImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private final Activity activity;
	private final String path;
	private final ImageView imageView;
	private final ProgressBar progressBar;
	private final int width;
	private final int height;

	public LocalImageLoadTask(Activity activity, String path, ImageView imageView, ProgressBar progressBar,
			int width, int height) {
		this.activity = activity;
		this.path = path;
		this.imageView = imageView;
		this.progressBar = progressBar;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Runs off the UI thread; a failed decode yields null, which onPostExecute skips.
		return ImageUtils.decodeScaleImage(path, width, height);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The bar is hidden before the finishing check so it never stays visible when the result
		// is dropped.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// A finishing activity gets no cache entry or image, so its views are not updated after it
		// closes.
		if (activity.isFinishing()) {
			return;
		}
		if (bitmap != null) {
			BitmapCache.getInstance().put(path, bitmap);
			// MATRIX scale type lets the view draw the bitmap through its image matrix.
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setImageBitmap(bitmap);
		}
	}
}
