/*
 * Sends a signed purchase request to the payment server on a background thread and reports the
 * outcome through a listener. The form body comes from PayInfo and MerchantConfig, signed by
 * PayHttpUtil. Only an HTTP 200 response body is read, and it is parsed as JSON. On success, the
 * callback URL and order id are stored on the PayInfo before code 1 is sent. A server-declared
 * failure sends 3, and any other failure sends 2. The listener must be set before execution; it is
 * called while holding this task's lock, the same lock used when PayInfo is updated.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixvevio.pay.PayInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayRequestTask extends AsyncTask<Void, Integer, Void> {

    /**
     * resultCode is 1 for an accepted order, 3 when the server replies with success false, and 2
     * for network, HTTP or parse failures.
     */
    public interface PayResultListener {
        void onPayResult(int resultCode, PayInfo info);
    }

    private final String payUrl = "https://pay.vendor.example/api/request-pay";

    private PayInfo payInfo;
    private MerchantConfig merchantConfig;

    /**
     * Read under this task's lock in notifyResult; when reported from doInBackground, it runs on
     * the background thread, not the UI thread.
     */
    public PayResultListener listener;
    private final String logTag = "PayTask";

    public PayRequestTask(PayInfo payInfo, MerchantConfig merchantConfig) {
        this.payInfo = payInfo;
        this.merchantConfig = merchantConfig;
    }

    /**
     * Returns null when either the pay info or the merchant config is missing; otherwise it
     * returns the signed form text with payment_type fixed at "1".
     */
    private String buildRequestBody() {
        if (merchantConfig != null && payInfo != null) {
            HashMap<String, String> queryParams = new HashMap<String, String>();
            queryParams.put("name", payInfo.getName());
            queryParams.put("price", String.valueOf(payInfo.getPrice()));
            queryParams.put("quantity", String.valueOf(payInfo.getQuantity()));
            queryParams.put("payment_type", "1");
            queryParams.put("notify_url", payInfo.getNotifyUrl());
            queryParams.put("custom_data", payInfo.getCustomData().toString());
            queryParams.put("key", merchantConfig.key);

            // The merchant secret is used only to compute the signature and is not sent as a
            // parameter, while the merchant key is sent.
            String query = PayHttpUtil.buildSignedQuery(queryParams, merchantConfig.secret);
            return query;
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpClient httpclient = PayHttpUtil.createHttpClient();
        HttpPost httppost = new HttpPost();
        httppost.setURI(URI.create(payUrl));
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // Each call rebuilds and re-signs the parameters; because the pairs are sorted, every call
        // yields the same text.
        Log.d(logTag, payUrl + "?" + buildRequestBody());
        try {
            Log.d(logTag, buildRequestBody());
            httppost.setEntity(new StringEntity(buildRequestBody()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponse response = null;
        try {
            // Any network failure leaves response null, which later leads to result code 2.
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException ex) {
            ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader reader = null;
        InputStream ins = null;
        StringBuilder builder = new StringBuilder();
        // Non-200 responses are not read, so the builder stays empty and code 2 is reported.
        if (response != null && response.getStatusLine() != null
                && response.getStatusLine().getStatusCode() == 200) {
            try {
                ins = response.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader(ins));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // A newline is appended after each line, so even a one-line body ends in "\n";
                    // the JSON parser tolerates this.
                    builder.append(line + "\n");
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (SocketTimeoutException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 关闭连接，未读完的响应也一并释放
        httpclient.getConnectionManager().shutdown();
        // Examples: {"success":false,"msg":"x"} sends 3;
        // {"success":true,"data":{"url":u,"order_id":o}} stores u and o and sends 1; a missing
        // "msg", "data", "url" or "order_id" throws JSONException and sends 2.
        if (!TextUtils.isEmpty(builder.toString())) {
			// Set once a code has been sent, so the fallback code 2 below is only sent when
			// parsing threw before any report.
			boolean markErr = false;
            try {
                JSONObject json = new JSONObject(builder.toString());

                if (!json.getBoolean("success")) {
                    String msg = json.getString("msg");
                    Log.d(logTag, "msg " + msg);
                    notifyResult(3);
					markErr = true;
                } else {
                    JSONObject data = json.getJSONObject("data");
                    // 转用回调URL
                    String url = data.getString("url");
                    String orderId = data.getString("order_id");
                    // Locks the same monitor notifyResult uses, so a listener never sees the URL
                    // set without the order id.
                    synchronized (PayRequestTask.this) {
                        payInfo.setCallbackURL(url);
                        Log.e(logTag, url);
                        payInfo.setCallbackId(orderId);
                    }
                    notifyResult(1);
					markErr = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
			if(!markErr){
                notifyResult(2);
			}
        } else {
            notifyResult(2);
        }

        Log.d(logTag, builder.toString());
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Forwards progress values through the same path as direct results, but on the UI thread.
        notifyResult(values);
    }

    /**
     * Does nothing for a null or empty argument; only the first value is used, so notifyResult(3,
     * 1) reports 3.
     */
    private void notifyResult(Integer... resultCode) {
        int code = 0;
        if (resultCode != null && resultCode.length > 0) {
            code = resultCode[0];
            synchronized (this) {
                if (null != listener) {
                    listener.onPayResult(code, this.payInfo);
                }
            }
        }
    }

}
