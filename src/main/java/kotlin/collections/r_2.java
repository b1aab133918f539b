/*
 * One-element read-only list.
 */
package kotlin.collections;

import java.util.Collections;
import java.util.List;

public final class r_2 {
    private r_2() {
    }

    public static <T> List<T> a(T element) {
        return Collections.singletonList(element);
    }
}
