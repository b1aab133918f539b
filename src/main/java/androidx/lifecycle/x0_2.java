/*
 * The project's renamed ViewModelProvider.Factory: b() creates with extras and by default falls back
 * to a().
 */
package androidx.lifecycle;

import extras.ExtrasBase;

public interface x0_2 {
    u0 a(Class<?> modelClass);

    default u0 b(Class<?> modelClass, ExtrasBase extras) {
        return a(modelClass);
    }
}
