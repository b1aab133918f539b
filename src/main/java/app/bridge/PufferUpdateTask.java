/*
 * Drives a repeating update loop on the owner's main handler. Each run calls the native update for
 * the current session handle and then reposts itself while the owner remains initialized.
 */
package app.bridge;

import android.util.Log;

import com.valranex.modi.GCloudPufferBridge;
import com.valranex.modi.PufferNative;

public final class PufferUpdateTask implements Runnable {

    public final GCloudPufferBridge owner;

    public PufferUpdateTask(GCloudPufferBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.initialized) {
            long handle = owner.sessionHandle;
            // A zero handle skips the native call but keeps the loop running.
            if (handle != 0L) {
                try {
                    PufferNative.INSTANCE.nativeUpdate(handle);
                } catch (Throwable e) {
                    Log.e("GCloudPufferBridge", "Puffer update failed.", e);
                }
            }
            // Initialization is checked again after the native call, so a loop stopped in the
            // meantime is not reposted. With no active tasks and no pending init result the
            // interval is 250 ms; otherwise it is 16 ms.
            if (owner.initialized) {
                boolean idle = owner.activeTaskCount.get() <= 0
                        && owner.pendingInitResult == null;
                long delay = idle ? 250L : 16L;
                owner.mainHandler.postDelayed(this, delay);
            }
        }
    }
}
