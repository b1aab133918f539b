package dispatch;

import app.core.VariantHolder;
import metadata.MetadataUpdate;

/** Applies a metadata update to the holder on the handler's thread (kind 0). */
public final class UpdateRunnable implements Runnable {
    public final int kind;
    private final VariantHolder holder;
    private final MetadataUpdate update;

    public UpdateRunnable(int kind, VariantHolder holder, MetadataUpdate update) {
        this.kind = kind;
        this.holder = holder;
        this.update = update;
    }

    @Override
    public void run() {
        holder.secondary = update.metadata;
    }
}
