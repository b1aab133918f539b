/* Per-view tag of the unhandled-key lookup: last event seen and the view recorded per key code. */
package viewcompat;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class UnhandledKeyTag {
    public static final ArrayList<WeakReference<View>> sharedList = new ArrayList<>();

    public ArrayList<Object> listeners;
    public SparseArray<WeakReference<View>> viewByKeyCode;
    public WeakReference<KeyEvent> lastEvent;
}
