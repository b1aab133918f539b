package com.dravovik.crashsight.proguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dravovik.crashsight.SdkConstants;
import com.dravovik.crashsight.crashreport.common.info.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.model.TransmitMessage;
import watchdog.FdWatchdog;

/** Push revoke dispatch, the fd sampler, the CrashSight internals. */
@RunWith(RobolectricTestRunner.class)
public class CrashSightTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void revokeMessageCancelsItsNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(5, new Notification());
        TransmitMessage message = new TransmitMessage();
        message.messageType = 1;
        message.notifyId = 5;
        message.groupKey = "g";
        new DispatchTask(null, message, context, null).run();
        assertNull(shadowOf(nm).getNotification(5));
        new DispatchTask(null, message, null, null).run();
    }

    @Test
    public void fdSamplerLogsRepostsAndStopsWithItsHandler() {
        FdWatchdog watchdog = new FdWatchdog();
        Handler handler = new Handler(Looper.getMainLooper());
        watchdog.handler = handler;
        DispatchTask sampler = new DispatchTask(watchdog, handler);
        sampler.run();
        Object firstSample = sampler.second;
        assertNotNull(firstSample);
        assertTrue(ShadowLog.getLogsForTag("flutter/FdWatchdog").get(0).msg.matches("sample elapsedMs=\\d+ fd=\\d+"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(firstSample, sampler.second);          // within 30 s: sampled, not logged
        assertEquals(1, ShadowLog.getLogsForTag("flutter/FdWatchdog").size());
        watchdog.handler = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(handler.hasCallbacks(sampler));
    }

    @Test
    public void sigV4MatchesTheAwsTestVector() throws Exception {
        AwsV4Signer signer = new AwsV4Signer(new URL("https://example.amazonaws.com/"), "GET", "service", "us-east-1");
        long target = signer.timestampFormat.parse("20150830T123600Z").getTime();
        Map<String, String> headers = new HashMap<>();
        String auth = signer.buildAuthorization(headers, null, "", "AKIDEXAMPLE",
                "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", target + 500 - System.currentTimeMillis());
        assertEquals("20150830T123600Z", headers.get("x-amz-date"));
        assertEquals("example.amazonaws.com", headers.get("Host"));
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/service/aws4_request, "
                + "SignedHeaders=host;x-amz-date, "
                + "Signature=5fa00fa31553b73ebf1942676e86291e8372ff2a2260956d9b8aae1d763fbf31", auth);
    }

    @Test
    public void crashRecordsAndFlagsArePersisted() throws Exception {
        CommonInfo.getInstance(context);
        RecordStore store = new RecordStore(context, "key1");
        RecordSaveTask save = new RecordSaveTask(0);
        save.owner = store;
        save.index = 3;
        save.run();
        save.index = 5;
        save.run();
        List<CrashRecord> records = RecordStore.loadRecords(store, 1004);
        assertEquals(1, records.size());
        assertEquals(5, records.get(0).count);
        save.index = 0;
        save.run();
        assertTrue(RecordStore.loadRecords(store, 1004).isEmpty());
        RecordSaveTask empty = new RecordSaveTask(0);
        empty.owner = new RecordStore(context, "");
        empty.run();

        RecordSaveTask toggle = new RecordSaveTask(1);
        toggle.owner = store;
        toggle.index = 7;
        toggle.run();
        assertTrue(RecordStore.readFlag(store, 7));
        toggle.run();
        assertFalse(RecordStore.readFlag(store, 7));
    }

    @Test
    public void databaseTasksRunOnTheirOwnThread() throws Exception {
        DatabaseHelper db = new DatabaseHelper(context, "crashsight-test.db");
        List<Object> results = new ArrayList<>();
        QueryCallback cb = results::add;
        DatabaseTask save = new DatabaseTask(db, 4, cb);
        save.rowId = 1;
        save.name = "a";
        save.data = new byte[]{1, 2};
        DatabaseTask query = new DatabaseTask(db, 3, cb);
        query.table = "t_pf";
        DatabaseTask delete = new DatabaseTask(db, 6, cb);
        delete.rowId = 1;
        delete.name = "a";
        DatabaseTask clear = new DatabaseTask(db, 5, cb);
        clear.rowId = 1;
        for (Thread t : new Thread[]{save, query, delete, clear, new DatabaseTask(db, 9, cb)}) {
            t.start();
            t.join();
        }
        assertEquals(List.of(true, 1, true, false), results);
    }

    @Test
    public void deleteTaskRemovesOnlyTheSelectedRows() throws Exception {
        DatabaseHelper db = new DatabaseHelper(context, "crashsight-delete-test.db");
        DatabaseHelper.saveData(db, 1, "a", new byte[]{1}, null);
        DatabaseHelper.saveData(db, 1, "b", new byte[]{2}, null);
        List<Object> results = new ArrayList<>();
        DatabaseTask delete = new DatabaseTask(db, 2, results::add);
        delete.table = "t_pf";
        delete.selection = "_tp = ?";
        delete.selectionArgs = new String[]{"a"};
        delete.start();
        delete.join();
        assertEquals(List.of(1), results);
        assertEquals(1, DatabaseHelper.query(db, false, "t_pf", null, null, null, null, null, null, null, null).getCount());
    }

    @Test
    public void unwindRecordsAreReadNewestFirstAndDeleted() throws Exception {
        File dir = new File(CommonInfo.getInstance(context).recordDir);
        assertTrue(dir.mkdirs() || dir.isDirectory());
        for (String[] f : new String[][]{{"1", "old"}, {"2", "new"}}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, SdkConstants.getFilePrefix() + "mmkvlite_log_unwind_" + f[0] + ".mmkv"))) {
                out.write(f[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(new File(dir, "other.mmkv").createNewFile());
        UnwindRecordManager manager = UnwindRecordManager.getInstance(context);
        assertEquals("new", new String(manager.readRecordBytes(), StandardCharsets.UTF_8));
        FeatureFlags.unwindRecord.value = false;
        assertNull(manager.readRecordBytes());
        FeatureFlags.unwindRecord.value = true;
        manager.deleteOldRecords();
        assertArrayEquals(new String[]{"other.mmkv"}, dir.list());
        assertNull(manager.readRecordBytes());
    }

    @Test
    public void fdLimitsActivityLookupAndPixelCopy() throws Exception {
        assertTrue(FdMonitor.checkLimit(1, 0, true));
        assertFalse(FdMonitor.checkLimit(Integer.MAX_VALUE, 0, true));
        assertFalse(FdMonitor.checkLimit(0, 0, true));
        assertNull(ActivityFinder.getActivity());

        PixelCopyWaiter waiter = new PixelCopyWaiter();
        waiter.latch = new CountDownLatch(1);
        waiter.success = new AtomicBoolean();
        waiter.onPixelCopyFinished(1);
        assertEquals(0, waiter.latch.getCount());
        assertFalse(waiter.success.get());
    }
}
