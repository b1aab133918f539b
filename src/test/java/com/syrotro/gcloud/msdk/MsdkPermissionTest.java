package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.lbs.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PermissionActivity asks for the permission (fine location brings coarse) and hands its own request's result to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MsdkPermissionTest {
    @Test
    public void s5_permissionAskedAndOwnResultForwarded() {
        final List<String> got = new ArrayList<>();
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle((ILifeCycle) Proxy.newProxyInstance(
                ILifeCycle.class.getClassLoader(), new Class<?>[]{ILifeCycle.class}, (p, m, args) -> {
                    if (m.getName().equals("onRequestPermissionsResult")) {
                        got.add(args[0] + ":" + Arrays.toString((String[]) args[1]) + ":" + Arrays.toString((int[]) args[2]));
                    }
                    return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? 0 : null;
                }));
        Intent i = new Intent().putExtra("permission", Manifest.permission.ACCESS_FINE_LOCATION).putExtra("requestCode", 7).putExtra("seqID", "p1");
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);

        a.onRequestPermissionsResult(8, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(got.isEmpty());
        a.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{0, -1});
        assertEquals(Arrays.asList("7:" + Arrays.toString(asked.requestedPermissions) + ":[0, -1]"), got);
        assertTrue(a.isFinishing());

        PermissionActivity none = Robolectric.buildActivity(PermissionActivity.class, new Intent()).setup().get();
        assertTrue(none.isFinishing());
    }
}
