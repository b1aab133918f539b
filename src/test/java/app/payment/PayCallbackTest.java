package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.centauri.oversea.business.pay.CTIResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** The SDK's older callback family, as the payment SDK calls it, answering through the plugin's handler. */
@RunWith(RobolectricTestRunner.class)
public class PayCallbackTest {
    final List<Object> replies = new ArrayList<>();
    final MethodChannel.Result result = new MethodChannel.Result() {
        @Override public void success(Object o) { replies.add(o); }
        @Override public void error(String c, String m, Object d) { replies.add(c + ":" + m + ":" + d); }
        @Override public void notImplemented() { replies.add("NI"); }
    };

    @Test
    public void adaptersReplyOnceOnTheHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CentauriPaymentPlugin plugin = new CentauriPaymentPlugin();
        new DartSide(activity, true, null, plugin);
        plugin.pendingResult = result;

        PayCallback pay = new PayCallback(plugin, result);
        pay.CentauriPayCallBack(new CTIResponse(0, "ok", "order-1"));
        pay.CentauriPayNeedLogin();               // a second answer is ignored
        assertTrue(plugin.payPending);
        assertEquals(0, replies.size());          // posted, not answered inline
        DartSide.idle(3000);                      // the cancelled timeout never answers
        assertEquals(1, replies.size());
        Map<?, ?> m = (Map<?, ?>) replies.get(0);
        assertEquals(0, m.get("ret"));
        assertEquals("order-1", m.get("extra"));

        plugin.payPending = false;
        new PayCallback(plugin, result).CentauriPayNeedLogin();
        new PayInitCallback("com.x", plugin, result).onUpdate(-2, "bad env");
        new ReProvideCallback(plugin, result).onUpdate(0, "none");
        DartSide.idle(0);
        assertEquals("NEED_LOGIN:payment requires login:null", replies.get(1));
        assertEquals("INIT_FAILED:bad env:{ret=-2, packageName=com.x}", replies.get(2));
        assertEquals(0, ((Map<?, ?>) replies.get(3)).get("ret"));
        assertFalse(replies.size() > 4);
    }
}
