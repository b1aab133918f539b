package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.payment.DartSide;
import app.service.ServiceHolder;
import app.storage.AsyncRunner;

/** A vendor push intent as the push system delivers it to the app's push service. */
@RunWith(RobolectricTestRunner.class)
public class IntentMessageTaskTest {
    @Test
    public void transmitMessageReachesTheServiceOthersDoNot() throws Exception {
        PackageInfo push = new PackageInfo();   // the device's vendor push service
        push.packageName = "com.heytap.mcs";
        push.setLongVersionCode(1019);
        push.applicationInfo = new ApplicationInfo();
        push.applicationInfo.metaData = new Bundle();
        push.applicationInfo.metaData.putBoolean("supportOpenPush", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(push);
        Intent transmit = new Intent().putExtra("type", "4103").putExtra("messageID", "m1").putExtra("taskID", "t1")
                .putExtra("title", "Sale").putExtra("content", "50% off").putExtra("notifyID", "12")
                .putExtra("data_extra", "{\"msg_command\":\"7\"}");
        // the push system starts the service with the intent; it is parsed off the main thread
        ServiceHolder service = Robolectric.buildService(ServiceHolder.class, transmit).create().startCommand(0, 1).get();
        AsyncRunner.executor.submit(() -> { }).get();
        new IntentMessageTask(service, new Intent().putExtra("type", "4098").putExtra("title", "x"), service).run();
        new IntentMessageTask(service, new Intent().putExtra("type", "4103").putExtra("notifyID", "n/a"), service).run();
        new IntentMessageTask(service, new Intent().putExtra("type", "oops"), service).run();
        DartSide.idle(0);
        NotificationManager nm = service.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());                    // only the well-formed 4103 one
        Notification n = shadowOf(nm).getNotification(12);
        assertEquals("Sale", shadowOf(n).getContentTitle().toString());
        assertTrue(PushHandlers.registry.callbackHandlers.size() == 2);
    }
}
