/*
 * Stand-in for the GCloud core report native library front: events are built under a token and
 * kept in memory when reported; an unknown token throws, as the native side rejects it.
 */
package com.tencent.gcloud.httpdns.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Jni {
    private static final AtomicLong sNext = new AtomicLong(1);
    private static final Map<Long, Map<String, String>> sEvents = new HashMap<>();
    private static final List<Map<String, String>> sReported = new ArrayList<>();

    private static synchronized Map<String, String> event(long token) {
        Map<String, String> e = sEvents.get(token);
        if (e == null) {
            throw new IllegalArgumentException("unknown report event " + token);
        }
        return e;
    }

    static synchronized long createReportEvent(int environment, String eventName) {
        long token = sNext.getAndIncrement();
        Map<String, String> e = new HashMap<>();
        e.put("env", String.valueOf(environment));
        e.put("name", eventName);
        sEvents.put(token, e);
        return token;
    }

    static synchronized void destroyReportEvent(long token) {
        if (sEvents.remove(token) == null) {
            throw new IllegalArgumentException("unknown report event " + token);
        }
    }

    static synchronized void addSS(long token, String key, String value) {
        event(token).put(key, value);
    }

    static synchronized void addIS(long token, int keyId, String value) {
        event(token).put(String.valueOf(keyId), value);
    }

    static synchronized void addIL(long token, int keyId, long value) {
        event(token).put(String.valueOf(keyId), String.valueOf(value));
    }

    static synchronized void report(long token) {
        sReported.add(new HashMap<>(event(token)));
    }
}
