/* Message builder: b is the message being built; d() copies it before a write once a() has handed it out. */
package com.google.crypto.tink.shaded.protobuf;

import java.util.function.UnaryOperator;

public class t {
    public Object b;
    private final UnaryOperator<Object> copier;
    private boolean built;

    public t(Object message, UnaryOperator<Object> copier) {
        this.b = message;
        this.copier = copier;
    }

    public final void d() {
        if (built) {
            b = copier.apply(b);
            built = false;
        }
    }

    public final Object a() {
        built = true;
        return b;
    }
}
