/*
 * The app's own renamed orientation helper: b() a child's decorated end, e() its decorated start,
 * j() the start after padding, k() the total space, along the layout direction.
 */
package androidx.recyclerview.widget;

import android.view.View;

public abstract class a0_2 {
    public abstract int b(View view);

    public abstract int e(View view);

    public abstract int j();

    public abstract int k();
}
