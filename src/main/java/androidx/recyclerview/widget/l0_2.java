/*
 * View-bounds callback for one orientation (a: 0 horizontal, 1 vertical) of the children host b:
 * d()/c() give the parent's start and end inside its padding, b(view)/a(view) the child's start and
 * end.
 */
package androidx.recyclerview.widget;

import android.view.View;

public final class l0_2 {
    public final int a;
    public final Host b;

    public l0_2(int orientation, Host host) {
        a = orientation;
        b = host;
    }

    public int d() {
        return a == 0 ? b.getPaddingLeft() : b.getPaddingTop();
    }

    public int c() {
        return a == 0 ? b.getWidth() - b.getPaddingRight() : b.getHeight() - b.getPaddingBottom();
    }

    public int b(View child) {
        return a == 0 ? child.getLeft() : child.getTop();
    }

    public int a(View child) {
        return a == 0 ? child.getRight() : child.getBottom();
    }

    /** The laid-out children and the host's size and padding. */
    public interface Host {
        View t(int index);

        int getWidth();

        int getHeight();

        int getPaddingLeft();

        int getPaddingTop();

        int getPaddingRight();

        int getPaddingBottom();
    }
}
