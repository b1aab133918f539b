/*
 * Polls /proc/<pid>/task on a background thread and reports threads not seen before, mapping each
 * tid to the name read from its status file. Subclasses receive each batch of new threads through
 * onTasksChanged, which runs on the observer thread. The threadNames map remembers every tid
 * already reported, so each thread is delivered once.
 */
package com.belmeno.mgpa.gradish;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class ThreadNameScanner {
    private ObserverThread observerThread;
    private Map threadNames = new HashMap(32);

    public ThreadNameScanner(int pid, int intervalMs) {
        // Intervals below 2000 ms create no observer thread, so startObserving does nothing; for
        // example, 1500 disables scanning.
        if (intervalMs >= 2000) {
            observerThread = new ObserverThread(this, pid, intervalMs);
        }
    }

    public void startObserving() {
        if (observerThread != null) {
            // running is set before start, so the loop's first check already sees it as true.
            observerThread.activate();
            observerThread.start();
        }
    }

    private Map scanTasks(int pid) {
        File taskRoot = new File("/proc/" + pid + "/task/");
        if (taskRoot.exists()) {
            File[] taskFiles = taskRoot.listFiles();
            if (taskFiles != null) {
                Map changedNames = new HashMap(8);

                for(int i = 0; i < taskFiles.length; ++i) {
                    File eachTask = taskFiles[i];
                    int tid = Integer.parseInt(eachTask.getName());
                    // Tids already named are skipped, so a thread renamed later is not reported
                    // again. A tid whose status could not be read is tried again on the next pass.
                    if (!threadNames.containsKey(tid)) {
                        String name = readThreadName(tid, pid);
                        if (name != null) {
                            changedNames.put(tid, name);
                            threadNames.put(tid, name);
                        }
                    }
                }

                return changedNames;
            }
        }

        // null when the task directory is missing or cannot be listed; run treats this the same as
        // an empty result.
        return null;
    }

    private String readThreadName(int tid, int pid) {
        RandomAccessFile rf = null;

        String nameString;
        try {
            rf = new RandomAccessFile("/proc/" + pid + "/task/" + tid + "/status", "r");
            String line0 = rf.readLine();
            // Only the first line of status is used. It must start with "Name:", and the rest of
            // the line, trimmed, is the thread name.
            if (!line0.startsWith("Name:")) {
                String nameString1 = null;
                return nameString1;
            }

            nameString = line0.substring(5).trim();
        } catch (IOException e) {
            nameString = null;
            return nameString;
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException ignored) {
                }
            }

        }

        return nameString;
    }

    public abstract void onTasksChanged(Map map);


    public static class ObserverThread extends Thread
    {
        public ObserverThread(ThreadNameScanner owner, int pid, int intervalMs) {
            super("ThreadObserve");
            // The owner is held weakly so this thread does not keep the scanner alive; once the
            // scanner is collected, the loop ends.
            this.owner = new WeakReference(owner);
            this.pid = pid;
            this.intervalMs = intervalMs;
        }

        public void activate() {
            running = true;
        }

        public void run()
        {
            while (running)
            {
                ThreadNameScanner owner = (ThreadNameScanner)this.owner.get();
                if (owner == null)
                {
                    break;
                }
                Map tasks = owner.scanTasks(pid) ;
                if (tasks != null && tasks.size() > 0)
                {
                    owner.onTasksChanged(tasks);
                }

                try
                {
                    // An interrupt does not end the loop; it only cuts the current sleep short.
                    Thread.sleep(intervalMs);
                }
                catch (InterruptedException ie)
                {
                    // do nothing
                }
            }
        }

        WeakReference owner;
        private int pid;
        private int intervalMs;
        private boolean running = false;
    }

}
