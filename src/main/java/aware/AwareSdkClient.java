/*
 * Checks fast-switch requests before they are sent: a known action, a network type, and the
 * caller identity the SDK stamps into the extras.
 */
package aware;

import android.os.Bundle;
import android.text.TextUtils;

import model.FastSwitchInfo;

public final class AwareSdkClient {
    public static volatile AwareSdkClient instance;
    public static final Object lock = new Object();
    /** Highest action number the service knows. */
    public final int maxAction;

    public AwareSdkClient(int maxAction) {
        this.maxAction = maxAction;
    }

    public static boolean isValidInfo(FastSwitchInfo info) {
        if (info == null || info.net <= 0 || info.action <= 0) {
            return false;
        }
        if (info.action > instance.maxAction && (info.action < 101 || info.action > 104)) {
            return false;
        }
        Bundle b = info.extras;
        return b != null && !TextUtils.isEmpty(b.getString("apkpid")) && !TextUtils.isEmpty(b.getString("requestsource"));
    }
}
