package app.messages;

import com.tencent.rdelivery.reshub.api.IRes;
import com.tencent.rdelivery.reshub.api.IResCallback;
import com.tencent.rdelivery.reshub.api.IResLoadError;

/** Load callback that answers the pending GaldeRel call (PendingEvent) with the outcome. */
public final class EventCallback implements IResCallback {
    private final PendingEvent pending;

    public EventCallback(PendingEvent pending) {
        this.pending = pending;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(boolean success, IRes res, IResLoadError error) {
        GalderelHostApiImpl.replyLoaded(pending.params, pending.reply, success, res, error);
    }

    @Override
    public void onProgress(float progress) {
    }
}
