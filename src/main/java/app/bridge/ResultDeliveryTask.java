/*
 * When run, passes a prepared map to a Flutter result as its success value. The type field selects
 * one of two branches, and both end by calling result.success with the payload.
 */
package app.bridge;

import com.valranex.modi.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.Set;

import app.msdk.MsdkLoginPlugin;

public final class ResultDeliveryTask implements Runnable {

    public final int type;
    public final MethodChannel.Result result;
    public final Map payload;

    public ResultDeliveryTask(MethodChannel.Result result, Map payload, int type) {
        this.type = type;
        this.result = result;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Type 0 takes the first branch, and every other value, including negative ones, takes the
        // default.
        switch (this.type) {
            case 0:
                MethodChannel.Result result = this.result;
                Map payload = this.payload;
                Set set = MainActivity.DISABLED_PRODUCTS;
                result.success(payload);
                return;
            default:
                MethodChannel.Result result2 = this.result;
                Map payload2 = this.payload;
                String str = MsdkLoginPlugin.wechatLaunchExtInfo;
                result2.success(payload2);
        }
    }
}
