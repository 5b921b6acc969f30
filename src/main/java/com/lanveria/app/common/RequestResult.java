package com.lanveria.app.common;

/**
 * 请求结果：code 为 HTTP 状态码，-1 表示请求没有完成
 */
public class RequestResult {
	/**
	 * Stays -1 when an exception occurs before the response code is read.
	 */
	public int code = -1;
	public String body;
}
