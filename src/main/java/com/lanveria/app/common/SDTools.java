package com.lanveria.app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 外部存储和图片文件
 */
public class SDTools {
	private static final String TAG = "SDTools";

	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把图片以 png 保存为 dir + name（name 不带 .png 时加上 .png），目录不存在时创建
	 */
	public static boolean saveBitmap(Activity activity, String dir, String name, Bitmap bitmap) {
		// Joined by plain concatenation, so dir must end with a separator: "/sdcard/a/" + "b"
		// gives /sdcard/a/b.png.
		File file = new File(dir + name + (name.endsWith(".png") ? "" : ".png"));
		File parent = file.getParentFile();
		if (parent != null) {
			// The mkdirs result is ignored; a failed create shows up as a false return.
			parent.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap " + file, e);
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
