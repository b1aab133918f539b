/*
 * Reads the IME insets on each insets dispatch and forwards only their bottom edge to
 * MainActivity. The insets are returned unconsumed, so child views still receive them.
 */
package app.bridge

import android.view.View
import android.view.WindowInsets
import com.valranex.modi.MainActivity

/** Passes the IME's bottom inset to the activity and leaves the insets unchanged. */
class ImeInsetsListener(
    private val activity: MainActivity,
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val ime = insets.getInsets(WindowInsets.Type.ime())
        activity.setImeHeight(ime.bottom)
        return insets
    }
}
