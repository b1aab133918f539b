package com.pelronix.embedded;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.push.IntentMessageTask;
import app.service.ServiceHolder;
import dispatch.DispatchHolder;
import net.zalrorix.DnsCache;

/** Log-dir pruning, the HttpDNS pending-task purge and the push command report. */
@RunWith(RobolectricTestRunner.class)
public class EmbedJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logPruningKeepsTheNewestOfTodaysFiles() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File dir = tmp.getRoot();
        for (int i = 1; i <= 4; i++) assertTrue(new File(dir, today + "_" + i + ".log").createNewFile());
        assertTrue(new File(dir, "20000101_1.log").createNewFile());

        new EmbedJob(0, dir.getPath()).run();
        assertEquals(5, dir.list().length);
        new EmbedJob(9, dir.getPath()).run();
        assertEquals(5, dir.list().length);
        new EmbedJob(2, dir.getPath()).run();
        String[] left = dir.list();
        Arrays.sort(left);
        assertEquals(3, left.length);
        assertEquals("20000101_1.log", left[0]);
        assertTrue(left[1].startsWith(today + "_") && left[2].startsWith(today + "_"));
    }

    @Test
    public void networkChangeTakesBackPendingDnsTasks() {
        AtomicBoolean ran = new AtomicBoolean();
        Runnable key = () -> { };
        Runnable posted = () -> ran.set(true);
        DispatchHolder.scheduler.pendingTasks.put(key, posted);
        DispatchHolder.scheduler.handler.postDelayed(posted, 1000);
        DnsCache.cacheKeys.add(key);
        DnsCache.cacheKeys.add(null);
        try {
            new EmbedTask(7).run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(ran.get());
        } finally {
            DnsCache.cacheKeys.clear();
            DispatchHolder.scheduler.pendingTasks.clear();
        }
    }

    @Test
    public void pushCommandsAreReportedAsHavingNoCallback() {
        ServiceHolder service = Robolectric.buildService(ServiceHolder.class).create().get();
        new IntentMessageTask(service, new Intent().putExtra("type", "4105").putExtra("command", "12289")
                .putExtra("code", "0").putExtra("content", "ok"), service).run();
        new IntentMessageTask(service, new Intent().putExtra("type", "4105").putExtra("command", "abc"), service).run();
        new IntentMessageTask(service, new Intent().putExtra("type", "4103").putExtra("notifyID", "x"), service).run();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> warned = ShadowLog.getLogsForTag("mcssdk").stream().filter(l -> l.type == Log.WARN)
                .map(l -> l.msg).collect(Collectors.toList());
        assertEquals(List.of("pushService.getPushCallback() is null , please check param of parseCommandMessage(2)",
                "pushService.getPushCallback() is null , please check param of parseCommandMessage(2)"), warned);
        assertTrue(ShadowLog.getLogsForTag("mcssdk").stream().anyMatch(l ->
                l.msg.equals("mcssdk-CallBackResultProcessor:CommandMessage{command=0, code=-2, content=null, appPackage=null, miniProgramPkg=null}")));
    }
}
