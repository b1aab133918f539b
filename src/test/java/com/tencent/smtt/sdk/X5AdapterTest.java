package com.tencent.smtt.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** X5 adapters: settings, download and value-callback forwarding. */
@RunWith(RobolectricTestRunner.class)
public class X5AdapterTest {
    @Test
    public void settingsApplyUnlessX5AndAdaptersForward() {
        android.webkit.WebSettings sys = new WebView(RuntimeEnvironment.getApplication()).getSettings();
        i0_2 settings = new i0_2();
        settings.a = sys;
        settings.j(true);
        settings.c(true);
        settings.i();
        assertTrue(sys.getJavaScriptEnabled());
        assertTrue(sys.getAllowUniversalAccessFromFileURLs());
        assertTrue(sys.getDomStorageEnabled());
        settings.b = true;
        settings.j(false);
        assertTrue(sys.getJavaScriptEnabled());

        List<String> got = new ArrayList<>();
        new l0_2((url, ua, cd, mime, len) -> got.add(url + " " + len)).onDownloadStart("u", "a", "c", "m", 9);
        new l0_2(null).onDownloadStart("dropped", "a", "c", "m", 1);
        assertEquals(List.of("u 9"), got);

        List<Object> values = new ArrayList<>();
        new j_2(values::add, 0).onReceiveValue(new String[]{"h"});
        assertArrayEquals(new String[]{"h"}, (String[]) values.get(0));
        try {
            new j_2(values::add, 1).onReceiveValue(new String[]{"x"});
            throw new AssertionError("Uri[] expected");
        } catch (ClassCastException expected) {
            assertFalse(values.size() > 1);
        }
    }
}
