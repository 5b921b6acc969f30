package com.lanveria.extension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPage {
	/**
	 * Opens the URL given in the JSON parameter in a browser.
	 * 
	 * @param ac the calling activity
	 * @param jsonstr Parameter coming from lua
	 */
	public static void load(Activity ac, String jsonstr) {
		// Empty input does nothing. A missing "url" gives an empty URI.
		if (!"".equals(jsonstr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					String url = jsonObject.optString("url");
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					ac.startActivity(intent);
				}

			} catch (JSONException e) {
				Umeng.exception(AppActivity.mActivity, "##WebPage## jsonstr from lua is " + jsonstr, e);
			} catch (Exception e) {
				// Other failures, such as having no activity that handles the URI, show a toast.
				Toast.makeText(AppActivity.mActivity, R.string.browser_cannot_find, Toast.LENGTH_LONG).show();
			}
		}
	}
}
