package com.ixnonex.tvpay;

import com.ixnonex.tvpay.models.LoginAccount;

/**
 * Logout callback: success passes the account, and failure carries no reason.
 */
public interface LogoutListener {
    void onLogoutSuccess(LoginAccount loginAccount);
    void onLogoutFailed();
}
