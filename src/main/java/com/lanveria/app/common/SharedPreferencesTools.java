/*
 * Keeps a running list of image names in a private SharedPreferences file and later deletes those
 * files. Each save stores the name under "lastest_image" plus the current count, then raises the
 * count. Deleting reads back every stored name, removes each file through SDTools, then wipes the
 * preferences so the count starts again at zero.
 */
package com.lanveria.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesTools {
	private static final String SP_LASTEST_IMAGE = "lastest_image";
	private static final String SP_NUM = "images_count";
	
	/**
	 * 保存最新图片名称
	 * @param latest_image
	 */
	public static void saveLastestImageName2Local(Activity mActivity,String latest_image) {
		// The count is read before it is raised, so names get keys from 0 upward: with a count of
		// 2, the name goes under "lastest_image2" and the count becomes 3.
		SharedPreferences sp = mActivity.getSharedPreferences(SP_LASTEST_IMAGE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int images_count = sp.getInt(SP_NUM,0);
		ed.putString(SP_LASTEST_IMAGE+images_count, latest_image);
		ed.putInt(SP_NUM,++images_count);
		ed.commit();
	}
	/**
	 * 取出最新图片名称
	 */
	private static List<String> getLastestImageNames(Activity mActivity) {
		// Stays null when nothing was ever saved; callers must check for null as well as for an
		// empty list.
		List<String> lastest_images=null;
		SharedPreferences sp = mActivity.getSharedPreferences(SP_LASTEST_IMAGE, Context.MODE_PRIVATE);
		int images_count = sp.getInt(SP_NUM,0);
		if(images_count != 0){
			lastest_images = new ArrayList<String>();
			String lastestImageName;
			for(int i =0; i <images_count; i++){
				lastestImageName = sp.getString(SP_LASTEST_IMAGE+i, null);
				// Null or empty entries are skipped, so the list can be shorter than the stored
				// count.
				if(!TextUtils.isEmpty(lastestImageName)){
					lastest_images.add(lastestImageName);
				}
			}
		}
		return lastest_images;
	}

	/**
	 * 删除本地sharedpreferences信息
	 */
	private static void removeFromSP(Activity mActivity) {
		SharedPreferences sp = mActivity.getSharedPreferences(SP_LASTEST_IMAGE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(SP_NUM,0);
		// On commit, Android applies clear() before the editor's puts whatever order they were
		// called in, so the count of 0 is still written.
		ed.clear();
		ed.commit();
	}
	/**
	 * 删除最新截图
	 */
	public static void deleteLastestImageNames(Activity mActivity) {
		List<String> lastest_images=getLastestImageNames(mActivity);
		if(lastest_images!=null){
			if(lastest_images.size()>0){
				for(String imageName:lastest_images){
					SDTools.deleteFile(imageName);
				}
				// Preferences are cleared only after at least one name was found.
				removeFromSP(mActivity);
			}
		}
	}
}
