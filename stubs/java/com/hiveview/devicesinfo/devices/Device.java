/* Stand-in for the HiveView device-info SDK's device (not the vendor's code): reads the system's values. */
package com.hiveview.devicesinfo.devices;

import android.os.Build;

public class Device {
	public String getHardwareVersion() {
		return Build.HARDWARE;
	}

	public String getWlanMac() {
		try {
			return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/sys/class/net/wlan0/address"))).trim();
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
