package com.ixnonex.tvpay;

import com.ixnonex.tvpay.Constants.LoginStatusCode;
import com.ixnonex.tvpay.models.LoginAccount;

/**
 * Login callback: success passes the account, and failure passes a LoginStatusCode.
 */
public interface LoginListener {
    void onLoginSuccess(LoginAccount loginAccount);
    void onLoginFailed(LoginStatusCode code);
}
