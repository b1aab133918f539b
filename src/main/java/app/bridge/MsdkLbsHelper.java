/*
 * Holds at most one pending Flutter method result in a static atomic slot, together with a
 * main-thread handler and a runnable that deliverResult removes from that handler.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.internal.s;
import com.tencent.smtt.sdk.z0_2;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class MsdkLbsHelper {

    public static boolean pending;

    public static final MsdkLbsHelper instance = new MsdkLbsHelper();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final AtomicReference pendingResult = new AtomicReference(null);

    public static final s timeoutRunnable = new s(2);
    public static final z0_2 webLoader = new z0_2();

    public static void deliverResult(Map map) {
        // getAndSet(null) takes the result and empties the slot in one step. If two deliveries
        // race, only one answers the call, and the other sees null and returns.
        MethodChannel.Result result = (MethodChannel.Result) pendingResult.getAndSet(null);
        if (result == null)
            return;
        // Posted runs of timeoutRunnable are removed once a result has been taken, so they do not
        // fire later for this call.
        mainHandler.removeCallbacks(timeoutRunnable);
        try {
            result.success(map);
        } catch (Throwable th) {
            Log.e("Modi/MsdkLbs", "Failed to deliver MethodChannel result", th);
        }
    }
}
