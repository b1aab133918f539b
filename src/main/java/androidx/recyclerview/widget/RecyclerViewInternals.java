/*
 * The project's RecyclerView entry points (renamed E, a, b, v(), l) over the served RecyclerView,
 * reached from this package because they are package-private there.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerViewInternals extends RecyclerView {
    public RecyclerViewInternals(Context context) {
        super(context);
    }

    /** The adapter. */
    public Adapter getL() {
        return mAdapter;
    }

    public String v() {
        return exceptionLabel();
    }

    public static Holder E(View child) {
        ViewHolder vh = getChildViewHolderInt(child);
        return vh == null ? null : new Holder(vh);
    }

    /** Attaches child at index through the RecyclerView's own child callback. */
    public static void a(RecyclerView rv, View child, int index, ViewGroup.LayoutParams params) {
        rv.mChildHelper.mCallback.attachViewToParent(child, index, params);
    }

    public static void b(RecyclerView rv, int index) {
        rv.mChildHelper.mCallback.detachViewFromParent(index);
    }

    /** A child's view holder with its bookkeeping flags. */
    public static final class Holder {
        public final ViewHolder holder;

        Holder(ViewHolder holder) {
            this.holder = holder;
        }

        public boolean isTmpDetached() {
            return holder.isTmpDetached();
        }

        public boolean shouldIgnore() {
            return holder.shouldIgnore();
        }

        public void addFlags(int flags) {
            holder.addFlags(flags);
        }

        public void clearTmpDetachFlag() {
            holder.clearTmpDetachFlag();
        }

        public void onEnteredHiddenState(RecyclerView rv) {
            holder.onEnteredHiddenState(rv);
        }

        public void onLeftHiddenState(RecyclerView rv) {
            holder.onLeftHiddenState(rv);
        }

        @Override
        public String toString() {
            return holder.toString();
        }
    }
}
