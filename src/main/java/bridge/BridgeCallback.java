/*
 * Predicate for CentauriHelper.findViewRecursive.
 */
package bridge;

import android.view.View;

public interface BridgeCallback {
    boolean matches(View view);
}
