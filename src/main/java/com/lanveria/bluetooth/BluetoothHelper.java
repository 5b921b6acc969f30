package com.lanveria.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 通过系统蓝牙应用分享本应用的安装包
 */
public class BluetoothHelper {
	public static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

	private static Intent getShareIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/vnd.android.package-archive");
		// Limiting the intent to the system Bluetooth package makes the query report only that
		// app.
		intent.setPackage(BLUETOOTH_PACKAGE);
		// sourceDir is this app's installed APK, sent as a file URI.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(context.getApplicationInfo().sourceDir)));
		return intent;
	}

	/** 系统蓝牙应用能否接收安装包 */
	public static boolean isAndroidBluetoothAppExist(Context context) {
		// With no matching activity startActivity would throw, so callers check this first.
		return !context.getPackageManager().queryIntentActivities(getShareIntent(context), 0).isEmpty();
	}

	/** 用蓝牙发送安装包，没有蓝牙应用时提示 */
	public static void shareApk(Activity activity) {
		if (isAndroidBluetoothAppExist(activity)) {
			activity.startActivity(getShareIntent(activity));
		} else {
			Toast.makeText(activity, "没有找到蓝牙应用", Toast.LENGTH_SHORT).show();
		}
	}
}
