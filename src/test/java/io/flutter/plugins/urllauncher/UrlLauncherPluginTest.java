package io.flutter.plugins.urllauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** openUrlInBrowser, custom tab or the in-app WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class UrlLauncherPluginTest {
    private Activity activity;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterEngine(activity, null);
        engine.getPlugins().add(new UrlLauncherPlugin());
        engine.getPlugins().attachToActivity(activity);
    }

    private List<?> open(boolean customTab, Map<String, String> headers) {
        Object[] out = {null};
        List<Object> message = Arrays.asList("https://example.com/a", customTab, Arrays.asList(true, false, headers),
                Collections.singletonList(true));
        engine.getDartExecutor().dispatchFromDart(UrlLauncherPlugin.CHANNEL, StandardMessageCodec.INSTANCE.encodeMessage(message),
                r -> out[0] = StandardMessageCodec.INSTANCE.decodeMessage(r));
        return (List<?>) out[0];
    }

    @Test
    public void customTabUnlessHeadersForbidIt() {
        assertEquals(Collections.singletonList(true), open(true, Collections.singletonMap("Accept", "text/html")));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/a", tab.getDataString());
        assertEquals(1, tab.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", -1));

        // An Authorization header keeps the URL out of the custom tab: the in-app browser gets it with the headers
        assertEquals(Collections.singletonList(true), open(true, Collections.singletonMap("Authorization", "t")));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/a", web.getStringExtra("url"));
        assertEquals(true, web.getBooleanExtra("enableJavaScript", false));
        assertEquals("t", web.getBundleExtra("com.android.browser.headers").getString("Authorization"));
    }

    @Test
    public void noActivityIsAnError() {
        engine.getPlugins().detachFromActivity();
        assertEquals("NoActivityException", open(false, Collections.emptyMap()).get(0));
    }
}
