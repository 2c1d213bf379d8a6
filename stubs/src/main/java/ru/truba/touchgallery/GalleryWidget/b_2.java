// Stand-in for the TouchGallery library's picture pager adapter, under the short name the app
// calls (ru.truba.touchgallery.GalleryWidget.b_2): one zoomable page (TouchImageView) for each
// picture, given as a file path, a file: or content: address or an http(s) address. Pictures are
// read off the main thread, scaled down to at most 2048 pixels a side. a(listener) hears taps on
// the pages.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class b_2 extends PagerAdapter {

	private static final int MAX_SIDE = 2048;
	private static final ExecutorService loader = Executors.newFixedThreadPool(2);

	private final Context context;
	private final List<String> paths;
	private View.OnClickListener onClickListener;

	public b_2(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	/** Hears taps on the pictures. */
	public void a(View.OnClickListener listener) {
		onClickListener = listener;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TouchImageView imageView = new TouchImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final String path = paths.get(position);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(path);
				if (bitmap != null) {
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** The picture, or null when it can't be read. */
	private Bitmap load(String path) {
		try {
			byte[] data = read(path);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			int sampleSize = 1;
			while (bounds.outWidth / sampleSize > MAX_SIDE || bounds.outHeight / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private byte[] read(String path) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			in = connection.getInputStream();
		} else if (path.startsWith("content:") || path.startsWith("file:")) {
			in = context.getContentResolver().openInputStream(Uri.parse(path));
		} else {
			in = new FileInputStream(path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
