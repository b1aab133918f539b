/*
 * Answers a pending reProvide call (kind 4): code 0 is a success map, any other code a
 * REPROVIDE_FAILED error carrying the code.
 */
package app.tasks;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public final class ReProvideRunnable implements Runnable {
    private final int code;
    private final MethodChannel.Result result;
    private final String msg;

    public ReProvideRunnable(int code, int kind, MethodChannel.Result result, String msg) {
        this.code = code;
        this.result = result;
        this.msg = msg;
    }

    @Override
    public void run() {
        Map<String, Object> map = new HashMap<>();
        map.put("ret", code);
        if (code == 0) {
            map.put("msg", msg);
            result.success(map);
        } else {
            result.error("REPROVIDE_FAILED", msg != null ? msg : "reProvide failed", map);
        }
    }
}
