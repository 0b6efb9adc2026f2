/* Stand-in for the cn.zero.android.common file helper: the folder for compressed images. */
package cn.zero.android.common.util;

import android.os.Environment;

import java.io.File;

public class FileManager {

	public static String getCompressFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "shakefox/compress");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
