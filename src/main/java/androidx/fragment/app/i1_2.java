/*
 * A fragment part paired with a host binding.
 */
package androidx.fragment.app;

public interface i1_2 {
}
