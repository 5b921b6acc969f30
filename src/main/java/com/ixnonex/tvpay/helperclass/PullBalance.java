/*
 * Fetches the balance for this device on a background thread. doInBackground posts the device id,
 * app id and channel with a token built from the device id alone, then publishes one ok or fail
 * pair. onProgressUpdate passes that pair to onPullBalanceCompleted on the IxnoNexCommon given to
 * execute, running on the UI thread. The device id comes from the singleton's current activity,
 * while the app id and channel come from the passed instance.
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
 * Background task that pulls the balance for this device and passes the raw reply to the
 * IxnoNexCommon given in execute.
 */
public class PullBalance extends AsyncTask<IxnoNexCommon, String, Boolean> {
	final static String tag = "PullBalance";
	/**
	 * The instance passed to execute; it receives the callback.
	 */
	private IxnoNexCommon _inst = null;

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(IxnoNexCommon[] ixnonexCommones) {
		// execute must get a non-null instance, because getAppId and getAppChannel are called on
		// it.
		_inst = ixnonexCommones[0];
		// When the URL is not http or https, nothing is sent or published and the task returns
		// true.
		String url = Config.getPullBalanceUrl();

		// 检查URL是否可用
		if (URLUtil.isNetworkUrl(url)) {
			IxnoNexCommon ixnonex = IxnoNexCommon.getInstance();
			Activity activity = ixnonex.getCurrentActivity();

			String deviceId = Device.getDeviceId(activity);
			int appId = _inst.getAppId();
			String channelId = _inst.getAppChannel();
			
			// 创建 HttpPost 对象
			HttpPost httpRequest = new HttpPost(url);
			// 传参数
			List<NameValuePair> params = new ArrayList<NameValuePair>(); //封装请求参数
			params.add(new BasicNameValuePair("did", deviceId));
			params.add(new BasicNameValuePair("appid", String.valueOf(appId)));
			params.add(new BasicNameValuePair("channel", channelId));
			
			// Only the device id feeds the token; the app id and channel are sent as fields but
			// are not part of the token input.
			String token = deviceId;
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
				// A non-200 status reports fail with an empty body and still returns true; only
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
			// bFlag is true only for the ok of a 200 reply; resq is the raw body, or empty on
			// failure.
			if (flag == "ok") {
				bFlag = true;
			} else if (flag == "failed") {
				bFlag = false;
			}

			_inst.onPullBalanceCompleted(bFlag, resq);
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
