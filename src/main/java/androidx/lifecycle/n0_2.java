/*
 * Attaches a model to a saved-state registry and lifecycle once.
 */
package androidx.lifecycle;

public final class n0_2 {
    private n0_2() {
    }

    public static void a(u0 model, Object registry, Object lifecycle) {
        if (model.registry == null) {
            model.registry = registry;
            model.lifecycle = lifecycle;
        }
    }
}
