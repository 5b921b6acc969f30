package com.ixnonex.tvpay.models;

import com.ixnonex.tvpay.Constants;

/**
 * 开发商订单：服务器生成的订单号、金额、状态，以及所购买的支付项和数量
 */
public class Order {
	public String orderId;
	/**
	 * Kept as the server's string; SdkPayManager passes it unchanged as the price.
	 */
	public String amount;
	public String status;
	public Constants.ProductItem product;
	public int productQuantity;
}
