/*
 * Registers this device with the server on a background thread. doInBackground gathers the device
 * id, device name, channel and app id, posts them with a token, and publishes one ok or fail pair.
 * onProgressUpdate runs on the UI thread, logs the reply, and passes it through
 * onDeviceReportCompleted to the same IxnoNexCommon given to execute. The device id is read
 * through the singleton's current activity, while the channel and app id come from the passed
 * instance.
 */
package com.ixnonex.tvpay.helperclass;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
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
 * Background task that reports the device id, name, channel and app id, then passes the reply back
 * to the IxnoNexCommon given in execute.
 */
public class DeviceReporter extends AsyncTask<IxnoNexCommon, String, Boolean> {
	final static String tag = "DeviceReporter";
	/**
	 * Set from the execute argument, so the callback goes to whichever instance started the task.
	 */
	private IxnoNexCommon _inst = null;
	
	public DeviceReporter() {
		super();
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(IxnoNexCommon[] ixnonexCommones) {
		// execute must receive a non-null instance as its first argument, because getAppChannel
		// and getAppId are called on it.
		_inst = ixnonexCommones[0];
		// If the report URL is not http or https, the task returns true without publishing, so
		// onDeviceReportCompleted is never called.
		String url = Config.getDeviceReportUrl();

		// 检查URL是否可用
		if (URLUtil.isNetworkUrl(url)) {
			IxnoNexCommon ixnonex = IxnoNexCommon.getInstance();
			Activity activity = ixnonex.getCurrentActivity();

			String deviceId = Device.getDeviceId(activity);
			String deviceName = Device.getDeviceName();
			String channelId = _inst.getAppChannel();
			
			// 创建 HttpPost 对象
			HttpPost httpRequest = new HttpPost(url);
			// 传参数
			List<NameValuePair> params = new ArrayList<NameValuePair>(); //封装请求参数
			params.add(new BasicNameValuePair("did", deviceId));
			params.add(new BasicNameValuePair("dname", deviceName));
			params.add(new BasicNameValuePair("channel", channelId));
			params.add(new BasicNameValuePair("appid", String.valueOf(_inst.getAppId())));
			
			// The token covers device id, channel and name in that order, and app id is not part
			// of it even though it is sent as a field. With d1, tv and Box, the input becomes
			// d1tvBox before dontTouchMePlease.
			String token = deviceId + channelId + deviceName;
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
				// A non-200 status publishes fail with an empty body but still returns true; only
				// exceptions return false.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取得返回的字符串
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// 返回给调度者消息
					publishProgress(new String[] {"ok", strResult});
				} else {
					// 返回给调度者消息
					String strResult = "";
					publishProgress(new String[] {"fail",strResult});
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// 返回给调度者消息
				publishProgress(new String[] {"fail", ""});
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				// 返回给调度者消息
				publishProgress(new String[] {"fail", ""});
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				// 返回给调度者消息
				publishProgress(new String[] {"fail", ""});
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
			if (flag == "ok") {
				bFlag = true;
			} else if (flag == "failed") {
				bFlag = false;
			}

			// Logs the body under the literal tag Tag.
			Log.d("Tag", "response: " + resq);

			// bFlag is true only for the ok from a 200 reply; resq is the body, or empty on
			// failure.
			_inst.onDeviceReportCompleted(bFlag, resq);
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
