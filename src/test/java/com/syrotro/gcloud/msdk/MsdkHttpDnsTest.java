package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKHttpDNS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MSDKHttpDNS.resolve answers "0;0" when there is nothing to resolve. */
@RunWith(RobolectricTestRunner.class)
public class MsdkHttpDnsTest {
    @Test
    public void s16_resolveWithoutDomainAnswersZeros() {
        MSDKPlatform.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("0;0", MSDKHttpDNS.resolve("t", ""));
        assertEquals("0;0", MSDKHttpDNS.resolve("t", null));
    }
}
