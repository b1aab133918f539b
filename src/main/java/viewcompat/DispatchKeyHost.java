/* A host that can pass a key event on to its default dispatch (CommonUtils2.dispatchKeyEventCompat). */
package viewcompat;

import android.view.KeyEvent;

public interface DispatchKeyHost {
    boolean superDispatchKeyEvent(KeyEvent event);
}
