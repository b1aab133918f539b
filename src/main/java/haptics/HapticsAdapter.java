/*
 * Huawei haptics kit adapter: the app context and package the 4D vibration switch is queried for.
 */
package haptics;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class HapticsAdapter {
    /** Provider answering "getSwitchStatus" (bundle key "status", 2 = open). */
    public static final Uri switchUri = Uri.parse("content://com.huawei.haptics.switchprovider");
    public static final Bundle switchExtras = new Bundle();

    public Context context;
    public Object delegate;
    public String packageName;
    /** The vendor vibrator, when the device has one. */
    public Object hwVibrator;
}
