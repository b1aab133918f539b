/*
 * Holds the shared empty value list.
 */
package i8;

import java.util.Collections;
import java.util.List;

public final class i0_2 {
    public static final List<Object> b = Collections.emptyList();
}
