/*
 * Factory that creates models by their no-argument constructor and keeps the lifecycle (d) and the
 * saved-state registry (e) that cached models are re-attached to.
 */
package androidx.lifecycle;

public class r0 implements x0_2 {
    public Object d;
    public Object e;

    public r0(Object lifecycle, Object registry) {
        d = lifecycle;
        e = registry;
    }

    @Override
    public u0 a(Class<?> modelClass) {
        try {
            return (u0) modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, ex);
        }
    }
}
