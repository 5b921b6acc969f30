/*
 * Gathers device, build, network and app-version details for the app and hands them over either as
 * JSON strings or as entries written through AppActivity.dict_set_string and dict_set_int. The
 * JSON builders put values into a TreeMap and serialize it with JsonUtil. The dictionary writers
 * store each value under a fixed key in the table named by DICT_NAME. getUniqueKey tries several
 * identifier sources in turn and keeps the first one that passes validation. The only state kept
 * between calls is the cached internalUpdatePath, which is built once and then reused.
 */
package com.lanveria.app.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.TreeMap;
import java.util.UUID;

public class SystemInfo {

	public static String LOG_TAG = "SystemInfo";

	private static final String DICT_NAME = "TerminalInfoTable";

	private static final String DICT_KEY_PHONE_MODEL = "phone_model";

	private static final String DICT_KEY_DEVICE_ID = "device_id";

	private static final String DICT_KEY_SDK_VERSION = "sdk_version";

	private static final String DICT_KEY_APP_VERSION_NAME = "app_version_name";

	private static final String DICT_KEY_APP_VERSION_CODE = "app_version_code";

	private static final String DICT_KEY_MANUFACTURER = "manufacturer";

	private static final String DICT_KEY_BUILD_ID = "build_id";

	private static final String DICT_KEY_BUILD_BRAND = "build_brand";

	private static final String DICT_KEY_MAC = "mac";

	private static final String DICT_KEY_NETWORK_TYPE = "network_type";

	private static final String DICT_KEY_SDCARD_STATE = "sdcard_state";

	private static final String DICT_KEY_INTERNAL_UPDATE_PATH = "internal_update_path";

	private static final String DICT_KEY_BLUETOOTH_APP = "bluetooth_app";

	private static String internalUpdatePath = null;

	public static int versionCode = 0;
	public static String versionName = "";

	/**
	 * Both values are read from Game rather than from this class's own versionCode and versionName
	 * fields, and are stored as strings in the "Version_sync" table.
	 */
	public void setVersion() {
		AppActivity.dict_set_string("Version_sync", "versionCode", Game.versionCode+"");
		AppActivity.dict_set_string("Version_sync", "versionName", Game.versionName);
	}

