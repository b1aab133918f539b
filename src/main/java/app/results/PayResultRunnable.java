/*
 * Answers a pending pay call with the SDK's pay result, on the handler that runs it.
 */
package app.results;

import com.centauri.oversea.business.pay.CTIResponse;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public final class PayResultRunnable implements Runnable {
    private final MethodChannel.Result result;
    private final int code;
    private final String msg;
    private final String extra;

    public PayResultRunnable(MethodChannel.Result result, int code, String msg, String extra, CTIResponse response) {
        this.result = result;
        this.code = code;
        this.msg = msg;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Every code is a success reply; Dart tells paid, pending and cancelled apart by ret.
        Map<String, Object> map = new HashMap<>();
        map.put("ret", code);
        map.put("msg", msg);
        map.put("extra", extra);
        result.success(map);
    }
}
