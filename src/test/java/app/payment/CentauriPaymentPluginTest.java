package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.centauri.oversea.api.CTIPayAPI;
import com.centauri.oversea.api.CTIPayCallback;
import com.centauri.oversea.api.request.CTIPayRequest;
import com.centauri.oversea.business.h5.CTIWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.FlutterException;

@RunWith(RobolectricTestRunner.class)
public class CentauriPaymentPluginTest {
    static final String CH = "com.ixtelor.app/centauri_payment";
    Activity activity;
    DartSide dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dart = new DartSide(activity, true, null, new CentauriPaymentPlugin());
    }

    @After
    public void tearDown() throws Exception {
        setApi(new CTIPayAPI());
    }

    static Map<String, Object> initArgs(String env) {
        Map<String, Object> m = new HashMap<>();
        m.put("offerId", "1450000001");
        m.put("providerOfferId", "po1");
        m.put("openId", "oid42");
        m.put("env", env);
        m.put("payChannel", "os_gwallet");
        return m;
    }

    static void setApi(CTIPayAPI api) throws Exception {
        Field f = CTIPayAPI.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, api);
    }

    static Map<String, Object> ids(String... ids) {
        Map<String, Object> m = new HashMap<>();
        m.put("productIds", Arrays.asList(ids));
        return m;
    }

    @Test
    public void channelRunsInitQueriesPayAndReProvideUnpaid() {
        assertEquals("5.02.011", dart.call(CH, "getSDKVersion", null).value());
        Map<?, ?> init = (Map<?, ?>) dart.call(CH, "init", initArgs("test")).value();
        assertEquals(0, init.get("ret"));
        assertEquals("trace-oid42-1", init.get("traceId"));

        Map<?, ?> products = (Map<?, ?>) dart.call(CH, "queryProducts", ids("gem_60", "gem_300")).value();
        List<?> list = (List<?>) products.get("products");
        assertEquals(2, list.size());
        Map<?, ?> p0 = (Map<?, ?>) list.get(0);
        assertEquals("gem_60", p0.get("providerOfferId"));
        assertEquals("gwallet", p0.get("billingProviderName"));
        assertEquals("", p0.get("localPrice"));
        assertTrue(((Map<?, ?>) p0.get("recommendationInfo")).isEmpty());

        Map<?, ?> promo = (Map<?, ?>) dart.call(CH, "queryPromotions", ids("gem_60")).value();
        assertEquals("gem_60", promo.get("providerOfferId"));
        assertTrue(((List<?>) promo.get("bagLists")).isEmpty());

        Map<String, Object> payArgs = new HashMap<>();
        payArgs.put("payInfo", "{\"productId\":\"gem_60\"}");
        Map<?, ?> pay = (Map<?, ?>) dart.call(CH, "pay", payArgs).value();
        assertEquals(CTIPayAPI.RET_CANCEL, pay.get("ret"));
        assertEquals("", pay.get("pendingReqId"));

        Map<?, ?> re = (Map<?, ?>) dart.call(CH, "reProvide", null).value();
        assertEquals(0, re.get("ret"));
    }

    @Test
    public void h5ChannelPayOpensThePayPageAndItsCancelAnswersUnpaid() {
        Map<String, Object> init = initArgs("test");
        init.put("payChannel", "os_mp");
        dart.call(CH, "init", init).value();
        Map<String, Object> payArgs = new HashMap<>();
        payArgs.put("payInfo", "{\"productId\":\"gem_60\"}");
        DartSide.Reply pay = dart.call(CH, "pay", payArgs);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CTIWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("payChannel=os_mp"));
        CTIWebActivity web = Robolectric.buildActivity(CTIWebActivity.class, page).setup().get();
        assertFalse(pay.done);

        WebView view = web.webView;   // the page's cancel link
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "centauri://sdk.os_mp.result.cancel"));
        assertEquals(CTIPayAPI.RET_CANCEL, ((Map<?, ?>) pay.value()).get("ret"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void errorCodes() {
        assertError("INVALID_ARGUMENT", dart.call(CH, "init", new HashMap<>()));
        assertError("INIT_FAILED", dart.call(CH, "init", initArgs("prod")));
        assertError("QUERY_FAILED", dart.call(CH, "queryProducts", ids("a")));
        assertError("QUERY_PROMOTIONS_FAILED", dart.call(CH, "queryPromotions", ids("a")));
        assertError("INVALID_ARGUMENT", dart.call(CH, "queryProducts", ids()));
        assertError("REPROVIDE_FAILED", dart.call(CH, "reProvide", null));
        Map<String, Object> payArgs = new HashMap<>();
        payArgs.put("payInfo", "x");
        assertError("PAYMENT_FAILED", dart.call(CH, "pay", payArgs));

        DartSide detached = new DartSide(activity, false, null, new CentauriPaymentPlugin());
        assertError("NO_ACTIVITY", detached.call(CH, "init", initArgs("test")));
    }

    @Test
    public void paidOrPendingPayAnswersNullAfterTwoSeconds() throws Exception {
        setApi(new CTIPayAPI() {
            @Override
            public void pay(Activity a, CTIPayRequest r, CTIPayCallback cb) {
                cb.onCallback(0, "paid");
            }
        });
        Map<String, Object> payArgs = new HashMap<>();
        payArgs.put("payInfo", "x");
        DartSide.Reply r = dart.call(CH, "pay", payArgs);
        DartSide.idle(1900);
        assertFalse(r.done);
        DartSide.idle(200);
        assertNull(r.value());
    }

    @Test
    public void secondPayAnswersTheFirstAndTheFirstsLateCallbackIsIgnored() throws Exception {
        List<CTIPayCallback> callbacks = new java.util.ArrayList<>();
        setApi(new CTIPayAPI() {
            @Override
            public void pay(Activity a, CTIPayRequest r, CTIPayCallback cb) {
                callbacks.add(cb);
            }
        });
        Map<String, Object> payArgs = new HashMap<>();
        payArgs.put("payInfo", "x");
        DartSide.Reply first = dart.call(CH, "pay", payArgs);
        DartSide.Reply second = dart.call(CH, "pay", payArgs);
        assertNull(first.value());
        callbacks.get(0).onCallback(CTIPayAPI.RET_CANCEL, "late");
        DartSide.idle(0);
        assertFalse(second.done);
        callbacks.get(1).onCallback(-1, "failed");
        assertEquals(-1, ((Map<?, ?>) second.value()).get("ret"));
    }

    static void assertError(String code, DartSide.Reply r) {
        try {
            r.value();
            fail("expected " + code);
        } catch (FlutterException e) {
            assertEquals(code, e.code);
        }
    }
}
