package com.lanveria.app.file;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.activity.ActivityWebViewUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.TreeMap;

/**
 * 下载文件：{"url":地址,"json":保存的文件名,"tittle":提示标题,"bool":是否提醒,"key":lua 中的 key}。
 * 在工作线程下载到应用目录的 download 下，完成后回调 lua
 * {"bool","key","path","tittle"}，失败时回调失败
 */
public class FileDownload {
	public void doDownload(String data, final String luaEventName) {
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		String address = null;
		try {
			JSONObject json = new JSONObject(data);
			address = json.getString("url");
			File dir = new File(AppActivity.mActivity.getFilesDir(), "download");
			dir.mkdirs();
			// Only the name part is kept, so "a/b.zip" saves as download/b.zip inside the download
			// folder.
			map.put("path", new File(dir, new File(json.getString("json")).getName()).getPath());
			map.put("tittle", json.optString("tittle"));
			map.put("bool", json.optString("bool"));
			map.put("key", json.optString("key"));
		} catch (Exception e) {
			// Any parse error leaves url null; the thread then reports failure without making a
			// request.
			address = null;
		}
		final String url = address;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = url != null
						&& ActivityWebViewUtil.requestResourceAndSaveInLocal(url, (String) map.get("path"), 10000, 30000);
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// Reports on the lua thread: the map as JSON on success, null on failure.
						HandlerManager.getHandlerManager().luaCallEvent(luaEventName, ok ? new JsonUtil(map).toString() : null);
					}
				});
			}
		}).start();
	}
}
