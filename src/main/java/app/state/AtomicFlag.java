/*
 * Wraps one AtomicBoolean so threads can share a boolean value; callers read and update it through
 * the public flag field.
 */
package app.state;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Boolean flag backed by an {@link AtomicBoolean}.
 */
public final class AtomicFlag {

    public final AtomicBoolean flag;

    /** Creates a flag with the given initial value. */
    public AtomicFlag(boolean value) {
        this.flag = new AtomicBoolean(value);
    }

    /** Creates a flag initialised to {@code false}. */
    public AtomicFlag() {
        this.flag = new AtomicBoolean(false);
    }
}
