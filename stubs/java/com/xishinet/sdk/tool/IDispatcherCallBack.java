/*
 * Stand-in for the xishinet (Lesheng) SDK's callback class (not the vendor's code).
 * Tags: 0 init, 1 switch account, 2 exit, 3 pay, 4 user centre closed.
 */
package com.xishinet.sdk.tool;

public class IDispatcherCallBack {
	public void onFinished(int tag, String body) {
	}
}
