package com.lanveria.extension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Telephone {
	/**
	 * Opens the dialer with the number given in the JSON parameter.
	 * 
	 * @param act the calling activity
	 * @param jsonstr JSON parameter holding the "tel" field
	 */
	public static void autoDial(Activity act, String jsonstr) {
		if (!"".equals(jsonstr)) { 
			// When parsing fails the number stays "0". When "tel" is missing, optString gives "".
			String telNumber = "0";
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					telNumber = jsonObject.optString("tel");
				}
			} catch (JSONException e) {
			}
			dial(act, telNumber);
		}
	}

	public static void dial(Activity act, String telNumber) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// Dashes are removed, e.g. "400-123" becomes "tel:400123".
			intent.setData(Uri.parse("tel:" + telNumber.replace("-", "")));
			act.startActivity(intent);
		} catch (Exception e) {
			// Any failure, including having no app that handles ACTION_DIAL, shows a toast
			// instead.
			Toast.makeText(AppActivity.mActivity, R.string.not_support_telephone, Toast.LENGTH_LONG).show();
		}
	}

}
