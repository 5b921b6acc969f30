/* Stand-in for the HiveView device-info SDK (not the vendor's code). */
package com.hiveview.devicesinfo.devices;

public class DeviceFactory {
	private static final DeviceFactory sInstance = new DeviceFactory();

	public static DeviceFactory getInstance() {
		return sInstance;
	}

	public Device getDevice() {
		return new Device();
	}
}
