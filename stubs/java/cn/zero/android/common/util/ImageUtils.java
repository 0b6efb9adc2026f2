/* Stand-in for the cn.zero.android.common image helper: bitmap drawables to bitmaps, bitmaps to files. */
package cn.zero.android.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** The app only hands it images from PNG resources, which are BitmapDrawables. */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/** Writes the bitmap as a JPEG into the folder and returns the file's path, or null. */
	public static String saveBitmap(Bitmap bitmap, String dir) {
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