	/**
	 * finish() runs only after startActivity has been called, so the view intent for the URL is
	 * launched before the activity closes.
	 */
	public void updateVersion(String url) {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(url));
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    AppActivity.mActivity.startActivity(intent);
	    AppActivity.mActivity.finish();
	}

	/**
	 * Returns "" when no TelephonyManager is available; otherwise it returns whatever getDeviceId
	 * gives, which can be null.
	 */
	public static String onGetDeviceId(Activity act) {
		String deviceInfo = "";
		TelephonyManager telephonyManager = (TelephonyManager) act
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			deviceInfo = telephonyManager.getDeviceId();
		}
		return deviceInfo;
	}

	/**
	 * Wraps the single device ID in a one-key map, so the JSON has just the "deviceId" entry.
	 */
	public static String onGetDeviceId(Activity act, boolean isJson) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("deviceId", onGetDeviceId(act));
		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * Returns "" when the WiFi service or connection info is missing; otherwise it returns the
	 * reported MAC, which can be null.
	 */
	public static String onGetMachineId(Activity act) {
		String deviceInfo = "";

		WifiManager wifimanager = (WifiManager) Game.mActivity
				.getApplication().getSystemService(Context.WIFI_SERVICE);

		if (wifimanager != null) {
			WifiInfo wifiinfo = wifimanager.getConnectionInfo();
			if (wifiinfo != null) {
				// 获取本机的MAC地址
				deviceInfo = wifiinfo.getMacAddress();
			}
		}
		return deviceInfo;
	}

	public static String onGetMachineId(Activity act, boolean isJson) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("machineId", onGetMachineId(act));
		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * Null values become "" before they go into the map. getVersionName, onGetMachineId and
	 * getAndroidId are each called twice, once for the null test and once for the stored value.
	 */
	public static String LocalInfo(Activity act) {
		String str = android.os.Build.MODEL;

		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("OsVersion", str == null ? "" : str);
		map.put("phoneModel", str == null ? "" : str);
		map.put("version",
				getVersionName(act) == null ? "" : getVersionName(act));
		// With an empty prefix, the key is exactly the MAC, Android ID or UUID that getUniqueKey
		// chooses. The same key is stored under both "deviceId" and "uuid".
		String uniqueKey = getUniqueKey(act.getApplicationContext(), "");
		map.put("deviceId", uniqueKey == null ? "" : uniqueKey);
		map.put("machineId", onGetMachineId(act) == null ? ""
				: onGetMachineId(act));
		map.put("androidid",
				getAndroidId(act) == null ? "" : getAndroidId(act));
		map.put("phoneNum", "");
		map.put("phoneCardType", SimUtil.getSimType());
		map.put("imsi", SimUtil.getImsi());
		map.put("imei", SimUtil.getImei());
		map.put("iccid", SimUtil.getIccid());
		map.put("networkType", NetworkUtil.getNetworkType(act));
		map.put("releaseVersion", "Android " + android.os.Build.VERSION.RELEASE);
		map.put("sdkVersion", "Android " + android.os.Build.VERSION.SDK);
		map.put("uuid", uniqueKey == null ? "" : uniqueKey);

		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * Compares every character with the first one. "000000" gives true, and "00:11" gives false
	 * because ':' differs from '0'. charAt(0) throws on an empty string, so the callers test
	 * TextUtils.isEmpty first.
	 */
	private static boolean checkStringAllTheSame(String str) {

		boolean flag = true;
		int length = str.length();
		char tag = str.charAt(0);
		for (int i = 0; i < length; i++) {

			if (tag != str.charAt(i)) {
				flag = false;
				break;
			}

		}

		return flag;

	}

	/**
	 * Reads the first line that cat prints for wlan0 and trims it. Returns null if exec fails or
	 * there is no output; exceptions are only logged.
	 */
	private static String getDeviceWlan() {
		String mac = null;
		String cmd = "cat /sys/class/net/wlan0/address ";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			LineNumberReader in = new LineNumberReader(new InputStreamReader(
					process.getInputStream()));

			mac = in.readLine();
			if (mac != null) {
				mac = mac.trim();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "wlan0 error", e);
		} finally {
			// destroy also closes the process streams
			if (process != null) {
				process.destroy();
			}
		}

		return mac;
	}

	/**
	 * Any exception from the WiFi service is logged and turns into a null result.
	 */
	private static String getMacWifi(Context context) {

		String mac = null;

		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			try {
				WifiInfo wi = wifiMgr.getConnectionInfo();
				if (wi != null) {
					mac = wi.getMacAddress();
				}
			} catch (Exception e) {
				Log.e("DeviceId", "Read Mac Address(WifiManager) failed", e);
			}
		}
		return mac;
	}

	/**
	 * A candidate counts as valid only if it is non-empty, contains ':' and is not one repeated
	 * character. Sources are tried in this order: eth0 file, WifiManager MAC, wlan0 file, Android
	 * ID, random UUID. The chosen value is appended to cpuSerial.
	 */
	private static String getUniqueKey(Context context, String cpuSerial) {
		String uniqueKey = "";

		String eth0 = getDeviceEth0();
		if (TextUtils.isEmpty(eth0) || !eth0.contains(":")
				|| checkStringAllTheSame(eth0)) {

			String wlan = getMacWifi(context);
			if (TextUtils.isEmpty(wlan) || !wlan.contains(":")
					|| checkStringAllTheSame(wlan)) {
				// The wlan0 file is read only when the WifiManager MAC fails validation, and the
				// result is checked again below.
				wlan = getDeviceWlan();
				Log.d(LOG_TAG, String.format(
						"Wlan(wifi) is invalid: %s, so get wlan(wlan0)", wlan,
						wlan));
			}

			if (TextUtils.isEmpty(wlan) || !wlan.contains(":")
					|| checkStringAllTheSame(wlan)) {

				String androidId = getAndroidId(context);
				// The Android ID is rejected if it is empty, equals the fixed value listed here,
				// is shorter than 15 characters or is all one character. A rejected ID is replaced
				// by a fresh random UUID, so that path gives a different key on each call.
				if (TextUtils.isEmpty(androidId)
						|| androidId.equals("9774d56d682e549c")
						|| androidId.length() < 15
						|| checkStringAllTheSame(androidId)) {
					androidId = UUID.randomUUID().toString();
				}
				uniqueKey = cpuSerial + androidId;
			} else {
				uniqueKey = cpuSerial + wlan;
			}
		} else {
			uniqueKey = cpuSerial + eth0;
		}

		return uniqueKey;
	}

	/**
	 * Works like getDeviceWlan but reads eth0, which getUniqueKey checks first.
	 */
	private static String getDeviceEth0() {
		String mac = null;
		String cmd = "cat /sys/class/net/eth0/address ";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			LineNumberReader in = new LineNumberReader(new InputStreamReader(
					process.getInputStream()));

			mac = in.readLine();
			if (mac != null) {
				mac = mac.trim();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Read eth0 error", e);
		} finally {
			// destroy also closes the process streams
			if (process != null) {
				process.destroy();
			}
		}

		return mac;
	}

	/**
	 * Returns "" if the package lookup throws; otherwise it returns PackageInfo.versionName, which
	 * can be null.
	 */
	public static String getVersionName(Activity act) {
		String version = "";
		PackageManager packageManager = act.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					act.getPackageName(), 0);

			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;

	}

	/**
	 * Returns -1 if the package lookup fails, and initLocalInfoForLua then stores the string "-1".
	 */
	public static int getVersionCode(Activity act) {
		int version = -1;
		PackageManager packageManager = act.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					act.getPackageName(), 0);

			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Writes eight entries into the DICT_NAME table. The device_id entry comes from
	 * TelephonyManager, not from getUniqueKey.
	 */
	public static void initLocalInfoForLua(Activity activity) {

		String phoneModel = android.os.Build.MODEL;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_PHONE_MODEL,
				phoneModel);

		String deviceId = onGetDeviceId(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_DEVICE_ID, deviceId);

		String sdkVersion = android.os.Build.VERSION.SDK;
		AppActivity
				.dict_set_string(DICT_NAME, DICT_KEY_SDK_VERSION, sdkVersion);

		String versionName = getVersionName(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_NAME,
				versionName);

		String versionCode = "" + getVersionCode(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_CODE,
				versionCode);

		String manufacturer = android.os.Build.MANUFACTURER;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MANUFACTURER,
				manufacturer);

		String buidId = android.os.Build.ID;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_ID, buidId);

		String buidBrand = android.os.Build.BRAND;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_BRAND, buidBrand);

	}

	/**
	 * getLocalMacAddress returns "" instead of null, so a string is always stored here.
	 */
	public static void getLocalMacAddressForLua(Activity activity) {
		String mac = getLocalMacAddress(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MAC, mac);
	}

	public static void getNetWorkTypeForLua(Activity activity) {
		// Concatenating with "" turns the network-type result into a string before it is stored.
		String netWorkType = "" + NetworkUtil.getNetworkType(activity);
		AppActivity
				.dict_set_string(DICT_NAME, DICT_KEY_NETWORK_TYPE, netWorkType);
	}

	/**
	 * Stores 1 for a mounted card, 2 for mounted read-only, and 0 for any other state.
	 */
	public static void getSDCardStateForLua() {
		int state = 0;
		String sateString = getExternalStorageState();
		if (sateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			state = 1;
		} else if (sateString.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
			state = 2;
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_SDCARD_STATE, state);
	}

	public static void getInternalUpdatePathForLua(Context context) {
		String updatePath = getInternalUpdatePath(context);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_INTERNAL_UPDATE_PATH,
				updatePath);
	}

	/**
	 * The boolean is stored as 1 or 0 because dict_set_int takes an integer.
	 */
	public static void isAndroidBluetoothAppExistForLua(Context context) {
		boolean isBluetoothAppExist = BluetoothHelper
				.isAndroidBluetoothAppExist(context);
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_BLUETOOTH_APP,
				isBluetoothAppExist ? 1 : 0);
	}

	public static String getLocalMacAddress(Activity activity) {
		WifiManager wifi = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String macString = info.getMacAddress();
				if (macString != null) {
					return macString;
				}
			}
		}
		return "";
	}

	public static String getExternalStorageState() {
		return android.os.Environment.getExternalStorageState();
	}

	/**
	 * The path is cached in a static field, so the directory creation and chmod run only while the
	 * cache is empty. A trailing separator is always added, for example "/x/apkUpdate" becomes
	 * "/x/apkUpdate/".
	 */
	public static String getInternalUpdatePath(Context context) {

		if (TextUtils.isEmpty(internalUpdatePath)) {

			File dir = context.getDir("apkUpdate", Context.MODE_PRIVATE);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// chmod swallows every failure, so the path is cached even if the permission change
			// did not apply.
			SystemInfo.chmod("755", dir.getAbsolutePath());

			internalUpdatePath = dir.getAbsolutePath();

			if (!internalUpdatePath.endsWith(File.separator)) {
				internalUpdatePath += File.separator;
			}

		}
		return internalUpdatePath;

	}

	/**
	 * Builds one command string, so a path containing spaces is split into separate arguments by
	 * exec. It waits for the process to end, then releases it.
	 */
	public static void chmod(String permission, String path) {
		// Any exception from exec or waitFor is ignored, and the method returns normally either
		// way.
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			process.waitFor();
			process.destroy();
		} catch (Exception ignore) {
		}
	}

}
