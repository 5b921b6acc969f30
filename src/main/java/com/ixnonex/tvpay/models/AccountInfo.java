package com.ixnonex.tvpay.models;

import java.math.BigDecimal;

/**
 * 支付用户信息：余额和是否游客
 */
public class AccountInfo {
	private BigDecimal balance;
	/**
	 * Boxed, so it can be null; unboxing a null isGuest throws.
	 */
	private Boolean isGuest;

	public AccountInfo(BigDecimal balance, Boolean isGuest) {
		this.balance = balance;
		this.isGuest = isGuest;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public Boolean getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(Boolean isGuest) {
		this.isGuest = isGuest;
	}
}
