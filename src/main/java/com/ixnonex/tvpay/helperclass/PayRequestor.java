/*
 * Asks the server to spend balance for one order on a background thread and reports the outcome to
 * the shared IxnoNexCommon. execute takes amount, order id and payload. doInBackground stores the
 * first two in fields, posts them with device, app and channel data plus a token, and publishes a
 * single ok or fail pair. onProgressUpdate then calls onPayResult on the UI thread with the flag,
 * the raw reply and the stored amount and order id, so the result can be matched to its order.
 */
package com.ixnonex.tvpay.helperclass;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.utils.Config;
import com.ixnonex.tvpay.utils.Device;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Background task that spends balance for one order and reports the result with the amount and
 * order id to IxnoNexCommon.
 */
public class PayRequestor extends AsyncTask<String, String, Boolean> {
	final static String tag = "PayRequestor";
	/**
	 * Taken from getInstance at the start of doInBackground rather than passed in by the caller.
	 */
	private IxnoNexCommon _inst = null;
	private String amount = null;
	private String orderId = null;
	private String payload = null;

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String[] strings) {
		_inst = IxnoNexCommon.getInstance();
		// The order matters: strings[0] is the amount, [1] the order id and [2] the payload; fewer
		// than three entries throws.
		amount = strings[0];
		orderId = strings[1];
		payload = strings[2];

		// With a URL that is not http or https, nothing is sent, onPayResult is never called, and
		// the task returns true.
		String url = Config.getConsumeBalanceUrl();

		// 检查URL是否可用
		if (URLUtil.isNetworkUrl(url)) {
			Activity activity = _inst.getCurrentActivity();
			String deviceId = Device.getDeviceId(activity);
			String appId = String.valueOf(_inst.getAppId());
			String channelId = _inst.getAppChannel();

			// 创建 HttpPost 对象
			HttpPost httpRequest = new HttpPost(url);
			// 传参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();//封装请求参数
			params.add(new BasicNameValuePair("did", deviceId));
			params.add(new BasicNameValuePair("appid", appId));
			params.add(new BasicNameValuePair("channel", channelId));
			params.add(new BasicNameValuePair("orderid", orderId));
			params.add(new BasicNameValuePair("amount", amount));
			params.add(new BasicNameValuePair("payload", payload));
			
	
			// The token input order is app id, channel, device id, order id, amount, payload,
			// which differs from the field order. For example, 3, tv, d1, o9, 100 and x give
			// 3tvd1o9100x before dontTouchMePlease.
			String token = appId + channelId + deviceId + orderId + amount + payload;
			if (_inst != null) {
				token = _inst.dontTouchMePlease(token);
			}
			params.add(new BasicNameValuePair("token",token));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// 设置请求参数
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 取得HTTP response,发送请求
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// A non-200 reply reports fail with an empty body yet returns true; only
				// exceptions return false.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取得返回的字符串
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// 返回给调度者消息
					publishProgress(new String[]{"ok", strResult});
				} else {
					// 返回给调度者消息
					String strResult = "";
					publishProgress(new String[]{"fail", strResult});
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// 返回给调度者消息
				publishProgress(new String[]{"fail", ""});
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				// 返回给调度者消息
				publishProgress(new String[]{"fail", ""});
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				// 返回给调度者消息
				publishProgress(new String[]{"fail", ""});
				return false;
			} finally {
				// 关闭连接，未读完的响应也一并释放
				httpClient.getConnectionManager().shutdown();
			}

		}
		return true;
	}



	@Override
	protected void onProgressUpdate(String[] values) {
		super.onProgressUpdate(values);
		if (_inst != null) {
			String flag = values[0];
			String resq = values[1];
			Boolean bFlag = false;
			// bFlag is true only for the ok published on a 200 reply.
			if (flag == "ok") {
				bFlag = true;
			} else if (flag == "failed") {
				bFlag = false;
			}

			// amount and orderId are assigned at the start of doInBackground, before any
			// publishProgress, so they already hold the execute arguments here.
			_inst.onPayResult(bFlag, resq, amount, orderId);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
