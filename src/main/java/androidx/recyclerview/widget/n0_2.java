/* The app's own renamed layout manager base: u() is its child count, C(view) a child's adapter position. */
package androidx.recyclerview.widget;

import android.view.View;

public abstract class n0_2 {
    public abstract int u();

    public static int C(View view) {
        return ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
    }
}
