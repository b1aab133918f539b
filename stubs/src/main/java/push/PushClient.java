// Stand-in for the OEM push SDK client: its context and the push service package installed on the device.
package push;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PushClient {
    private static final String[] PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    public Context context;

    /** The first known push service package that is installed, else the first name. */
    public static String getPushPackage(Context context) {
        for (String pkg : PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return PACKAGES[0];
    }
}
