package com.ixnonex.tvpay.thirds;

import android.app.Activity;

import com.ixnonex.tvpay.LoginListener;
import com.ixnonex.tvpay.LogoutListener;
import com.ixnonex.tvpay.PayManager;

import java.util.Collection;

/**
 * 带账户系统的支付渠道
 */
public abstract class AccountPayManager extends PayManager {

	@Override
	public boolean hasAccountSystem() {
		// Every subclass reports an account system; login results go to listeners added through
		// addLoginListener.
		return true;
	}

	public abstract void addLoginListener(LoginListener loginListener);

	public abstract void addLoginListener(Collection<LoginListener> loginListeners);

	public abstract void remmoveLoginListener(LoginListener loginListener);

	public abstract void login(Activity activity);

	public abstract void logout(Activity activity, LogoutListener listener);

	/**
	 * 切换账户：重新登录，由渠道的登录界面选择账户，结果交给已注册的登录监听
	 */
	public void switchAccount(Activity activity) {
		// No logout happens first; the channel's login page does the switch.
		login(activity);
	}
}
