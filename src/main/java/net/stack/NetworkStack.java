/*
 * Which IP families the device's interfaces carry: 1 IPv4 only, 2 IPv6 only, 3 both, 0 none.
 */
package net.stack;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkStack {
    public static int getStackType() {
        int type = 0;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        type |= 1;
                    } else if (a instanceof Inet6Address && !a.isLinkLocalAddress()) {
                        type |= 2;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return type;
    }
}
