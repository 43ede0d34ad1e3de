/*
 * Finds the device's local IPv4 address as text by scanning each network interface and its
 * addresses.
 */
package com.baidu.commonlib.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 获取手机IP
 */
public class IpUtils {

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if
     * there is none or an error occurs.
     */
    public String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses are skipped, so a device whose only non-loopback addresses
                    // are IPv6 gets null.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a SocketException while listing interfaces, is logged through
            // Logger and ends the scan with null.
            Logger.error("IpUtils", ex.toString());
        }
        return null;
    }
}
