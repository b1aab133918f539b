/*
 * Runs one of several unrelated jobs on whatever thread executes it. The branch is picked by the
 * type fixed at construction: an engine UI tick, engine shutdown, a version read-back, per-IP ping
 * measurements, a push-command failure report, a crash-module test, or removal of pending handler
 * callbacks. The constructors only set type, so the extra arguments passed to them are never kept.
 * Type 5 comes from the handler/message constructor and type 3 from the TaskSource constructor.
 * Other values come straight from the int constructor, and any value outside 0 to 6 runs the
 * default branch.
 */
package com.pelronix.embedded;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.centauri.oversea.comm.GlobalData;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.c1_2;
import com.tencent.smtt.sdk.v0_2;
import com.tencent.smtt.sdk.z0_2;
import com.dravovik.crashsight.CrashModule;

import centauri.CentauriHelper;
import dispatch.DispatchHolder;
import net.zalrorix.DnsCache;
import handlers.HandlerScheduler;
import keyset.IpManager;
import keyset.NetTimeout;
import app.push.PushHandlers;
import app.callback.CallbackHandler;
import app.command.PushCommandMessage;
import app.logging.FailureMapper;
import status.StatusRecord;
import tasks.TaskSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class EmbedTask implements Runnable {
    /**
     * Selects the branch in run() and never changes, so one instance always repeats the same job.
     */
    public final int type;

    public EmbedTask(int type) {
        this.type = type;
    }

    public EmbedTask(CallbackHandler handler, PushCommandMessage cmdMessage) {
        // Neither argument is stored, so run() reports based on PushHandlers.registry alone.
        this.type = 5;
    }

    public EmbedTask(TaskSource source) {
        this.type = 3;
        // A null source fails here with NullPointerException; otherwise the source is not kept.
        Objects.requireNonNull(source);
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Queued UI runnables run before the frame tick, so the pump below sees the state they
            // leave behind.
            case 0:
                // 回收线程消息队列UI任务
                PxEmbedMgr.executeUiRunnables();

                // 调用微内核UI线程消息泵
                PxEmbedMgr.MainUIFrameTick();
                break;
            // ShutDown runs before ThreadUnInit, the reverse of ThreadInit then StartUp in
            // EmbedJob type 0.
            case 1:
                // 引擎关闭
                PxEmbedMgr.ShutDown();
                // 引擎卸载
                PxEmbedMgr.ThreadUnInit();
                break;
            // Does nothing unless WebView.f() is non-null and v0_2.h is false. It then fills
            // tbsTest.i with a version number and sets the h field, so later runs skip the work.
            case 2:
                if (WebView.f() != null) {
                    v0_2 tbsTest = v0_2.a();
                    boolean isWebView = v0_2.h;
                    if (!isWebView) {
                        z0_2.q(WebView.f());
                        int installStatus = z0_2.v("install_status");
                        int coreVersion;
                        if (installStatus == 2) { //如果安装成功，取安装成功后的版本号作为version值
                            coreVersion = z0_2.w("install_core_ver");
                        } else {
                            int copyStatus = z0_2.v("copy_status");
                            if (copyStatus == 1) { //如果copy成功，取copy后的版本号作为version值
                                coreVersion = z0_2.w("copy_core_ver");
                            } else if (!c1_2.a().d() && (installStatus == 3 || copyStatus == 3)) {
                                coreVersion = v0_2.f;
                            } else {
                                // No usable status: break leaves the whole switch, so neither i
                                // nor h is set and a later run will try again.
                                break;
                            }
                        }
                        // Example: install_status 2 with install_core_ver 44000 gives version
                        // "44000", and copy_status is never read.
                        String version = String.valueOf(coreVersion);
                        tbsTest.i = version;
                        tbsTest.h = true;
                    }
                }
                break;
            case 3:
                new StatusRecord(4, null, null);
                throw null;
            case 4:
                // Exceptions from exec, reading or number parsing are caught once, outside the
                // loop, so one failure also skips every IP not yet pinged.
                try {
                    IpManager ipSet = GlobalData.singleton().IPManager();
                    // Iterates over a copy of ipList, so changes to the manager's list during the
                    // slow pings don't affect this loop.
                    ArrayList<String> iplist = new ArrayList<String>(ipSet.ipList);
                    int isize = iplist.size();
                    for (int i = 0; i < isize; i++) {
                        String ip = iplist.get(i);
                        //ping的命令
                        String commensString = "ping " + "-c 4" + " " + ip;
                        // Pings each address with four probes, one IP after another, reading its
                        // output before moving on.
                        Process process = Runtime.getRuntime().exec(commensString);
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));
                        String line = null;
                        String outlp = "";
                        try {
                        while ((line = bufferedReader.readLine()) != null) {
                            // For a summary like "4 packets transmitted, 4 received, 25% packet
                            // loss", the text between the last comma before '%' and the '%' is
                            // "25", which is stored as this ip's loss rate.
                            if (line.contains("packet loss")) {
                                int index2 = line.indexOf("%");
                                String str1 = line.substring(line.lastIndexOf(",", index2) + 1, index2).trim();
                                NetTimeout outlp1 = GlobalData.singleton().NetTimeout();
                                Integer outlp2 = Integer.valueOf(str1);
                                outlp1.lossRateMap.put(ip, outlp2);
                                outlp = outlp + "lost_rate=" + str1;
                                // The statistics line is read right after the loss line, so the
                                // while loop never sees it itself.
                                line = bufferedReader.readLine();
                                if (line != null && line.contains("avg")) {
                                    // For "rtt min/avg/max/mdev = 1.234/5.678/9.000/0.500 ms",
                                    // searching from index 20 skips the header slashes and finds
                                    // the one after the min value. Cutting to the next '.' gives
                                    // the whole part of avg, "5", which is stored as rtt.
                                    int i1 = line.indexOf("/",
                                            20);
                                    int i2 = line.indexOf("." ,
                                            i1);
                                    String str2 = line.substring(i1 + 1, i2);
                                    NetTimeout netTimeout = GlobalData.singleton().NetTimeout();
                                    Integer valueOf = Integer.valueOf(str2);
                                    netTimeout.rttMap.put(ip, valueOf);
                                    outlp = outlp + "&rtt=" + str2;
                                }
                            }
                            // outlp is reset only per IP, so once the loss line is parsed, every
                            // later output line for that IP logs the same result.
                            if (!TextUtils.isEmpty(outlp)) {
                                CentauriHelper.logVerbose("NetWorkChangeReceiver",  Thread.currentThread()
                                        .getName() + " ip=" + ip + "&" + outlp);
                            }
                        }
                        } finally {
                            bufferedReader.close();
                            process.destroy();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // Both branches only report a message; they differ in whether the registry itself
                // or its callback was missing.
                if (PushHandlers.registry == null) {
                    FailureMapper.warn("pushService is null , please check param of parseCommandMessage(2)");
                } else {
                    FailureMapper.warn("pushService.getPushCallback() is null , please check param of parseCommandMessage(2)");
                }
                break;
            case 6:
                // The test runs only if the b_2.a flag is true and CrashModule is initialized;
                // otherwise a log line says why nothing happened.
                if (!com.dravovik.crashsight.b_2.a) {
                    Log.w("[CrashSight]",
                            "Can not test ANR crash because crashSight is disable.");
                } else {
                    if (!CrashModule.getInstance().hasInitialized()) {
                        Log.e("[CrashSight]",
                                "CrashReport has not been initialed! pls to call method 'initCrashReport' first!");
                    } else {
                        com.dravovik.crashsight.proguard.Logger2.info("start to create a anr crash for test!");
                        com.dravovik.crashsight.crashreport.crash.c_2.a().k();
                    }
                }
                break;
            default:
                // Treats each entry of DnsCache.cacheKeys as a Runnable key and removes the
                // runnable mapped to it in pendingTasks from the scheduler's Handler. Null keys
                // and keys with no mapping are skipped, and the map entries themselves are left in
                // place.
                for (Object item : DnsCache.cacheKeys) {
                    Runnable run = (Runnable) item;
                    HandlerScheduler mgr = DispatchHolder.scheduler;
                    if (run != null) {
                        Runnable obj = (Runnable) ((ConcurrentHashMap) mgr.pendingTasks).get(run);
                        if (obj != null) {
                            ((Handler) mgr.handler).removeCallbacks(obj);
                        }
                    }
                }
                break;
        }
    }
}
