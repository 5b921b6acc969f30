/*
 * Polls the card-deposit query endpoint for one request id on a background thread and hands the
 * server's reply to a CardPaymentActivity. The caller sets the delegate with setDelegate, then
 * executes with a request id and a delay marker. doInBackground posts requestid plus a derived
 * token and publishes a single ok or fail pair. onProgressUpdate turns that pair into a boolean
 * for onQueryCardCompleted on the UI thread.
 */
package com.ixnonex.tvpay.helperclass;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.activity.CardPaymentActivity;
import com.ixnonex.tvpay.utils.Config;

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

public class CardQuerier extends AsyncTask<String, String, Boolean> {
	final static String tag = "CardQuerier";
	private String requestId = "";
	private String sleep = "";
	/**
	 * Stays null until setDelegate is called; while it is null, onProgressUpdate drops the reply.
	 */
	private CardPaymentActivity _inst = null;
	/**
	 * Taken from getInstance when the task is built and used only to derive the token.
	 */
	private IxnoNexCommon ixnonex = IxnoNexCommon.getInstance();
	
	
	public void setDelegate(CardPaymentActivity inst) {
		_inst = inst;
	}
	
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String[] params) {
		// params[0] is the request id and params[1] the delay marker; at least two entries are
		// required, and params[1] must not be null because equals is called on it.
		requestId = params[0];
		sleep = params[1];
		
		// Any non-empty marker gives a fixed 3000 ms wait whatever its text; an empty marker
		// queries at once.
		if (!sleep.equals("")) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// When this URL is not http or https, nothing is sent or published and the task returns
		// true, so the delegate gets no callback.
		String url = Config.getQueryCardDepositUrl();
		
		// 检查URL是否可用
		if (URLUtil.isNetworkUrl(url)) {
			// 创建 HttpPost 对象
			HttpPost httpRequest = new HttpPost(url);
			// 传参数
			List<NameValuePair> fields = new ArrayList<NameValuePair>();//封装请求参数
			fields.add(new BasicNameValuePair("requestid", requestId));
			
			// The token input is the request id alone; it is passed through dontTouchMePlease when
			// the shared instance exists and sent raw otherwise.
			String token = requestId;
			if (ixnonex != null) {
				token = ixnonex.dontTouchMePlease(token);
			}
			fields.add(new BasicNameValuePair("token",token));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// 设置请求参数
				httpRequest.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
				// 取得HTTP response,发送请求
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// A non-200 status still returns true, and only a thrown exception makes the
				// result false; both paths report fail with an empty body.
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
			// bFlag is true only for the ok published on a 200 reply; fail leaves it false.
			if (flag == "ok") {
				bFlag = true;
			} else if (flag == "failed") {
				bFlag = false;
			}

			_inst.onQueryCardCompleted(bFlag, resq);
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
