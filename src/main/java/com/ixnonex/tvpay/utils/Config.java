package com.ixnonex.tvpay.utils;

/**
 * 支付服务器接口地址
 */
public class Config {
	/**
	 * Each endpoint is this base plus an action name, e.g. "...index.php?a=sdk_balance".
	 */
	private static final String HOST = "http://pay.vendor.example/index.php?a=";

	public static String getDeviceReportUrl() {
		return HOST + "sdk_report";
	}

	public static String getPullBalanceUrl() {
		return HOST + "sdk_balance";
	}

	public static String getConsumeBalanceUrl() {
		return HOST + "sdk_consume";
	}

	public static String getSubmitCardUrl() {
		return HOST + "sdk_card_submit";
	}

	public static String getQueryCardDepositUrl() {
		return HOST + "sdk_card_query";
	}

	/** 后面由调用者接上 ?did=..，所以不带参数 */
	public static String getAlipayRequestUrl() {
		return "http://pay.vendor.example/alipay.php";
	}
}
