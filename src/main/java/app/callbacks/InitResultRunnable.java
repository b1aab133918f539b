/*
 * Answers a pending init call with the SDK's init result: code 0 is a success map, any other code
 * an INIT_FAILED error carrying the code and package name.
 */
package app.callbacks;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public final class InitResultRunnable implements Runnable {
    private final MethodChannel.Result result;
    private final int code;
    private final String msg;
    private final String packageName;

    public InitResultRunnable(MethodChannel.Result result, int code, String msg, String packageName) {
        this.result = result;
        this.code = code;
        this.msg = msg;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        Map<String, Object> map = new HashMap<>();
        map.put("ret", code);
        if (code == 0) {
            map.put("msg", msg);
            result.success(map);
        } else {
            map.put("packageName", packageName);
            result.error("INIT_FAILED", msg != null ? msg : "init failed", map);
        }
    }
}
