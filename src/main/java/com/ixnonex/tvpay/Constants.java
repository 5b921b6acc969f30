/*
 * Holds shared constants for the payment SDK: status codes reported to the listeners, payment
 * parameter field names, device model keywords, fixed product price tiers, and the supported
 * payment channels with their debug amounts. It also holds the manifest meta-data keys that
 * channel configuration is read from. ConfigHelper reads KEY_PAY_CHANNEL to pick a PayChannel, and
 * ConfigurationChecker indexes its productMap by ProductItem.
 */
package com.ixnonex.tvpay;

import java.math.BigDecimal;

public class Constants {
	/**
	 * Static but not final, so this flag can be changed at runtime, unlike the constants around
	 * it.
	 */
	public static boolean DEBUG = false;
	public static final String DEBUG_TAG = "TVPAY_SDK";
	public static final int DEFAULT_PRODUCT_COUNT = 1;

	public static final String PRODUCT_NAME = "乐币";

	/**
	 * These codes are passed to PayListener.onPayFailed.
	 */
	public enum PayStatusCode {
		PAY_SUCCESS, PAY_FAIL, PAY_CANCEL, PAY_EXECUTED, PAY_NOT_LOGIN
	};

	/**
	 * The Java name and the string value differ. For example, TRADE_ID holds out_trade_no while
	 * THIRD_TRADE_ID holds trade_no, so code must use the constant, not a guessed string.
	 */
	public static class ParamsName {
		public static final String LETV_APP_KEY = "appKey";

		public static final String THIRD_TRADE_ID = "trade_no";

		public static final String TRADE_ID = "out_trade_no";
		public static final String SIGN = "sign";

		public static final String APP_ID = "app_id";
		public static final String CHARGE_CHANNEL_ID = "charge_channel_id";
		public static final String MARKET_CHANNEL = "market_channel";
		public static final String DEVICE_ID = "device_id";

		public static final String AMOUNT = "charge_amount";

		public static final String TRADE_AMOUNT = "total_fee";
		public static final String PACKAGE_NAME = "package_name";
		public static final String TRADE_STATUS = "trade_status";
	}

	/**
	 * Each device maker has a display name and one or more keyword strings taken through the
	 * varargs constructor. The first constant carries two keywords. The keywords do not share one
	 * letter case.
	 */
	public enum DeviceModel {
		XIAOMI("小米", "xiaomi", "mibox"), 
		TMALL("天猫", "tmall", "tmb"), 
		DIYOMATE("迪优美特", "diyomate"), 
		INPHIC("英菲克", "inphic"), 
		IDER("忆典", "ider"),
		
		/**
		 * The leading underscore is needed because a Java identifier cannot begin with a digit.
		 */
		_10MOONS("天敏","10moons"),
		KAIBOER("开博尔", "kaiboer"),
		GIEC("杰科", "giec"),
		
		LG("乐光", "LG"),
		HYUNDAI("现代", "hyundai"),
		SKYWORTH("创维", "skyworth"),
		HUAWEI("华为", "huawei"),
		HIMEDIA("海美迪", "himedia"),
		MELE("迈乐", "mele"),
		LETV("乐视", "letv");
		
		public final String readableName;
		public final String[] keywords;

		private DeviceModel(String readableName, String... model) {
			this.readableName = readableName;
			this.keywords = model;

		}
	};

