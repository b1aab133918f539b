package layout;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import windowlayout.LayoutState;

/** Layout listeners, each for one activity, with the last layout it was given. */
public final class LayoutListeners {
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static final class Listener {
        public final Activity activity;
        public final Consumer<LayoutState> consumer;
        public LayoutState lastInfo;

        public Listener(Activity activity, Consumer<LayoutState> consumer) {
            this.activity = activity;
            this.consumer = consumer;
        }
    }
}
