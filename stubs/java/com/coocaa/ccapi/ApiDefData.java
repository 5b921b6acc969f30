/* Stand-in for the Coocaa (Kukai) SDK's result codes (not the vendor's code). */
package com.coocaa.ccapi;

public class ApiDefData {
	public static int PAYSUCCESS = 0;
	public static int PAYFAILED = 1;
}