	/**
	 * These are fixed purchase tiers. Each id is ten times the price, so PRODUCT_PRICE_30 gets id
	 * 300 and valueOf(300) returns it.
	 */
	public enum ProductItem {
		PRODUCT_PRICE_10(10, "http://pay.vendor.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_30(30, "http://pay.vendor.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_50(50, "http://pay.vendor.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_100(100,"http://pay.vendor.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_500(500,"http://pay.vendor.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_1000(1000,"http://pay.vendor.example/static/sdk_img/le.png");

		public final int id;
		public final BigDecimal price;
		public final String imageUrl;

		private ProductItem(double price, String imageUrl) {
			this.id = generateId(price);
			// All prices here are whole numbers, so new BigDecimal(double) is exact; 30.0 becomes
			// 30.
			this.price = new BigDecimal(price);
			this.imageUrl = imageUrl;
		}

		/**
		 * The int cast truncates, but the whole-number prices used here lose nothing; for example,
		 * 1000 gives 10000.
		 */
		private int generateId(double price) {
			return (int) (10 * price);
		}

		/**
		 * Returns a new value on each call. It is built from a string, so it is exactly one
		 * hundredth rather than the binary approximation of 0.01.
		 */
		public static BigDecimal getDebugPrice() {
			return new BigDecimal("0.01");
		}

		/**
		 * Adds a numeric lookup next to the built-in valueOf(String). It scans linearly over the
		 * six constants and returns null, rather than throwing, for an unknown id such as 15.
		 */
		public static ProductItem valueOf(int id) {
			for (ProductItem pi : values()) {
				if (pi.id == id) {
					return pi;
				}
			}
			return null;
		}
	};

	/**
	 * The supported payment channels, each with a numeric id and debug amounts in RMB and virtual
	 * currency. ConfigHelper matches the manifest value against the constant's name(), ignoring
	 * case.
	 */
	public enum PayChannel {
		ALIPAY("alipay", 0), 
		WECHAT("wechat", 1), 
		LETV("letv", 2, 0.01, 0.01), 
		XIAOMI("xiaomi", 3, 1, 1), 
		
		ALIPAYSDK("alipaysdk", 4, 0.01, 1),
		DOMY("domy", 5, 1, 1),
		AIYOUXI("aiyouxi", 6, 1, 1),
		SAFA("safa", 7, 0.01, 0.01), 
		KUKAI("kukai", 8, 0.01, 0.01),
		LESHENG("lesheng", 9, 0.01, 0.01), 
		UNICOM("unicom", 10, 0.01, 0.01),
		ATET("atet", 11, 0.01, 0.01),

		OTHER("other", 100);

		public final String name;
		public final int id;
		public final double debugAmountRMB;
		public final double debugAmountVirtualCurrency;

		/**
		 * The RMB amount comes first and the virtual currency amount second. For example, the
		 * channel with id 4 uses 0.01 RMB and 1 unit of virtual currency.
		 */
		private PayChannel(String name, int id,
				double debugAmountRMB, double debugAmountVirtualCurrency) {
			this.name = name;
			this.id = id;
			this.debugAmountVirtualCurrency = debugAmountVirtualCurrency;
			this.debugAmountRMB = debugAmountRMB;
		}
		
		/**
		 * Channels that give no debug amounts, such as OTHER, default both amounts to 0.01.
		 */
		private PayChannel(String name, int id) {
			this.name = name;
			this.id = id;
			this.debugAmountVirtualCurrency = 0.01;
			this.debugAmountRMB = 0.01;
		}
	}

	/**
	 * These codes are passed to LoginListener.onLoginFailed.
	 */
	public enum LoginStatusCode {
		LOGIN_SUCCESS, LOGIN_FAIL, LOGIN_CANCEL, LOGIN_EXECUTED
	};

	/**
	 * Manifest meta-data keys, grouped by channel. The key is the string value, which for some
	 * constants differs from the constant's name.
	 */
	public static final String META_NAME_XIAOMI_APP_ID = "META_NAME_XIAOMI_APP_ID";
	public static final String META_NAME_XIAOMI_APP_KEY = "META_NAME_XIAOMI_APP_KEY";

	public static final String META_NAME_LETV_SDK_APPKEY = "LetvSDKAppKey";

	public static final String META_NAME_AIYOUXI_APP_ID = "META_NAME_AIYOUXI_APP_ID";

	public static final String META_NAME_SAFA_APP_SECTET = "pay.shafa.secret";
	public static final String META_NAME_SAFA_APP_KEY = "pay.shafa.key";

	public static final String META_NAME_KUKAI_APP_ID = "META_NAME_KUKAI_APP_ID";

