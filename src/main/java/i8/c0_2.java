/*
 * Growable collection of one key's values, added with a().
 */
package i8;

import java.util.ArrayList;

public abstract class c0_2 extends ArrayList<Object> {
    protected c0_2(int initialCapacity) {
        super(initialCapacity);
    }

    public c0_2 a(Object value) {
        add(value);
        return this;
    }
}
