/* Replies to a Flutter method call on the main thread. */
package app.handler;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public final class ResultHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private final MethodChannel.Result result;

    public ResultHandler(MethodChannel.Result result) {
        this.result = result;
    }

    public void reply(Object value) {
        handler.post(() -> result.success(value));
    }

    public void replyError(String code, String message, Object details) {
        handler.post(() -> result.error(code, message, details));
    }
}
