/* Stand-in for the Xiaomi game-centre SDK (not the vendor's code). */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	online, offline
}
