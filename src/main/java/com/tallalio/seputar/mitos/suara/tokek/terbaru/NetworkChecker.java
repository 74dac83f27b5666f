package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Asks the network interfaces of the device, as no Context is at hand.
 */
public class NetworkChecker {
	/**
	 * True when a network interface other than loopback is up.
	 */
	public static boolean isAvailable() {
		return check(false);
	}

	/**
	 * True when such an interface also holds an address that reaches beyond its link.
	 */
	public static boolean isConnected() {
		return check(true);
	}

	private static boolean check(final boolean needAddress) {
		try {
			// Null when the device has no interface at all.
			final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (null != interfaces && interfaces.hasMoreElements()) {
				final NetworkInterface face = interfaces.nextElement();
				if (face.isUp() && !face.isLoopback()) {
					if (!needAddress) {
						return true;
					}
					for (InetAddress address : Collections.list(face.getInetAddresses())) {
						if (!address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
							return true;
						}
					}
				}
			}
		}
		catch (SocketException e) {
			e.printStackTrace();
		}
		return false;
	}
}
