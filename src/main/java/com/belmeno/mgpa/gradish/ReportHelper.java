/*
 * SDK event reports. Each report is logged and queued (newest 100 kept) for the report uploader.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;

public final class ReportHelper {
    /** Event name and fields of the reports not yet uploaded. */
    public static final LinkedList<Object[]> queue = new LinkedList<>();

    public static void report(String event, HashMap fields) {
        LogUtil.print("report %s: %s", event, fields);
        synchronized (queue) {
            queue.add(new Object[]{event, fields});
            if (queue.size() > 100) {
                queue.removeFirst();
            }
        }
    }

    public static void reportVendorLevel(HashMap<String, String> item) {
        report("vendorLevel", item);
    }

    public static void reportThreadAffinity(HashMap<String, String> item) {
        report("threadAffinity", item);
    }

    public static void reportFpsData(String content) {
        HashMap<String, String> item = new HashMap<>();
        item.put("fps", content);
        report("fps", item);
    }
}
