/* Posted reply to a Flutter call with a boolean answer. */
package app.rtsp.dispatch;

import io.flutter.plugin.common.MethodChannel;

public final class BooleanResultTask implements Runnable {
    private final MethodChannel.Result result;
    private final boolean value;

    public BooleanResultTask(MethodChannel.Result result, int kind, boolean value) {
        this.result = result;
        this.value = value;
    }

    @Override
    public void run() {
        result.success(value);
    }
}
