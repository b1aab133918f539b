package net.zalrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import app.dns.http.HttpDnsResult;

import com.belmeno.mgpa.vendor.utils.PhoneInfoListener;
import com.belmeno.mgpa.vendor.utils.SystemCallbackHandler;
import com.belmeno.mgpa.vendor.utils.ThermalControlCallback;
import com.belmeno.mgpa.vendor.utils.XiaomiBridge;

import net.executor.DnsExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import thermal.ThermalControl;

/** Vendor and network broadcasts through NetworkEventReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ThermalControl.thermalCallback = null;
        ThermalControl.callback = null;
        ThermalControl.registered = false;
        ThermalControl.systemRegistered = false;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thermalAndSystemCallbacksReachTheBridge() {
        List<String> seen = new ArrayList<>();
        XiaomiBridge bridge = new XiaomiBridge();
        bridge.callback = (PhoneInfoListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PhoneInfoListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onUpdatePhoneInfo")) {
                        seen.add(args[0] + "=" + args[1]);
                    }
                    return null;
                });
        app.registerReceiver(ThermalControl.receiver, new IntentFilter("action_thermal_control_change"));
        app.registerReceiver(ThermalControl.systemReceiver, new IntentFilter("action_system_callback"));

        send(new Intent("action_thermal_control_change").putExtra("cur_level", 3));
        assertTrue(seen.isEmpty());

        ThermalControl.thermalCallback = new ThermalControlCallback(bridge);
        ThermalControl.registered = true;
        ThermalControl.callback = new SystemCallbackHandler(bridge);
        ThermalControl.systemRegistered = true;
        send(new Intent("action_thermal_control_change").putExtra("cur_level", 3));
        send(new Intent("action_thermal_control_change"));
        send(new Intent("action_system_callback").putExtra("system_callback_key", "no_such_key").putExtra("system_callback_value", "v"));
        assertEquals(3, seen.size());
        assertTrue(seen.get(0).endsWith("=3"));
        assertTrue(seen.get(1).endsWith("=0"));
        assertEquals("no_such_key=v", seen.get(2));
    }

    @Test
    public void networkChangeClearsTheDnsCache() throws Exception {
        DnsCache.dnsCache.put("game.qq.com", HttpDnsResult.EMPTY);
        app.registerReceiver(new NetworkEventReceiver(0), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(DnsCache.dnsCache.isEmpty());
        DnsExecutors.commonExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }
}
