/*
 * Sends one prepaid card (type, number, password, value) for deposit on a background thread and
 * reports the server reply to a CardPaymentActivity. The caller sets the delegate, then executes
 * with four strings. doInBackground adds the device id, app id and channel from the shared
 * IxnoNexCommon, builds a token from all seven values, and publishes a single ok or fail pair.
 * onProgressUpdate forwards that pair to onSubmitCardCompleted on the UI thread.
 */
package com.ixnonex.tvpay.helperclass;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.activity.CardPaymentActivity;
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

public class CardSubmitter extends AsyncTask<String, String, Boolean> {
	final static String tag = "CardSubmitter";
	/**
	 * Stays null until setDelegate is called; without a delegate, the reply is dropped.
	 */
	private CardPaymentActivity _inst = null;
	private String cardType = null;
	private String cardNo = null;
	private String cardPass = null;
	private String cardValue = null;
	
	public void setDelegate(CardPaymentActivity inst) {
		_inst = inst;
	}
	
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String[] params) {
		// params must come in the order type, number, password, value; fewer than four entries
		// throws before any request is made.
		cardType = params[0];
		cardNo = params[1];
		cardPass = params[2];
		cardValue = params[3];
		
		// A URL that is not http or https skips the request and the callback, and the task returns
		// true.
		String url = Config.getSubmitCardUrl();
		
		// 检查URL是否可用
		if (URLUtil.isNetworkUrl(url)) {
			IxnoNexCommon ixnonex = IxnoNexCommon.getInstance();
			// The device id is read through the shared instance's current activity, not through
			// the delegate.
			Activity activity = ixnonex.getCurrentActivity();
			String deviceId = Device.getDeviceId(activity);
			String appId = String.valueOf(ixnonex.getAppId());
			String channelId = ixnonex.getAppChannel();
			
			// 创建 HttpPost 对象
			HttpPost httpRequest = new HttpPost(url);
			// 传参数
			List<NameValuePair> fields = new ArrayList<NameValuePair>(); //封装请求参数
			fields.add(new BasicNameValuePair("did", deviceId));
			fields.add(new BasicNameValuePair("appid", appId));
			fields.add(new BasicNameValuePair("channel", channelId));
			fields.add(new BasicNameValuePair("cardtype", cardType));
			fields.add(new BasicNameValuePair("cardvalue", cardValue));
			fields.add(new BasicNameValuePair("cardno", cardNo));
			fields.add(new BasicNameValuePair("cardpass", cardPass));
			
			// The token input concatenates in a different order from the form fields: app id,
			// channel, device id, type, value, number, password. With app id 7, channel tv, device
			// d1, type A, value 50, number 123 and password 456, it reads 7tvd1A50123456. Changing
			// this order changes the token the server receives.
			String token = appId + channelId + deviceId + cardType + cardValue + cardNo + cardPass;
			if (ixnonex != null) {
				token = ixnonex.dontTouchMePlease(token);
			}
			fields.add(new BasicNameValuePair("token", token));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// 设置请求参数
				httpRequest.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
				// 取得HTTP response,发送请求
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only a thrown exception yields false; a non-200 status publishes fail with an
				// empty body and still returns true.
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
			// bFlag is true only for the ok sent on a 200 reply; every other flag leaves it false.
			if (flag == "ok") {
				bFlag = true;
			} else if (flag == "failed") {
				bFlag = false;
			}

			// resq holds the raw body on success and an empty string on failure.
			_inst.onSubmitCardCompleted(bFlag, resq);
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
