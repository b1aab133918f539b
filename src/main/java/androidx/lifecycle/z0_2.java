/*
 * The project's renamed ViewModelStore: models by key in a.
 */
package androidx.lifecycle;

import java.util.LinkedHashMap;

public class z0_2 {
    public final LinkedHashMap<String, Object> a = new LinkedHashMap<>();
}
