/*
 * Child-helper callback: the RecyclerView whose children are managed.
 */
package androidx.recyclerview.widget;

public class d0_2 {
    public RecyclerViewInternals a;

    public d0_2(RecyclerViewInternals recyclerView) {
        a = recyclerView;
    }
}
