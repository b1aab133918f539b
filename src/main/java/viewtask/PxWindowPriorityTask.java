/*
 * Delivers a new window z-order (CallJavaViewSetWindowPriority off the main thread) to the view's
 * listener.
 */
package viewtask;

import com.pelronix.embedded.Native.PxViewHolder;
import com.pelronix.embedded.Native.PxViewTask;
import com.pelronix.embedded.PxLog;

public final class PxWindowPriorityTask implements PxViewTask {
    public final int zIndex;
    public final int viewId;
    public final PxViewHolder holder;

    public PxWindowPriorityTask(int zIndex, int viewId, PxViewHolder holder) {
        this.zIndex = zIndex;
        this.viewId = viewId;
        this.holder = holder;
    }

    @Override
    public void execute() {
        if (holder != null) {
            if (holder.listener != null) {
                holder.listener.OnSetWindowPriority(zIndex);
            }
        } else {
            PxLog.Error("CallJavaViewSetWindowPriority ViewId:" + viewId + " not found");
        }
    }
}
