package com.ixvevio.pay;

import org.json.JSONObject;

/**
 * 沙发支付订单：商品信息，以及服务器返回的收银台地址和订单号
 */
public class PayInfo {
	private String name;
	/**
	 * A double, so amounts are binary fractions; 0.1, for example, is not exact.
	 */
	private double price;
	private int quantity;
	private String notifyUrl;
	/**
	 * The getter returns this same object, so changes made through it change this order's data.
	 */
	private JSONObject customData;
	private String callbackURL;
	private String callbackOrderID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public JSONObject getCustomData() {
		return customData;
	}

	public void setCustomData(JSONObject customData) {
		this.customData = customData;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	/** 服务器返回的订单号，与 getCallbackOrderID 是同一个值 */
	public void setCallbackId(String callbackOrderID) {
		this.callbackOrderID = callbackOrderID;
	}

	public String getCallbackOrderID() {
		return callbackOrderID;
	}
}
