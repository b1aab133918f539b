/*
 * Atomic holder: b() reads, d(expected, next) swaps when the value is still expected. A null is
 * held as hf.i_2.a.
 */
package gf;

import java.util.concurrent.atomic.AtomicReference;

public final class t {
    private final AtomicReference<Object> value;

    public t(Object initial) {
        value = new AtomicReference<>(initial == null ? hf.i_2.a : initial);
    }

    public Object b() {
        Object v = value.get();
        return v == hf.i_2.a ? null : v;
    }

    public boolean d(Object expected, Object next) {
        return value.compareAndSet(expected == null ? hf.i_2.a : expected, next == null ? hf.i_2.a : next);
    }
}
