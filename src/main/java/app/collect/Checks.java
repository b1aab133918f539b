/*
 * Entry checks and value picking of the immutable collections.
 */
package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Checks {
    private Checks() {
    }

    public static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }

    /** The last element. */
    public static Object pickValue(Iterable<?> values) {
        Iterator<?> it = values.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        Object last = it.next();
        while (it.hasNext()) {
            last = it.next();
        }
        return last;
    }
}
