/* registerReceiver by SDK level: 33+ and 26+ entries (not exported, as the compat helper did). */
package corecontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    public static Intent registerApi33(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission) {
        return context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED);
    }

    public static Intent registerApi26(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission) {
        return context.registerReceiver(receiver, filter, permission, null, 0);
    }
}
