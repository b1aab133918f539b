/*
 * The project's renamed ViewModel: b() clears it once, running onCleared.
 */
package androidx.lifecycle;

public abstract class u0 {
    public boolean cleared;
    public Object registry;
    public Object lifecycle;

    protected void onCleared() {
    }

    public final void b() {
        cleared = true;
        onCleared();
    }
}
