package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 收银台关闭后轮询订单状态。状态码：0 订单打开，1 已支付，2 已关闭，3 服务器拒绝查询，
 * 4 查询出错，5 超时（订单一直未结束）
 */
public final class PayStatusReporter extends AsyncTask<Void, Integer, Void> {

    public interface StatusListener {
        void onStatusCode(int code);
    }

    private final String statusUrl = "https://pay.vendor.example/api/order-status";
    private static final int maxTimes = 5;
    private static final long intervalMillis = 1000;

    private final String orderId;
    private final MerchantConfig merchantConfig;
    public StatusListener listener;
    private final String logTag = "PayStatus";

    public PayStatusReporter(String orderId, MerchantConfig merchantConfig) {
        this.orderId = orderId;
        this.merchantConfig = merchantConfig;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("order_id", orderId);
        queryParams.put("key", merchantConfig.key);
        String body = PayHttpUtil.buildSignedQuery(queryParams, merchantConfig.secret);
        for (int i = 0; i < maxTimes; i++) {
            int code = query(body);
            if (code != 0) {
                publishProgress(code);
                return null;
            }
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                break;
            }
        }
        publishProgress(5);
        return null;
    }

    private int query(String body) {
        HttpClient client = PayHttpUtil.createHttpClient();
        try {
            HttpPost httppost = new HttpPost(statusUrl);
            httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            httppost.setEntity(new StringEntity(body));
            HttpResponse response = client.execute(httppost);
            if (response.getStatusLine().getStatusCode() != 200) {
                return 4;
            }
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
            if (!json.getBoolean("success")) {
                Log.d(logTag, "msg " + json.optString("msg"));
                return 3;
            }
            return json.getJSONObject("data").getInt("status");
        } catch (Exception e) {
            Log.e(logTag, "query " + orderId, e);
            return 4;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onStatusCode(values[0]);
        }
    }
}
