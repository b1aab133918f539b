package h4;

import android.app.Activity;

import java.util.concurrent.Executor;

import app.window.fold.b_2;

/** Delivers an activity's window layout info to consumers on their executor. */
public final class a_2 {
    private final b_2 source;
    private final java.util.Set<i0.a_2> consumers = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public a_2(b_2 source) {
        this.source = source;
    }

    public void a(Activity activity, Executor executor, i0.a_2 consumer) {
        consumers.add(consumer);
        executor.execute(() -> {
            if (consumers.contains(consumer)) {
                consumer.accept(source.a(activity));
            }
        });
    }

    public void b(i0.a_2 consumer) {
        consumers.remove(consumer);
    }
}
