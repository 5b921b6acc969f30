/*
 * Handles requests that arrive as a Message whose Bundle carries a JSON string under "data". It
 * reads a package name or APK path, asks the PackageManager about it, and then either launches the
 * app or sends the findings back to the Lua side. Replies are built as a string map, serialized by
 * JsonUtil and posted with runOnLuaThread, so luaCallEvent fires on that thread under a fixed
 * event name. Any failure, such as missing or malformed JSON, is swallowed and no event is sent.
 */
package com.lanveria.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppCheckHelper {

	/**
	 * Launches the package named by "package_name" only after isAppInstalled confirms it. Nothing
	 * happens for an absent package, and errors during launch are caught silently, so the caller
	 * gets no signal either way.
	 */
	public static void startNewApp(Context context, Message msg){
		try {
			String jsonData = msg.getData().getString("data");
			JSONObject jsonObject = new JSONObject(jsonData);
			String packagename = jsonObject.getString("package_name");
			if (isAppInstalled(context,packagename)) {
				final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	public static void getAppInfo(Context context, Message msg){
		try {
			String jsonData = msg.getData().getString("data");
			JSONObject jsonObject = new JSONObject(jsonData);
			String packagename = jsonObject.getString("package_name");
			PackageInfo packageInfo = getAppInfo(context, packagename);
			// The reply always carries "package_exist". The version and name keys appear only when
			// the package was found, so the Lua side must check "package_exist" first.
			Map<String,String>params = new HashMap<String,String>();
			if (packageInfo != null) {
				params.put("package_exist","true");
				params.put("package_version_code",""+packageInfo.versionCode);
				params.put("package_version_name",packageInfo.versionName);
				params.put("package_name",packageInfo.packageName);
			}else{
				params.put("package_exist","false");
			}
			
			final JsonUtil jsonUtil = new JsonUtil(params);
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("getInstalledAppInfo", jsonUtil.toString());
				}
			});
			
		} catch (Exception e) {
		}
		
	}
	/**
	 * Builds the same reply shape as getAppInfo, but reads "apk_path" and inspects an APK file
	 * that need not be installed. It answers under the "getUninstallApkInfo" event.
	 */
	public static void getApkInfo(Context context, Message msg){
		try {
			String jsonData = msg.getData().getString("data");
			JSONObject jsonObject = new JSONObject(jsonData);
			String apkfilepath = jsonObject.getString("apk_path");
			PackageInfo packageInfo = getUninstalledApkInfo(context, apkfilepath);
			Map<String,String>params = new HashMap<String,String>();
			final JsonUtil jsonUtil;
			if (packageInfo != null) {
				params.put("package_exist","true");
				params.put("package_version_code",""+packageInfo.versionCode);
				params.put("package_version_name",packageInfo.versionName);
				params.put("package_name",packageInfo.packageName);
			}else{
				params.put("package_exist","false");
			}
			jsonUtil = new JsonUtil(params);
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("getUninstallApkInfo", jsonUtil.toString());
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * The lookup signals an absent package by throwing NameNotFoundException, which maps to false.
	 */
	public static boolean isAppInstalled(Context context,String packagename) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
			if (packageInfo!=null) {
				return true;
			}else{
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Returns null instead of throwing when the package is not installed, and getAppInfo(Context,
	 * Message) turns that null into "package_exist" false.
	 */
	public static PackageInfo getAppInfo(Context context,String packagename){
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			return packageInfo;
		}
		return packageInfo;
	}
	
	public static PackageInfo getUninstalledApkInfo(Context context, String archiveFilePath){
		PackageManager pm = context.getPackageManager();
        // Parses the archive without installing it. Null comes back when the file cannot be read
        // as a package, and the caller reports that as "package_exist" false.
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        return info;
	}
	
}
