/* Stand-in for the Xiaomi game-centre SDK (not the vendor's code). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
