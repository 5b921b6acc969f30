package com.lanveria.app.php;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与游戏服务器的 HTTP 交互
 */
public class PHPPost {
	private static final String TAG = "PHPPost";

	/** 下载图片，失败时返回 null */
	public static Bitmap loadPic(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows up to 10 s to connect and 30 s per read; a timeout ends in null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream also returns null when the bytes are not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "loadPic " + url, e);
			return null;
		}
	}
}
