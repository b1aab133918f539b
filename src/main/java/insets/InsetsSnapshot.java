package insets;

import geometry.InsetValues;

/** Window insets at one moment. */
public final class InsetsSnapshot {
    public final Impl impl;

    public InsetsSnapshot(Impl impl) {
        this.impl = impl;
    }

    public interface Impl {
        InsetValues getInsets(int typeMask);
    }
}
