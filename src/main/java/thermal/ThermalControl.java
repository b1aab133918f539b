/*
 * Xiaomi Joyose game-booster broadcasts: the thermal-level receiver and the system-callback
 * receiver, each registered once, and the callbacks they forward to.
 */
package thermal;

import com.belmeno.mgpa.vendor.utils.SystemCallbackHandler;
import com.belmeno.mgpa.vendor.utils.ThermalControlCallback;

import net.zalrorix.NetworkEventReceiver;

public final class ThermalControl {
    public static final NetworkEventReceiver receiver = new NetworkEventReceiver(1);
    public static final NetworkEventReceiver systemReceiver = new NetworkEventReceiver(2);
    public static boolean registered;
    public static boolean systemRegistered;
    public static ThermalControlCallback thermalCallback;
    public static SystemCallbackHandler callback;

    /** The game booster exists only where the Joyose system library is present. */
    public static boolean isSupported() {
        try {
            Class.forName("com.xiaomi.joyose.JoyoseManager");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
