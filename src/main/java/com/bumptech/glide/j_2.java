package com.bumptech.glide;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import app.keyset.KeysetWrapper;
import fontui.FontCallback;

/**
 * Kind 11: resolves the DNS manager's default hosts (extra) and stores host to address in its map (data).
 * Font form: tells a font callback its request failed.
 */
public final class j_2 implements Runnable {
    private final Object target;
    private final int value;
    private final boolean font;

    public j_2(KeysetWrapper wrapper, int kind) {
        target = wrapper;
        value = kind;
        font = false;
    }

    public j_2(FontCallback callback, int reason) {
        target = callback;
        value = reason;
        font = true;
    }

    @Override
    public void run() {
        if (font) {
            ((FontCallback) target).onTypefaceRequestFailed(value);
        } else if (value == 11) {
            KeysetWrapper w = (KeysetWrapper) target;
            Map<Object, Object> resolved = (Map<Object, Object>) w.data;
            for (Object host : (List<?>) w.extra) {
                if (host == null || host.toString().isEmpty()) continue;
                try {
                    String address = InetAddress.getByName(host.toString()).getHostAddress();
                    synchronized (resolved) {
                        resolved.put(host, address);
                    }
                } catch (UnknownHostException e) {
                    dnslog.DnsLog.info("DnsManager", "prefetch " + host + " failed: " + e.getMessage());
                }
            }
        }
    }
}
