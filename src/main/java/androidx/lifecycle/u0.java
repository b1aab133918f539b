/*
 * The project's renamed ViewModel: b() clears it, running onCleared.
 */
package androidx.lifecycle;

public abstract class u0 {
    public Object registry;
    public Object lifecycle;

    protected void onCleared() {
    }

    public final void b() {
        onCleared();
    }
}
