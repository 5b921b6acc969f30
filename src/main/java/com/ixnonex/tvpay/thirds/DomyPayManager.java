/*
 * Starts an external payment screen through an implicit intent and hands it a signed set of order
 * extras. pay builds the intent from the action and default category, lets setIntent fill it, and
 * starts it. setIntent works out the charge amount, collects seven parameters in a TreeMap and
 * copies them into extras. It then adds an MD5 token that sign computes over four of those
 * parameters plus the partner key. The class also carries helpers for installing an APK bundled in
 * the assets, reading system properties by reflection, reading device files and getting the model
 * name, and getInstance hands out one shared instance.
 */
package com.ixnonex.tvpay.thirds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.hiveview.devicesinfo.devices.Device;
import com.hiveview.devicesinfo.devices.DeviceFactory;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.DomyPayer;
import com.ixnonex.tvpay.models.Order;
import com.ixnonex.tvpay.utils.MD5Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DomyPayManager extends PayManager {
	// 启动支付界面的action
	private static final String DAMAI_ACTION = "com.hiveview.pay.cashpay";
	// 启动支付界面的category
	private static final String DAMAI_CATEGORY = "android.intent.category.DEFAULT";

	// 商户id
	private static final String PARTNER_ID = "YOUR_PARTNER_ID";

	/**
	 * Secret appended after the joined fields in sign; it is never placed in the intent itself.
	 */
	private static final String PARTNER_KEY = "YOUR_PARTNER_KEY";

	/** 金额(参加签名) */
	private static final String KEY_CASHAMT = "cashAmt";

	/** 产品名称(不参加签名) */
	private static final String KEY_PRODUCT_NAME = "productName";

	/** 计费名称(不参加签名) */
	private static final String KEY_CHARGING_NAME = "chargingName";

	/** 计费时长(参加签名) */
	private static final String KEY_CHARGING_DURATION = "chargingDuration";

	/** 商户编号(参加签名) */
	private static final String KEY_PARTNER_ID = "partnerId";
	/** 包名(不参加签名) */
	private static final String KEY_PACKAGENAME = "packageName";

	/** 附加信息,即订单号(参加签名) */
	private static final String KEY_APPENDATTR = "appendAttr";

	/** 用于传递生成的MD5签名 */
	private static final String KEY_TOKEN = "token";

	/**
	 * Paths of device files in the form that loadNode reads.
	 */
	protected String snNode = "/sys/class/aml_keys/aml_keys/usid";
	protected String macNode = "/sys/class/net/eth0/address";
	protected String wlanMacNode = "sys/class/net/wlan0/address";
	protected String hardwareNode = "/sys/class/aml_keys/aml_keys/hw";


	private static DomyPayManager sInstance;
	private DomyPayManager() {
	}
	/**
	 * Creates the instance lazily on the first call; the private constructor leaves this as the
	 * only way to get one.
	 */
	public static DomyPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new DomyPayManager();
		}
		return sInstance;
	}

	@Override
	public String bulidServerMessage(Context context, Order order) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("out_trade_no", order.orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected Class<? extends Activity> getChargePage() {
		return DomyPayer.class;
	}



	@Override
	public void pay(Activity activity, Order order, PayListener listener) {
		try {
			Intent intent = new Intent();
			intent.setAction(DAMAI_ACTION);
			intent.addCategory(DAMAI_CATEGORY);
			setIntent(activity, order, intent);
			activity.startActivity(intent);			
		} catch (Exception e) {
			Log.e("IXNONEX_SDK", "Start domy pay failed", e);
			Toast.makeText(activity, "对不起,无法启动支付界面", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	private void showInstallApkDialog(final Activity context) {
		String msg = "您需要安装SK插件才能进行支付,仅需安装一次，是否立即安装？";
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setCancelable(false).setMessage(msg)
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 安装用户中心
						installService(context);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Returns true only when the package manager finds the named package; NameNotFoundException is
	 * printed and turns into false.
	 */
	private boolean checkSDKExists(Context context) {

		boolean result = true;

		try {

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.hiveview.user", PackageManager.GET_ACTIVITIES);
			if (packageInfo == null)
				result = false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Runs the chmod command as a separate process; exec returns once the process has started and
	 * does not wait for it to exit, and an IOException is only printed.
	 */
	private void chmod(String auth, String path) {
		try {
			String command = "chmod " + auth + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the APK from the assets into the cache directory in 1 KB chunks, widens its file mode
	 * so another process can read it, and opens it with a view intent typed as a package archive.
	 * Returns true once startActivity returns; any exception along the way is printed and yields
	 * false.
	 */
	private boolean installService(Context context) {
		boolean result = false;
		String apkName = "HiveUserCenter_2.01.07_201408041051.apk";
		File cacheFile;
		try {
			InputStream is = context.getAssets().open(apkName);
			cacheFile = new File(context.getCacheDir(), apkName);

			FileOutputStream fos = new FileOutputStream(cacheFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {

				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			chmod("777", cacheFile.getAbsolutePath());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the context passed in does not have to be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + cacheFile.getAbsolutePath()), "application/vnd.android.package-archive");

			context.startActivity(intent);
			result = true;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}


	private void setIntent(Activity activity, Order order, Intent intent) {
		
		
		// Worked example: a price of 6 and a quantity of 2 give an amount of 12.0.
		double amount = order.product.price.multiply(new BigDecimal(order.productQuantity)).doubleValue();
		double coin = 0;
		try {
		    // order.amount takes priority. A null or non-numeric value throws, and the catch falls
		    // back to the computed amount times the rate from buyVirtualCurrencyForOneRMB.
		    coin = Double.parseDouble(order.amount);
		} catch (Exception e) {
		    Log.e("IXNONEX_SDK", "order amount error " + order.amount);
		    coin = new BigDecimal(amount).multiply(buyVirtualCurrencyForOneRMB()).doubleValue();
		}
		if (Constants.DEBUG) { // 测试模式,使用指定金额
			coin = ConfigHelper.getPayChannel().debugAmountVirtualCurrency;
			Log.d("IXNONEX_SDK", "charge damaibi: " +  coin);
		}
		// A TreeMap keeps its keys in natural String order, and sign relies on that to join the
		// signed fields in a fixed sequence.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// 填充请求参数
		treeMap.put(KEY_CASHAMT, String.valueOf(coin));
		treeMap.put(KEY_PRODUCT_NAME, "乐币");
		treeMap.put(KEY_CHARGING_NAME, "充值乐币");
		// Duration -1 is stored as a string so that it can be signed, then parsed back to an int
		// for the extra.
		treeMap.put(KEY_CHARGING_DURATION, String.valueOf(-1));
		treeMap.put(KEY_PARTNER_ID, PARTNER_ID);
		treeMap.put(KEY_PACKAGENAME, activity.getPackageName());
		// 附带订单编号
		treeMap.put(KEY_APPENDATTR, bulidServerMessage(activity, order));

		String[] intentKeys = new String[] { KEY_CASHAMT, KEY_PRODUCT_NAME, KEY_CHARGING_NAME, KEY_CHARGING_DURATION, KEY_PARTNER_ID,
				KEY_PACKAGENAME, KEY_APPENDATTR };
		// Only chargingDuration goes into the intent as an int extra; the other six go in as
		// strings, the same text that is signed.
		for (String key : intentKeys) {
			if (KEY_CHARGING_DURATION.equals(key)) {
				int value = Integer.parseInt(treeMap.get(key));
				intent.putExtra(key, value);
			} else {
				intent.putExtra(key, treeMap.get(key));
			}
		}
		// 计算签名
		String sign = sign(treeMap, PARTNER_KEY);
		Log.d("IXNONEX_SDK", "treeMap "+ treeMap + " sign " + sign);
		// The token is added after the loop and is not in treeMap, so it is never part of its own
		// signed input.
		intent.putExtra(KEY_TOKEN, sign);
	}

	/**
	 * 签名算法
	 * 
	 * @param info 基本信息
	 * @param key 密钥
	 * @return 返回MD5生成的签名串
	 */
	private String sign(TreeMap<String, String> info, String key) {
		// 参与签名的字段
		String[] values = new String[] { KEY_CASHAMT, KEY_CHARGING_DURATION, KEY_PARTNER_ID, KEY_APPENDATTR };
		// Only cashAmt, chargingDuration, partnerId and appendAttr are signed; iterating the
		// TreeMap keys visits them in the sorted order appendAttr, cashAmt, chargingDuration,
		// partnerId.
		Set<String> sets = new HashSet<String>(Arrays.asList(values));

		StringBuffer sb = new StringBuffer();

		Set<String> keys = info.keySet();

		for (String k : keys) {
			if (sets.contains(k)) {
				// Each signed field adds key=value&, e.g.
				// appendAttr={"out_trade_no":"A1"}&cashAmt=12.0&chargingDuration=-1&partnerId=P&.
				sb.append(k).append("=").append(info.get(k)).append("&");
			}
		}

		// Drops the trailing &; with no signed fields the buffer stays empty and nothing is
		// removed.
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}

		// 拼装好字段后，拼接密钥字段
		sb.append(key);

		// The digest covers the joined fields with the key placed directly after the last value,
		// with no separator between them.
		String md5Encoding = MD5Tool.getMD5Encoding(sb.toString());

		return md5Encoding;
	}

	private void getDomyDeviceId() {
		Device device = DeviceFactory.getInstance().getDevice();
		String hardwareInfo = device.getHardwareVersion();
		String mac = device.getWlanMac();
	}

	/**
	 * Calls the platform's hidden SystemProperties.get(String) by reflection. Any failure,
	 * including a null value reaching toString, is printed and leaves the result as the empty
	 * string, so callers never receive null.
	 */
	protected static String getProperty(String key) {

		String result = "";
		try {
			Class<?> spClz = Class.forName("android.os.SystemProperties");
			// An instance is created and passed to invoke; for a static method, invoke ignores
			// that target.
			Object spClz_INSTANCE = spClz.newInstance();
			Method method = spClz.getDeclaredMethod("get", new Class[] { String.class });
			Object value = method.invoke(spClz_INSTANCE, new Object[] { key });

			result = value.toString();

			Log.d("Rom", "getProperty(\"" + key + "\") result : " + result);
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		} catch (InstantiationException e) {


			e.printStackTrace();

		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads the whole file at the given path into a string, 1024 chars at a time. An empty file
	 * throws a plain Exception, and a missing file makes FileReader throw.
	 */
	protected static String loadNode(String node) throws Exception {

		Log.d("Device", "loadNode() --> node : " + node);
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(node));
		char[] buf = new char[1024];

		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}

		reader.close();
		Log.d("Device", "loadNode() --> node : " + node + "  value : " + fileData.toString());

		if ("".equals(fileData.toString())) {
			throw new Exception();
		}

		return fileData.toString();
	}

	/**
	 * Uses ro.product.model from the system properties and falls back to Build.MODEL when that is
	 * empty, which is also what getProperty returns on any failure.
	 */
	public static String getModel() {
		String model = getProperty("ro.product.model");

		if (model == null || "".equals(model)) {
			model = Build.MODEL;
		}

		return model;
	}
	
}
