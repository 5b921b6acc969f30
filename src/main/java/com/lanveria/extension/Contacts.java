package com.lanveria.extension;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取通讯录，回调 lua：[{"name":姓名,"number":号码},...]，读取失败时回调失败。
 * execute 的参数是回调的事件名
 */
public class Contacts extends AsyncTask<String, Void, String> {
	private static final String TAG = "Contacts";
	private String luaEventName;

	@Override
	protected String doInBackground(String... params) {
		luaEventName = params[0];
		try {
			Cursor cursor = AppActivity.mActivity.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			JSONArray contacts = new JSONArray();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					JSONObject contact = new JSONObject();
					contact.put("name", cursor.getString(0));
					contact.put("number", cursor.getString(1));
					contacts.put(contact);
				}
				cursor.close();
			}
			return contacts.toString();
		} catch (Exception e) {
			Log.e(TAG, "read contacts", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(final String result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(luaEventName, result);
			}
		});
	}
}
