// Stand-in for the zxing scanner sample library's picture source
// (com.mining.app.zxing.decoding.PlanarSourceBuilder): the luminance of a picture file, read with
// BitmapFactory, for zxing core to decode.
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class PlanarSourceBuilder extends LuminanceSource {

	/** Larger pictures are read scaled down, by a power of two, to at most this on each side. */
	private static final int MAX_SIDE = 1600;

	private final byte[] luminances;

	public PlanarSourceBuilder(String path) {
		this(loadBitmap(path));
	}

	private PlanarSourceBuilder(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			int alpha = (pixel >>> 24) & 0xff;
			// Transparent parts count as white paper.
			int luminance = (r + 2 * g + b) / 4;
			luminance = (luminance * alpha + 255 * (255 - alpha)) / 255;
			luminances[i] = (byte) luminance;
		}
	}

	private static Bitmap loadBitmap(String path) {
		// The file is read whole and decoded from memory.
		byte[] data;
		try {
			data = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new IllegalArgumentException("Not readable: " + path, e);
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int sampleSize = 1;
		while (bounds.outWidth / sampleSize > MAX_SIDE || bounds.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("Not a picture: " + path);
		}
		return bitmap;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return luminances;
	}
}
