/*
 * Watches how many file descriptors the process holds, using counts from NativeBridge. start
 * launches one background thread that samples at intervalMs and keeps the last 30 counts. The
 * first time a count exceeds fdLimit, the thread posts an exception of type 12 with that history
 * and ends. stop and updateConfig act on the shared instance while the thread runs. checkLimit is
 * a one-shot check, and getFdReport builds a text summary from /proc.
 */
package com.dravovik.crashsight.proguard;

import android.os.Process;

import com.tencent.beacon.core.wup.d_2;
import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.crash.jni.NativeBridge;

import unnamed.LogAndStringUtil;
import util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class FdMonitor implements Runnable {
    /**
     * Set only by start, which does nothing once it is non-null. That means only one monitor
     * thread is started through it.
     */
    public static volatile FdMonitor instance = null;
    private volatile int intervalMs;
    private volatile int fdLimit;
    /**
     * Holds 1 or 3 when given one of those values, otherwise 0.
     */
    private volatile int dumpType;
    private final NativeBridge nativeBridge;
    private final Queue<Integer> fdHistory;
    private volatile boolean stopped;

    private FdMonitor(int intervalMs, int fdLimit, int dumpType) {
        this.intervalMs = intervalMs;
        this.fdLimit = fdLimit;
        if (dumpType == 1 || dumpType == 3) {
            this.dumpType = dumpType;
        } else {
            this.dumpType = 0;
        }
        this.nativeBridge = NativeBridge.getInstance();
        this.fdHistory = new LinkedList<>();
        this.stopped = false;
    }

    public static synchronized boolean checkLimit(int fdLimit, int dumpType, boolean report) {
        NativeBridge nativeBridge = NativeBridge.getInstance();
        // A non-positive limit or a missing bridge always yields false. With a limit of 800 and a
        // count of 801, it returns true, and posts a report only when report is set.
        if (fdLimit > 0 && nativeBridge != null) {
            int fdCount = nativeBridge.getFdCount();
            if (fdCount > fdLimit) {
                if (report) {
                    CrashReport.postException(12, "Number of FDs over limit: " + fdLimit, "FD counts: " + fdCount, "FD over limit report", null, dumpType, null);
                }
                return true;
            }
        }
        return false;
    }

    public static void updateConfig(int intervalMs, int fdLimit, int dumpType) {
        FdMonitor fdMonitor = instance;
        if (fdMonitor != null) {
            // Non-positive interval or limit values leave the current settings unchanged.
            if (intervalMs > 0) {
                fdMonitor.intervalMs = intervalMs;
                Logger2.info(StringUtils.append(intervalMs, "Reset FD monitor interval:"));
            }
            if (fdLimit > 0) {
                instance.fdLimit = fdLimit;
                Logger2.info(StringUtils.append(fdLimit, "Reset FD monitor limit:"));
            }
            // Values other than 1, 3 and -1 reset the dump type to 0.
            if (dumpType == 1 || dumpType == 3) {
                instance.dumpType = dumpType;
                Logger2.info(StringUtils.append(dumpType, "Reset FD monitor dumpType:"));
            } else {
                // -1 leaves the current dump type unchanged
                if (dumpType == -1) {
                    return;
                }
                instance.dumpType = 0;
                Logger2.info("Reset FD monitor dumpType:0");
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        while (true) {
            int fdCount = this.nativeBridge.getFdCount();
            this.fdHistory.add(Integer.valueOf(fdCount));
            // The history holds at most 30 samples; adding the 31st drops the oldest.
            if (this.fdHistory.size() > 30) {
                this.fdHistory.poll();
            }
            // stopped is checked only after an under-limit sample. An over-limit sample is
            // reported even after stop.
            if (fdCount <= this.fdLimit) {
                if (!this.stopped) {
                    try {
                        Thread.sleep(this.intervalMs);
                    } catch (Throwable th) {
                        Logger2.exception(th);
                        Thread.currentThread().interrupt();
                    }
                } else {
                    return;
                }
            } else {
                // The thread ends after a single report. Because instance stays set, start will
                // not launch a new monitor.
                CrashReport.postException(12, "Number of FDs over limit: " + this.fdLimit, "Recent " + this.fdHistory.size() + " FD counts: " + this.fdHistory, "FD over limit report", null, this.dumpType, null);
                return;
            }
        }
    }

    public static synchronized void start(int intervalMs, int fdLimit, int dumpType) {
        // Ignored when a monitor already exists or either argument is not positive.
        if (instance == null && intervalMs > 0 && fdLimit > 0) {
            Logger2.info("Starting to monitor the number of FDs");
            instance = new FdMonitor(intervalMs, fdLimit, dumpType);
            Thread thread = new Thread(instance);
            thread.setName("CrashSight_FdRoutine");
            thread.start();
        }
    }

    public static void stop() {
        FdMonitor fdMonitor = instance;
        if (fdMonitor != null) {
            fdMonitor.stopped = true;
        }
    }

    // Reads the largest number on the "Max open files" line, or -1
    private static int parseMaxFds(File file) {
        // Lines are read until one containing "Max open files" appears; if none does, line ends as
        // null and -1 is returned.
        BufferedReader br = null;
        int maxFds = -1;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            do {
                line = br.readLine();
                if (line == null) {
                    break;
                }
            } while (!line.contains("Max open files"));
            if (line != null) {
                String[] parts = line.split(" ");
                for (String part : parts) {
                    // Splitting on single spaces leaves empty tokens from column padding, which
                    // fail the digit match. Of the numeric tokens, the largest is kept.
                    if (part.matches("\\d+")) {
                        int v = Integer.parseInt(part);
                        if (v > maxFds) {
                            maxFds = v;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.exception(e);
            maxFds = -1;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e2) {
                    Logger2.exception(e2);
                }
            }
        }
        return maxFds;
    }

    public static String getFdReport() {
        int myPid = Process.myPid();
        // A pid of 1 or less yields an empty report, as do unreadable limits or an unlistable fd
        // directory.
        if (myPid <= 1) {
            return "";
        }
        String infoPath = LogAndStringUtil.concatIntText(myPid, "/proc/", "/limits");
        int maxFds = parseMaxFds(new File(infoPath));
        if (maxFds == -1) {
            return "";
        }
        String fdDirPath = LogAndStringUtil.concatIntText(myPid, "/proc/", "/fd");
        File[] fds = new File(fdDirPath).listFiles();
        if (fds == null) {
            return "";
        }
        // Each fd link is resolved to its target, so fds open on the same file or socket are
        // counted together.
        Map<String, Integer> pathCounter = countByCanonicalPath(fds);
        return formatFdInfo(maxFds, fds.length, pathCounter);
    }

    private static Map<String, Integer> countByCanonicalPath(File[] fds) {
        Map<String, Integer> counter = new HashMap<>();
        for (File fd : fds) {
            try {
                String path = fd.getCanonicalPath();
                int n = 0;
                if (counter.containsKey(path)) {
                    n = counter.get(path).intValue();
                }
                // A link that fails to resolve is skipped here but still counted in fds.length.
                counter.put(path, Integer.valueOf(n + 1));
            } catch (Throwable e) {
                Logger2.exception(e);
            }
        }
        return counter;
    }

    private static String formatFdInfo(int maxFds, int usedFds, Map<String, Integer> pathCounter) {
        // available_FDs is max minus used; for example, 1024 allowed and 300 open gives 724.
        StringBuilder infoBuilder = d_2.q("FD infos:\nmax_FDs:", maxFds, "\ncurrent_FDs:", usedFds, "\navailable_FDs:");
        infoBuilder.append(maxFds - usedFds);
        infoBuilder.append("\n");
        for (Map.Entry<String, Integer> entry : pathCounter.entrySet()) {
            infoBuilder.append(entry.getKey());
            infoBuilder.append("::");
            infoBuilder.append(entry.getValue());
            infoBuilder.append("\n");
        }
        return infoBuilder.toString();
    }
}
