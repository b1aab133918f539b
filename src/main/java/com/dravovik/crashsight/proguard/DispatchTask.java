/*
 * Runnable that carries one of several jobs, chosen by kind, with its inputs in the untyped fields
 * first, second and third, whose meaning depends on kind. Each constructor fixes kind and fills
 * the fields its branch casts back, while the int-only constructor leaves them for the caller to
 * set. Kind 4 runs repeatedly by re-posting itself on the same Handler, so one instance keeps its
 * sampling state across runs.
 */
package com.dravovik.crashsight.proguard;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.bridge.WatchdogAction;
import com.tencent.raft.measure.config.RAFTComConfig;
import com.tencent.raft.measure.log.RLog;
import com.tencent.smtt.sdk.v0_2;
import app.logging.FailureMapper;
import measure.MeasureReporter;
import app.model.PushEvent;
import app.model.TransmitMessage;
import app.callback.CallbackHandler;
import app.service.ServiceHolder;
import watchdog.FdWatchdog;
import worker.BackgroundCall;
import worker.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class DispatchTask implements Runnable {
    public final int kind;
    /**
     * Roles depend on kind: for kind 4, first is the Handler the task posts to, second is the
     * elapsed-realtime of the last logged sample (null until the first log) and third is the
     * FdWatchdog.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Only kind is set here; the fields the chosen branch reads must be assigned before run, since
     * run casts and uses them without checks.
     */
    public DispatchTask(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result = null;
        int currentKind = this.kind;
        Integer fdCount = null;
        switch (currentKind) {
            case 0:
                // The strings are passed on in the order second, third, first, not in field order.
                String firstValue = (String) this.first;
                String thirdValue = (String) this.third;
                String secondValue = (String) this.second;
                // When ActivityHolder reports started, the values are also queued as pending and a
                // sync runs before the plain record; the plain record below happens either way.
                if (ActivityHolder.isStarted()) {
                    ActivityHolder.recordPending(secondValue, thirdValue, firstValue);
                    ActivitySync.sync();
                }
                ActivityHolder.record(secondValue, thirdValue, firstValue);
                return;
            case 1:
                try {
                    // The BackgroundCall runs on this thread, and its outcome is posted as a
                    // ResultDelivery to the Handler in first along with the ResultCallback from
                    // third.
                    result = ((BackgroundCall) this.second).call();
                } catch (Exception e) {
                    // a failed call delivers a null result
                }
                ((Handler) this.first).post(new com.dravovik.crashsight.crashreport.crash.ResultDelivery((ResultCallback) this.third, result, 10, false));
                return;
            case 2:
                MeasureReporter reporter = (MeasureReporter) this.first;
                Context context = (Context) this.second;
                RAFTComConfig config = (RAFTComConfig) this.third;
                try {
                    // Collection runs before reporting; any Throwable from either is logged and
                    // swallowed unless the reporter's config is in debug mode, where it is thrown
                    // out of run.
                    MeasureReporter.collect(reporter, context, config);
                    MeasureReporter.report(reporter, context, config);
                    return;
                } catch (Throwable th) {
                    RLog.d("MeasureCore", "reportInner error", th);
                    if (reporter.config.isDebug()) {
                        throw th;
                    }
                    return;
                }
            case 3:
                TransmitMessage transmitMessage = (TransmitMessage) this.second;
                Context appContext = (Context) this.third;
                // messageType 1 is handled as a revoke: it cancels the shown notification by
                // notifyId and turns the message into PushEvents; every other type goes to the
                // service's handleMessage without the null-context check.
                if (transmitMessage.messageType == 1) {
                    if (appContext == null) {
                        FailureMapper.log("context is null");
                        return;
                    }
                    FailureMapper.log("Receive revokeMessage  extra : " + transmitMessage.extra + "notifyId :" + transmitMessage.notifyId + "messageId : " + transmitMessage.messageId);
                    ((NotificationManager) appContext.getSystemService("notification")).cancel(transmitMessage.notifyId);
                    // The map always holds one group, keyed by the message's groupKey with a
                    // one-element list, so the loop yields one PushEvent carrying package name,
                    // source, ids, extra, code and content.
                    HashMap grouped = new HashMap();
                    ArrayList messages = new ArrayList();
                    messages.add(transmitMessage);
                    grouped.put(transmitMessage.groupKey, messages);
                    String packageName = appContext.getPackageName();
                    ArrayList events = new ArrayList();
                    Set<String> keys = grouped.keySet();
                    for (String groupKey : keys) {
                        List<TransmitMessage> list = (List) grouped.get(groupKey);
                        if (list != null) {
                            for (TransmitMessage message : list) {
                                events.add(new PushEvent(packageName, message.source, message.messageId, groupKey, null, message.extra, message.code, message.content));
                            }
                        } else {
                            events.add(new PushEvent(packageName, groupKey));
                        }
                    }
                    com.bumptech.glide.c_2.s(appContext, events);
                } else {
                    ((ServiceHolder) ((Service) this.first)).handleMessage(transmitMessage);
                }
                return;
            default:
                // Runs only while the watchdog's current handler is the one this task was built
                // with; once they differ, the task does nothing and is not posted again.
                if (((Handler) ((FdWatchdog) this.third).handler) == ((Handler) this.first)) {
                    try {
                        try {
                            // Counts entries in this process's fd directory; if the listing
                            // returns null, fdCount stays null and is logged as -1.
                            String[] fds = new File("/proc/self/fd").list();
                            if (fds != null) {
                                fdCount = fds.length;
                            }
                        } catch (SecurityException e) {
                            // the fd count stays unknown
                        }
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Long lastSample = (Long) this.second;
                        // Logs at most once per 30 s: with a last sample at 100000 ms, a run at
                        // 125000 skips the log, and one at 130000 logs and stores 130000.
                        if (lastSample == null || elapsedRealtime - lastSample.longValue() >= 30000L) {
                            Log.i("flutter/FdWatchdog", "sample elapsedMs=" + elapsedRealtime + " fd=" + (fdCount != null ? fdCount.intValue() : -1));
                            this.second = Long.valueOf(elapsedRealtime);
                        }
                        // The count goes to the watchdog's sink on every run, logged or not and
                        // even when null, together with a WatchdogAction built from the watchdog
                        // and the count.
                        FdWatchdog watchdog = (FdWatchdog) this.third;
                        ((v0_2) watchdog.sink).e(fdCount, new WatchdogAction(0, watchdog, fdCount));
                    } finally {
                        // Rescheduling sits in finally, so a throw from sampling or the sink still
                        // posts the next run 5000 ms later; the handler comparison is made while
                        // holding watchdog.lock.
                        FdWatchdog watchdog = (FdWatchdog) this.third;
                        Handler handler = (Handler) this.first;
                        // reschedule only while this handler is still the active one
                        synchronized (watchdog.lock) {
                            if (((Handler) watchdog.handler) == handler) {
                                handler.postDelayed(this, 5000L);
                            }
                        }
                    }
                }
                return;
        }
    }

    /**
     * receiver is not stored; the ServiceHolder goes into first as a Service, which the non-revoke
     * branch casts back to reach handleMessage.
     */
    public DispatchTask(CallbackHandler receiver, TransmitMessage transmitMessage, Context context, ServiceHolder serviceHolder) {
        this.kind = 3;
        this.second = transmitMessage;
        this.third = context;
        this.first = (Service) serviceHolder;
    }

    /**
     * second stays null, so the first run always logs a sample.
     */
    public DispatchTask(FdWatchdog watchdog, Handler handler) {
        this.kind = 4;
        this.third = watchdog;
        this.first = handler;
    }

    public DispatchTask(MeasureReporter reporter, Context context, RAFTComConfig config) {
        this.kind = 2;
        this.first = reporter;
        this.second = context;
        this.third = config;
    }
}
