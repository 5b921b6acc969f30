package com.ixnonex.tvpay;

import java.math.BigDecimal;

/**
 * SDK回调函数， 包括支付结果和一些事件
 *
 */
public interface TvPayListener
{
    /**
     * 支付结果回调
     * @param isSuccess 支付是否成功
     * @param errorCode 错误码
     * @param orderNumber 充值订单Id
     * @param transactionId 交易流水号
     * @param msg 错误消息
     */
    public void onPayResult(Boolean isSuccess, int errorCode, String orderNumber,
            String transactionId, String msg);

    /**
     * SDK初始化成功回调
     */
    public void onSDKInitSuccess();

    /**
     * SDK初始化失败回调
     */
    public void onSDKInitFailed();

    /**
     * 游戏中退出SDK回调
     */
    public void onExitPay();
    
    /**
     * 当账户积点SDK中余额发生更新时回调此函数
     * @param balance 当前账户余额
     */
    public void onBalanceUpdated(BigDecimal balance);
}
