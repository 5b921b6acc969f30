package com.ixnonex.tvpay.helperclass;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 同步 HTTP 请求，在工作线程中调用。返回应答正文，失败时返回 null
 */
public class Requester {
	final static String tag = "Requester";

	/** 以 UTF-8 表单提交参数 */
	public static String post(String url, Map<String, String> params) {
		// Every failure is logged and returned as null, so callers cannot tell an I/O error from a
		// rejected form.
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			return execute(httpRequest);
		} catch (Exception e) {
			Log.e(tag, "post " + url, e);
			return null;
		}
	}

	/** 参数按给定顺序接在地址后面 */
	public static String get(String url, Map<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder(url);
			// Uses '&' when the url already has a query, e.g. "index.php?a=sdk_balance" gets
			// "&did=..".
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Keys and values are UTF-8 percent-encoded; a null value throws here and the call
				// returns null.
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
			return execute(new HttpGet(sb.toString()));
		} catch (Exception e) {
			Log.e(tag, "get " + url, e);
			return null;
		}
	}

	private static String execute(HttpUriRequest request) throws Exception {
		// A new client per call; the finally shuts down its connection manager on every path,
		// including the non-200 return.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			// UTF-8 is only the fallback when the reply declares no charset.
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
