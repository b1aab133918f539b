/*
 * Stand-in for the Centauri SDK's per-IP measurements: packet loss percent and average round trip
 * in ms.
 */
package keyset;

import java.util.HashMap;

public final class NetTimeout {
    public final HashMap<String, Integer> lossRateMap = new HashMap<>();
    public final HashMap<String, Integer> rttMap = new HashMap<>();
}
