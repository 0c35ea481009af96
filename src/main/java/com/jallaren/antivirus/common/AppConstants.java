/*
 * Captures device facts from Build, the default time zone, the SDK version and the first
 * non-loopback IPv4 address into constants during class initialization. Later changes to the
 * network or the time zone are not reflected in these values.
 */
package com.jallaren.antivirus.common;

import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * Device and client facts written into server requests. They are read once, when this class is
 * first loaded.
 */
public class AppConstants {

	public static final String MODEL = Build.MODEL;

	public static final String FIRMWARE_VER = Build.VERSION.RELEASE;

	public static final String BUILD_NUMBER = Build.DISPLAY;

	public static final String TIMEZONE = TimeZone.getDefault().getID();

	public static final String PLATFORM_ID = AppHelper.getSdkVersionCode();

	public static final String EDITION_ID = AppInfo.EDITION_ID;

	/** The phone's own IPv4 address, "" when it has none but loopback. */
	public static final String IP = getLocalIpAddress();

	/** GET this followed by the account's e-mail; the reply is "time#count". */
	public static final String CONTACT_ACCOUNT_INFO_URL = AppConfig.CONTACT_SERVER_URL + "/accountinfo?email=";

	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first IPv4
	 * address that is not loopback. IPv6 addresses are skipped, so a phone with only IPv6
	 * addresses yields "".
	 */
	private static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the device has no interfaces; this check
			// sends that case to the "" result.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure while reading the interfaces is only logged and also falls through to "".
			e.printStackTrace();
		}
		return "";
	}
}
