/*
 * Prepares a photo for upload. It decodes the file downsampled toward 480x800, turns it upright
 * from its EXIF orientation, and writes it as a timestamped PNG in the given directory. The helper
 * methods are public and can also be used on their own.
 */
package net.quanotec.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils2 {

	/**
	 * Returns the saved file's path, or null if any step throws, for example when decoding yields
	 * no bitmap.
	 */
	public static String saveCompressedImage(String localPath, String dirUri, int quality) {

		Bitmap bmp = decodeSampledBitmap(localPath);
		int rotateDegree = readExifRotation(localPath);

		if (rotateDegree != 0) {
			bmp = rotateBitmap(bmp, rotateDegree);
		}

		File file = new File(dirUri);
		String filePath = null;
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			// Names are unique only to the second, so a second save in the same directory within
			// one second writes over the first file.
			file = new File(dirUri, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png");

			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, quality, out);
			} finally {
				out.close();
			}

			filePath = file.getPath();

		} catch (Exception e) {
		}
		return filePath;
	}

	public static Bitmap decodeSampledBitmap(String localPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);

		// The first decode reads only the bounds, so the sample size can be chosen before any
		// pixels are loaded.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(localPath, options);
	}

	public static int readExifRotation(String localPath) {
		int rotate = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(localPath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and other orientations fall through to 0; an unreadable file also yields 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
		Matrix matrix = new Matrix();
		// A null bitmap is returned unchanged; otherwise a new rotated, filtered copy is returned.
		if (bitmap != null) {
			matrix.postRotate(rotateDegree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller rounded ratio is used. For example, a width of 1000 and height of 3000
			// give height 3000/800=3.75→4 and width 1000/480≈2.08→2, so the sample size is 2. An
			// image within both limits keeps 1.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
}
