/*
 * Stand-in for the Centauri SDK's IP list (filled from its server configuration; empty here).
 */
package keyset;

import java.util.ArrayList;

public final class IpManager {
    public final ArrayList<String> ipList = new ArrayList<>();
}
