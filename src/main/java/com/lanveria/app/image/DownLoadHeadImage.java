/*
 * Downloads one image from a URL given in a JSON request, saves it locally and tells the Lua side
 * whether that worked. doDownLoadPic parses Name, Url and Path into fields, then fetches and saves
 * the image in a ThreadTask. On success it also records the saved file's path in shared
 * preferences. sendImageName posts the Lua event named by strDicName on the Lua thread, carrying a
 * JSON object with the image name, or null on failure. Malformed JSON or a short URL skips the
 * task and reports failure at once.
 */
package com.lanveria.app.image;

import android.graphics.Bitmap;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.php.PHPPost;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 从服务器下载图片到本地
 *
 */
public class DownLoadHeadImage {
	/**
	 * The task and the Lua callback share this field, and sendImageName appends ".png" to it in
	 * place on success.
	 */
	private String imageName="";
	private String imagePath="";
	/**
	 * Set only on the paths that skip the task, because the task keeps its own flag of the same
	 * name.
	 */
	private boolean savesucess=false;
	private String strDicName;
	
	public DownLoadHeadImage(){
	} 
	/**
	 * dicName names the Lua event that receives the result.
	 */
	public DownLoadHeadImage(String dicName){
		strDicName=dicName;
	} 
	/**
	 * 从服务器下载图片并且保存到本地
	 * @param loadData json信息包括图片名字，图片url，图片保存到本地的路径
	 */
	public void doDownLoadPic(String loadData){
		try {
			JSONObject jsonResult = new JSONObject(loadData);
			imageName = jsonResult.getString("Name");
			final String imageUrl = jsonResult.getString("Url");
			imagePath = jsonResult.getString("Path");
			// A URL of five characters or fewer, such as "" or "http", is treated as absent and
			// reported as failure without starting a task.
			if(imageUrl.length()>5){
				ThreadTask.start(AppActivity.mActivity, "", false,new OnThreadTask(){
					// This flag shadows the outer field, so the result reported is the one this
					// task set. It stays false if loading or saving fails.
					boolean savesucess = false;
					@Override
					public void onThreadRun() {
						Bitmap bBmp = PHPPost.loadPic(imageUrl);
						if (bBmp != null) {
							savesucess = SDTools.saveBitmap(AppActivity.mActivity, imagePath, imageName,bBmp);
							bBmp.recycle();
							if (savesucess) {
								SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath+imageName+".png");
							}
						}
					}
					@Override
					public void onAfterUIRun() {
						sendImageName(savesucess);
					}

					@Override
					public void onUIBackPressed() {
						
					}
					
				});
			}else{
				savesucess=false;
				sendImageName(savesucess);
			}
		} catch (JSONException e) {
			savesucess=false;
			sendImageName(savesucess);
		}
	}
	
	/**
	 * 回调lua，下载已结束，lua根据返回参数判断头像是否下载成功
	 */
	public void sendImageName(final boolean savesucess){
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// On success Lua receives {"Name": "<name>.png"}, and on failure it receives null.
				if(savesucess==true){
					TreeMap<String, Object> rs = new TreeMap<String, Object>();
					if(!imageName.endsWith(".png")){
						imageName+=".png";
					}
					rs.put("Name", imageName);
					JsonUtil ju = new JsonUtil(rs);
					String result = ju.toString();
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, result);
				}else{
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, null);
				}
			}

		});
	}
}
