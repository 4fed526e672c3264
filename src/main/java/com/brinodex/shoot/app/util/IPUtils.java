package com.brinodex.shoot.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * IP address utilities
 */
@SuppressWarnings("deprecation")
public final class IPUtils {

	private static final String TAG = IPUtils.class.getSimpleName();

	private IPUtils() {
		// Util class
	}

	/**
	 * Sentinel int meaning no Wi-Fi address; getFormattedWifiIpAddress turns it into the dotted
	 * fallback below.
	 */
	private static final int DEFAULT_ADDRESS_OFFLINE = -1;
	private static final String DEFAULT_FORMATTED_ADDRESS_OFFLINE = "0.0.0.0";

	/**
	 * Looks up all IP addresses of a host.
	 * 
	 * @param host
	 *            : Hostname to look up.
	 * @return Array of ip addresses, or empty array if something went wrong
	 */
	public static String[] forwardMultipleLookup(String host) {
		InetAddress[] addr;
		try {
			// getAllByName can block on a DNS query; any failure, including an unknown host,
			// yields an empty array rather than null.
			addr = InetAddress.getAllByName(host);
		} catch (Exception e) {
			return new String[0];
		}
		// One textual address per resolved entry, kept in the resolver's order.
		String[] ipAddr = new String[addr.length];
		for (int i = 0; i < addr.length; i++)
			ipAddr[i] = addr[i].getHostAddress();
		return ipAddr;
	}

	/**
	 * Checks whether wifi network is connected or not
	 *
	 * @param context
	 */
	public static boolean wifiIsConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Checks whether mobile network is connected or not
	 *
	 * @param context
	 */
	public static boolean mobileIsConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int networkType) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo;
		try {
			// Without the network-state permission this throws, and the type is then reported as
			// not connected.
			netInfo = connectivityManager.getNetworkInfo(networkType);
		} catch (SecurityException e) {
			return false;
		}

		// A null NetworkInfo means the device has no network of this type; the network must be
		// both available and connected.
		return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
	}
	
	/**
     * Returns the current network connection type (WiFi, Mobile or no connection)
     *
     * @param context
     * @return {@link NetworkConnection}
     */
    public static NetworkConnection getNetworkConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo;
        try {
            netInfo = connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NetworkConnection.NO_NETWORK;
        }

        NetworkConnection networkConnection;
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkConnection = NetworkConnection.WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile counts as usable only when the preference allows it, which it does by
                    // default; otherwise the caller gets MOBILE_RESTRICTED, whose message id
                    // explains the restriction.
                    boolean mobileDataAllowed = PreferencesManager.getUseCellularData();
                    networkConnection = mobileDataAllowed ? NetworkConnection.MOBILE : NetworkConnection.MOBILE_RESTRICTED;
                    break;
                default:
                    // Any other active type, not just a missing one, is reported as NO_NETWORK.
                    networkConnection = NetworkConnection.NO_NETWORK;
                    break;
            }
        } else {
            networkConnection = NetworkConnection.NO_NETWORK;
        }

        return networkConnection;
    }

	/**
	 * @param context
	 * @return Formatted local IP
	 */
	public static String getFormattedLocalIpAddress(Context context) {
		boolean useMobile = PreferencesManager.getUseCellularData() && !wifiIsConnected(context);
		return useMobile ? getIP() : getFormattedWifiIpAddress(context);
	}

	/**
	 * Get IP address
	 * @return String
	 */
	private static String getIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				// The first non-loopback IPv4 address in enumeration order wins, so with several
				// active interfaces the choice follows that order; IPv6 addresses are skipped.
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String hostAddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(hostAddress)) {
							return hostAddress;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, not only a SocketException, is logged here and leads to the fallback
			// address.
			Log.e(TAG, "getIP SocketException", ex);
		}
		return DEFAULT_FORMATTED_ADDRESS_OFFLINE;
	}

	/**
	 * @param context
	 * @return Formatted Wi-Fi IP
	 */
	private static String getFormattedWifiIpAddress(Context context) {
		int wifiIpAddress;
		// Formatter.formatIpAddress turns the packed int from WifiInfo into dotted form; the
		// sentinel skips formatting.
		return (wifiIpAddress = getWifiIpAddress(context)) != DEFAULT_ADDRESS_OFFLINE ? Formatter.formatIpAddress(wifiIpAddress) : DEFAULT_FORMATTED_ADDRESS_OFFLINE;
	}

	/**
	 * @param context
	 * @return Wi-Fi IP
	 */
	private static int getWifiIpAddress(Context context) {
		int wifiIpAddress = DEFAULT_ADDRESS_OFFLINE;

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo;
		try {
			wifiInfo = wifiMgr.getConnectionInfo();
		} catch (SecurityException e) {
			// Without the Wi-Fi state permission the sentinel is returned.
			return wifiIpAddress;
		}

		// WifiInfo can be non-null while disconnected, so the connectivity check decides whether
		// its address is used.
		if (wifiInfo != null && wifiIsConnected(context)) {
			wifiIpAddress = wifiInfo.getIpAddress();
		}

		return wifiIpAddress;
	}

}
