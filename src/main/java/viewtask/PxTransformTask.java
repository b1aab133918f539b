/*
 * Delivers a transform event (CallJavaViewOnTransFromEvent off the main thread) to the view's
 * listener; type indexes PxTransformType.values().
 */
package viewtask;

import com.pelronix.embedded.Native.PxViewHolder;
import com.pelronix.embedded.Native.PxViewTask;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxTransformType;

public final class PxTransformTask implements PxViewTask {
    public PxViewHolder holder;
    public int type;
    public int x;
    public int y;
    public int viewId;

    @Override
    public void execute() {
        if (holder != null) {
            if (holder.listener != null) {
                holder.listener.OnEventTransform(PxTransformType.values()[type], x, y);
            }
        } else {
            PxLog.Error("CallJavaViewOnTransFromEvent ViewId:" + viewId + " not found");
        }
    }
}
