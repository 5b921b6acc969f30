/*
 * Lets the user pick an image from the gallery, saves it under the app's image directory and
 * reports the saved name to Lua. doPickPhotoFromGallery stores Api and Url from a JSON request and
 * opens a chooser with request code PHOTO_PICKED_WITH_DATA. onSaveBitmap saves the returned
 * bitmap, or the file decoded from the result's Uri, and records the saved path in shared
 * preferences. It then posts {Url, Name} or null to the Lua event strDicName. The save flag is
 * static, so all instances share it.
 */
package com.lanveria.app.image;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveImage {
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	private static final int MAXSIZE = 384; 
	private String imageName = "headIcon03";
	private String Api="";
	/**
	 * Url is sent back unchanged in the success result.
	 */
	private String Url="";
	private static boolean savesucess = false;
	private Game activity;
	private String strDicName;
	public SaveImage(){
	}
	public SaveImage(Game game,String dicName){
		activity = game;
		strDicName = dicName;
	}
	
	public void doPickPhotoFromGallery(String json) {
		// Without writable external storage a toast is shown and no chooser opens.
		final boolean isSDCARDMOUNTED = SDTools.isExternalStorageWriteable();
		
		if (!isSDCARDMOUNTED) {
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable, 2000).show();
			return;
		}
		// A missing key leaves that field and any later one at their previous values, and the
		// chooser opens regardless.
		try {
			JSONObject jsonResult = new JSONObject(json);
			this.Api = jsonResult.getString("Api");
			this.Url = jsonResult.getString("Url");
		} catch (JSONException e1) {
		}
		
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(Intent.createChooser(intent, "请选择头像"),
				PHOTO_PICKED_WITH_DATA);
	}

	
	public void onSaveBitmap(Intent data) {
		// The directory is fetched on each save and joined directly to the name when the path is
		// recorded.
		final String imagePath = AppActivity.mActivity.getImagePath();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		// The success callback reads this field when it runs on the Lua thread, not when it is
		// posted.
		imageName = dateFormat.format(new Date());
		savesucess = false;
		
		// A returned bitmap takes priority over the Uri.
		Bitmap bBmp = (Bitmap) data.getParcelableExtra("data");
		if (bBmp != null) {
			savesucess = SDTools.saveBitmap(activity, imagePath, imageName,bBmp);
			bBmp.recycle();
			if (savesucess) {
				SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath+imageName+".png");
			}
		}else{
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				String dataUrl = getPath(selectedImage);
				if (dataUrl == null) {
					savesucess = false;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(dataUrl, opts);
				// The sample size is the longer side divided by 384 with integer division, so
				// 1920×1080 gives 5.
				opts.inSampleSize = (opts.outHeight > opts.outWidth ? opts.outHeight
						: opts.outWidth)
						/ MAXSIZE;

				opts.inJustDecodeBounds = false;
				bBmp = BitmapFactory.decodeFile(dataUrl, opts);
				if (bBmp != null) {
					savesucess = SDTools.saveBitmap(activity, imagePath,
							imageName, bBmp);
					bBmp.recycle();
					if (savesucess) {
						SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath+imageName+".png");
					}
				}
			}
		}
		// savesucess is reset above, so a result that saves nothing reports failure.
		if (savesucess) {
			final String saveimage =imagePath+imageName+".png";
			activity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					TreeMap<String, Object> rs = new TreeMap<String, Object>();
					// Lua receives the request's Url and the name "<timestamp>.png".
					rs.put("Url", Url);
					rs.put("Name", imageName+".png");
					JsonUtil ju = new JsonUtil(rs);
					String result = ju.toString();
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, result);
				}
			});
		} else {
			activity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, null);
				}
			});
		}

	}
	
	private String getPath(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = activity.getContentResolver().query(uri, filePathColumn, null, null,null);
				if (cursor == null) {
					path = uri.toString();
					path = path.replace("file://", "");
				} else {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return path;
	}
}
