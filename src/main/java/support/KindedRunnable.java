package support;

import app.keyset.KeysetWrapper;
import media.PlaybackEvent;
import playback.EventListener;

/** Kind 15: hands a playback event to the wrapper's listener (its extra). */
public final class KindedRunnable implements Runnable {
    public final int kind;
    private final Object target;
    private final Object argument;

    public KindedRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 15) ((EventListener) ((KeysetWrapper) target).extra).onEvent((PlaybackEvent) argument);
    }
}
