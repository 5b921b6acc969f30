/*
 * Zips one dump file next to itself, uploads the zip on a background thread and then notifies Lua.
 * execute reads every field from the JSON request and then starts a thread running run. run zips
 * the file, uploads it, deletes the zip and posts NativeEvent.dumpFileUploadCallBack to the Lua
 * thread. The callback also fires when zipping fails, and straight from the caller's thread when
 * the JSON is invalid.
 */
package com.lanveria.entity.statistics;

import com.lanveria.app.common.RequestResult;
import com.lanveria.app.file.FileUpload;
import com.lanveria.app.file.FileUtil;
import com.lanveria.app.file.ZipUtil;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDumpFile implements Runnable{
	private static final String TAG = "UploadDumpFile";
	private static final String kFileSuffix = ".zip";
	
	private String mUrl;
	private String mFilePath;
	private int mTimeout;
	private int mTime;
	private String mSigkey;
	private String mFileKey;
	private String mMimeType;
	
	public void execute(String data){
		try {
			JSONObject jsonResult = new JSONObject(data);
			mUrl = jsonResult.getString("url");
			mFilePath = jsonResult.getString("filePath");
			mTimeout = jsonResult.getInt("timeout");
			mTime = jsonResult.getInt("time");
			mSigkey = jsonResult.getString("sigkey");
			mFileKey = jsonResult.getString("fileKey");
			mMimeType = jsonResult.getString("mimeType");
			
			// A missing or mistyped key throws before this point, so no thread starts on bad
			// input.
			Thread newThread = new Thread(this);
			newThread.start();

		} catch (JSONException e) {
			AppActivity.call_lua("NativeEvent.dumpFileUploadCallBack");
		}
		
	}
	
	@Override
	public void run() {
		RequestResult requestResult = new RequestResult();
		// filePath may be a comma list, and only its last entry is zipped; a.dmp,b/c.dmp gives
		// b/c.dmp, zip path b/c.zip and name c.zip.
		String filePath = getEndFilePath(mFilePath);
		String zipFilePath = getZipFilePath(filePath);
		String zipFileName = getZipFileName(filePath);
		
		ZipUtil zipUtil = new ZipUtil();
		String zipResult = zipUtil.zipFile(filePath, zipFilePath);
		if (zipResult == null) {
			requestResult.code = -1;
			callLua();
			
		} else {
			FileUpload fileUpload = new FileUpload();
			// The upload outcome is not checked, so the zip is deleted and Lua called back either
			// way.
			fileUpload.upload(mUrl, zipFilePath, zipFileName, mTimeout, "" + mTime, mSigkey, mFileKey, mMimeType);
			
			FileUtil fileUtil = new FileUtil();
			fileUtil.deleteFile(zipFilePath);
			
			callLua();
		}
	}
	
	private String getEndFilePath(String filePath) {
		String []endFilePathArr = filePath.split(",");
		return endFilePathArr[endFilePathArr.length -1];
	}
	
	private String getZipFilePath(String filePath){
		return getFilePathPrefix(filePath) + kFileSuffix;
	}
	
	private void callLua() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.dumpFileUploadCallBack");
			}
		});
	}
	
	private String getFilePathPrefix(String filePath) {
		String filePathPrefix = "";
		// Without a dot the prefix is empty, so the zip path becomes just .zip.
		int lenPrefix = filePath.lastIndexOf(".");
		if (lenPrefix != -1) {
			filePathPrefix = filePath.substring(0, lenPrefix);
		}
		
		return filePathPrefix;
	}
	
	private String getZipFileName(String filePath) {
		String filePathPrefix = getFilePathPrefix(filePath);
		int fileIndexOf = filePathPrefix.lastIndexOf("/");
		String fileName = "";
		// Without a slash the name stays empty; for c.dmp the zip path is c.zip but the name is
		// empty.
		if (fileIndexOf != -1) {
			fileName = filePathPrefix.substring(fileIndexOf + 1) + kFileSuffix;
		}
		return fileName;
	}
}