	/**
	 * Pay point keys, one for each ProductItem price tier from 10 to 1000.
	 */
	public static final String META_NAME_LESHENG_PAYPOINT_10 = "META_NAME_LESHENG_PAYPOINT_10";
	public static final String META_NAME_LESHENG_PAYPOINT_30 = "META_NAME_LESHENG_PAYPOINT_30";
	public static final String META_NAME_LESHENG_PAYPOINT_50 = "META_NAME_LESHENG_PAYPOINT_50";
	public static final String META_NAME_LESHENG_PAYPOINT_100 = "META_NAME_LESHENG_PAYPOINT_100";
	public static final String META_NAME_LESHENG_PAYPOINT_500 = "META_NAME_LESHENG_PAYPOINT_500";
	public static final String META_NAME_LESHENG_PAYPOINT_1000 = "META_NAME_LESHENG_PAYPOINT_1000";
	public static final String META_NAME_LESHENG_APP_ID = "META_NAME_LESHENG_APP_ID";
	public static final String META_NAME_LESHENG_APP_KEY = "META_NAME_LESHENG_APP_KEY";

	public static final String META_NAME_UNICOM_PAYPOINT_10 = "META_NAME_UNICOM_PAYPOINT_10";
	public static final String META_NAME_UNICOM_PAYPOINT_30 = "META_UNICOM_ATET_PAYPOINT_30";
	public static final String META_NAME_UNICOM_PAYPOINT_50 = "META_UNICOM_ATET_PAYPOINT_50";
	public static final String META_NAME_UNICOM_PAYPOINT_100 = "META_NAME_UNICOM_PAYPOINT_100";
	public static final String META_NAME_UNICOM_PAYPOINT_500 = "META_NAME_UNICOM_PAYPOINT_500";
	public static final String META_NAME_UNICOM_PAYPOINT_1000 = "META_UNICOM_ATET_PAYPOINT_1000";
	public static final String META_NAME_UNICOM_APP_ID = "META_NAME_UNICOM_APP_ID";
	public static final String META_NAME_UNICOM_CHANNEL_ID = "META_NAME_UNICOM_CHANNEL_ID";

	public static final String META_NAME_ATET_PAYPOINT_10 = "META_NAME_ATET_PAYPOINT_10";
	public static final String META_NAME_ATET_PAYPOINT_30 = "META_NAME_ATET_PAYPOINT_30";
	public static final String META_NAME_ATET_PAYPOINT_50 = "META_NAME_ATET_PAYPOINT_50";
	public static final String META_NAME_ATET_PAYPOINT_100 = "META_NAME_ATET_PAYPOINT_100";
	public static final String META_NAME_ATET_PAYPOINT_500 = "META_NAME_ATET_PAYPOINT_500";
	public static final String META_NAME_ATET_PAYPOINT_1000 = "META_NAME_ATET_PAYPOINT_1000";
	public static final String META_NAME_ATET_APP_KEY = "META_NAME_ATET_APP_KEY";
	public static final String META_NAME_ATET_APP_ID = "META_NAME_ATET_APP_ID";
	
	public static final String META_NAME_ATET_TEST_PAYPOINT = "META_NAME_ATET_TEST_PAYPOINT";
	public static final String META_NAME_ATET_TEST_AMOUNT = "META_NAME_ATET_TEST_AMOUNT";

	/**
	 * Endpoint addresses used for session checks, order queries, order creation and reports.
	 */
	public static class Url {
		public static final String XIAOMI_VERIFY_SESSION = "http://mis.migc.xiaomi.com/api/biz/service/verifySession.do";
		public static final String XIAOMI_QUERY_ORDER = "http://mis.migc.xiaomi.com/api/biz/service/queryOrder.do";

		public static final String CREATE_ORDER = "http://pay.vendor.example/index.php?a=index&a=sdk_order";
		
		public static final String LESHENG_REPORT = "http://pay.vendor.example/static/new_sdk/lesheng.php";
		public static final String UNICOM_REPORT = "http://pay.vendor.example/static/new_sdk/liantong.php";
	}

	/**
	 * The meta-data key whose value ConfigHelper.parseChannel matches against the PayChannel
	 * names.
	 */
	public static final String KEY_PAY_CHANNEL = "PayChannel";

}
