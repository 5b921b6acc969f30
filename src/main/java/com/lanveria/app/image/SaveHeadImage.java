/*
 * Gets an avatar picture from the camera or the gallery, saves it under a directory the caller
 * gives, and hands it on for upload. Both entry points first copy url, mid, token and imagePath
 * from a JSON string into fields. The camera path writes a timestamped photo file, keeps it in
 * mCurrentPhotoFile, and doCropPhoto later sends that file to a crop activity. The gallery chooser
 * and the crop share request code HEAD_PICKED_WITH_DATA, and onSaveBitmap accepts their result
 * either as a returned bitmap or as a Uri. A failed save posts a null result to the Lua event
 * strDicName.
 */
package com.lanveria.app.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 手机图库和相机获取头像图片并且保存
 *
 */
public class SaveHeadImage {
	/**
	 * Request codes passed to startActivityForResult let the camera result (1003) be told apart
	 * from the gallery or crop result (1002).
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	public static final int HEAD_PICKED_WITH_DATA = 1002;
	public static final int CAMERA_PICKED_WITH_DATA = 1003;
	/**
	 * This is the target size, in pixels, of the longer side when a picked file is decoded in
	 * onSaveBitmap.
	 */
	private static final int MAXSIZE = 384; 
	private String imageName = "headIcon03";
	private String url="";
	private String mid="";
	private String token="";
	/**
	 * The saved path is recorded by joining this directly to the file name, so it needs a trailing
	 * separator.
	 */
	private String imagePath="";
	/**
	 * Reset at the start of each save, so a result that saves nothing reports failure.
	 */
	private static boolean savesucess = false;
	private Game activity;
	private String strDicName;
	private File mCurrentPhotoFile; //临时照片文件
	
	public SaveHeadImage(){
	}
	public SaveHeadImage(Game game,String dicName){
		activity = game;
		strDicName = dicName;
	}
	
	/**
	 * 启动相机进行拍照
	 */
	public void doPickPhotoAction(String json) {
		// Only the camera path checks for writable external storage. When storage is not writable
		// a toast is shown, and no field changes and no camera starts.
		final boolean isSDCARDMOUNTED = SDTools.isExternalStorageWriteable();
		if (!isSDCARDMOUNTED) {
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable, Toast.LENGTH_SHORT).show();
			return;
		}
		// getString throws on a missing key, so fields read before it are updated and later ones
		// keep their earlier values. The camera still starts afterwards.
		try {
			JSONObject jsonResult = new JSONObject(json);
			this.url = jsonResult.getString("url");
			this.mid = jsonResult.getString("mid");
			this.token = jsonResult.getString("token");
			this.imagePath = jsonResult.getString("imagePath");
		} catch (JSONException e1) {
		}
		doTakePhoto();
	}
	
	/**
	 * 从图库文件获取照片
	 */
	public void doPickPhotoFromGallery(String json) {
		// A failure here likewise leaves the remaining fields unchanged, and the chooser still
		// opens.
		try {
			JSONObject jsonResult = new JSONObject(json);
			this.url = jsonResult.getString("url");
			this.mid = jsonResult.getString("mid");
			this.token = jsonResult.getString("token");
			this.imagePath = jsonResult.getString("imagePath");
		} catch (JSONException e1) {
		}
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// These extras ask for a 300×300 square and for the cropped bitmap to come back in the
		// result's "data" extra, which onSaveBitmap reads first.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(Intent.createChooser(intent, "请选择头像"),
				HEAD_PICKED_WITH_DATA);
	}

	/**
	 * 从相机获取照片并进行裁剪
	 */
	public void doTakePhoto() {
		try {
			// Launch camera to take photo
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			// "yyMMddHHmmss" yields twelve digits, so two photos in the same second share a name
			// and the second overwrites the first.
			imageName = dateFormat.format(new Date()) + ".jpg";
			File target = new File(imagePath);
			// mkdirs creates the whole directory chain, and its result is not checked because it
			// also returns false when the directory already exists.
			target.mkdirs();
			mCurrentPhotoFile = new File(target, imageName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			// The camera is started from AppActivity.mActivity rather than from activity, so the
			// result with code 1003 goes to that activity.
			AppActivity.mActivity.startActivityForResult(intent,CAMERA_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(AppActivity.mActivity, "存储照片失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 照相intent
	 */
	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write the full photo to f. The remaining extras are only
		// hints to the camera app.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		intent.putExtra("camerasensortype", 2);
		intent.putExtra(
				"android.intent.extras.CAMERA_FACING",CameraInfo.CAMERA_FACING_FRONT);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", true);
		intent.putExtra("showActionIcons", false);
		intent.putExtra("android.intent.extra.screenOrientation", 0);
		return intent;
	}

	/**
	 * 照相完毕后，对拍摄的照片进行裁剪
	 */
	public void doCropPhoto(Intent data) {
		try {
			// This crops mCurrentPhotoFile, so doTakePhoto must already have run on this instance.
			// If it has not, the exception is caught and a toast shown.
			Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
			// The crop reuses HEAD_PICKED_WITH_DATA, so its result comes back the same way as a
			// gallery pick.
			activity.startActivityForResult(intent, HEAD_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(activity, "sdfsd", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 裁剪制定大小图片
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("android.intent.extra.screenOrientation", 0);
		return intent;
	}

	/**
	 * 保存图片到本地，并且上传至服务器
	 */
	public void onSaveBitmap(Intent data) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		// The name has no extension, and the recorded path appends ".png" to it.
		imageName = dateFormat.format(new Date());
		// The flag is static and therefore shared by every SaveHeadImage instance.
		savesucess = false;
		
		// A crop that returns data puts the bitmap in the "data" extra. Otherwise the result
		// carries only a Uri, which is handled below.
		Bitmap bBmp = (Bitmap) data.getParcelableExtra("data");
		//直接拍照获取bitmap
		if (bBmp != null) {
			savesucess = SDTools.saveBitmap(activity, imagePath, imageName,bBmp);
			bBmp.recycle();
			bBmp = null;
		}else{
			//选择本地图片
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				// getPath may return null, and only a non-null decoded bitmap below can set the
				// flag to true.
				String dataUrl = getPath(selectedImage);
				if (dataUrl == null) {
					savesucess = false;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode pass reads only outWidth and outHeight and allocates no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(dataUrl, opts);
				// The longer side is divided by MAXSIZE with integer division: 3000×2000 gives 7,
				// so the second decode is reduced. A longer side under 384 gives 0, which decodes
				// at full size.
				opts.inSampleSize = (opts.outHeight > opts.outWidth ? opts.outHeight
						: opts.outWidth)
						/ MAXSIZE;

				opts.inJustDecodeBounds = false;
				bBmp = BitmapFactory.decodeFile(dataUrl, opts);
				if (bBmp != null) {
					savesucess = SDTools.saveBitmap(activity, imagePath,
							imageName, bBmp);
					bBmp.recycle();
					bBmp = null;
				}
			}
		}
		// On success this method posts nothing to Lua itself and instead passes strDicName on to
		// UploadHeadImage.
		if (savesucess) {
			// Older recorded names are cleared before the new path is stored.
			SharedPreferencesTools.deleteLastestImageNames(activity);
			SharedPreferencesTools.saveLastestImageName2Local(activity, imagePath+imageName+".png");
			String imageFilePath = imagePath+imageName+".png";
			UploadHeadImage.uploadPhoto(activity,bBmp,imageFilePath,mid,token, strDicName, imageName+".png",url);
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
					// Only the first row is read, and the finally block closes the cursor on every
					// path.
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
