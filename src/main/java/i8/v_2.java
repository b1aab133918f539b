/*
 * Insertion-ordered map backing a multimap builder.
 */
package i8;

import java.util.LinkedHashMap;

public final class v_2 extends LinkedHashMap<Object, Object> {
    public static v_2 a() {
        return new v_2();
    }
}
