package com.lanveria.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadUtil {
	private static final String TAG = "ThreadUtil";
	private static SoundPool soundPool;
	/** 已预加载的声音文件及其 SoundPool 编号 */
	public static final Map<String, Integer> preloadedSounds = new ConcurrentHashMap<String, Integer>();

	/**
	 * 在工作线程中预加载声音，json 为 {"files":["声音文件路径",...]}，已加载的文件不再加载
	 */
	public void doPreloadSound(final String json) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray files = new JSONObject(json).getJSONArray("files");
					synchronized (ThreadUtil.class) {
						if (soundPool == null) {
							soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
						}
					}
					for (int i = 0; i < files.length(); i++) {
						String file = files.getString(i);
						if (!preloadedSounds.containsKey(file)) {
							preloadedSounds.put(file, soundPool.load(file, 1));
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "preloadSound " + json, e);
				}
			}
		}).start();
	}
}
