package com.lanveria.app.image;

import android.graphics.Bitmap;

import com.lanveria.app.common.RequestResult;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileUpload;
import com.lanveria.engineddz.Game;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传头像：把保存好的图片连同 mid、token 提交到 url，服务器的应答交给 lua，失败时回调失败
 */
public class UploadHeadImage {
	private static final int TIMEOUT = 30000;

	public static void uploadPhoto(final Game act, Bitmap bmp, final String localPath, final String mid,
			final String token, final String luaEventName, final String imageName, final String url) {
		// The upload blocks, so it runs on a new thread, and lua is always answered on its own
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Insertion order is kept, so mid goes before token in the form.
				Map<String, String> fields = new LinkedHashMap<String, String>();
				fields.put("mid", mid);
				fields.put("token", token);
				RequestResult result = new FileUpload().upload(url, localPath, imageName, TIMEOUT, fields, "file", "image/png");
				// Any status other than 200 hands lua null instead of the body.
				final String answer = result.code == 200 ? result.body : null;
				act.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(luaEventName, answer);
					}
				});
			}
		}).start();
	}
}
