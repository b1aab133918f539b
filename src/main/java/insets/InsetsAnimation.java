package insets;

/** A running window-insets animation. */
public final class InsetsAnimation {
    public final Impl impl;

    public InsetsAnimation(Impl impl) {
        this.impl = impl;
    }

    public interface Impl {
        int getTypeMask();

        float getInterpolatedFraction();
    }
}
