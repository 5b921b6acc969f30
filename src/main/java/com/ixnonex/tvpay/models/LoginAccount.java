package com.ixnonex.tvpay.models;

/**
 * 第三方账户登录信息
 */
public class LoginAccount {
	public final long uid;
	public final String session;
	public final boolean isLogin;

	/**
	 * All fields are final and set only here.
	 */
	public LoginAccount(long uid, String session, boolean isLogin) {
		this.uid = uid;
		this.session = session;
		this.isLogin = isLogin;
	}

	@Override
	public String toString() {
		return "LoginAccount [uid=" + uid + ", session=" + session + ", isLogin=" + isLogin + "]";
	}
}
