/*
 * Creation-extras key under which the model's key is passed to the factory.
 */
package androidx.lifecycle;

public final class v0_2 {
    public static final Object b = new Object() {
        @Override
        public String toString() {
            return "ViewModelKey";
        }
    };

    private v0_2() {
    }
}
