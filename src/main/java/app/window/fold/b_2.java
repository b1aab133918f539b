package app.window.fold;

import android.app.Activity;

/** Source of an activity's window layout info. */
public interface b_2 {
    k_2 a(Activity activity);
}
