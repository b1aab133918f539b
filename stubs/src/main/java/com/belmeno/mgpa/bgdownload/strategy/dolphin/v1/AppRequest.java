/*
 * Stand-in for the Dolphin update engine (GCloud Dolphin). Without an attached service a fetch
 * fails with the engine's "not initialised" code; attached, it finds no remote version to
 * download: the observer is told of a zero-size version and, if it continues, of success.
 * Events are delivered from poll().
 */
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v1;

import android.app.Service;

import java.util.ArrayDeque;

public final class AppRequest {
    private static final AppRequest INSTANCE = new AppRequest();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private DolphinObserver4TGPA observer;
    private Service service;

    public static AppRequest getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int level) {
    }

    public void setObserver(DolphinObserver4TGPA observer) {
        this.observer = observer;
    }

    public synchronized void attach(Service service) {
        this.service = service;
    }

    public synchronized void destroy() {
        service = null;
        events.clear();
    }

    public synchronized boolean isValid() {
        return service != null;
    }

    public synchronized void fetchUpdate() {
        if (service == null) {
            events.add(() -> observer.onError(1L));
            return;
        }
        events.add(() -> {
            if (observer.onGetNewVersion(0, 0, "")) {
                observer.onSuccess();
            }
        });
    }

    public synchronized void cancelUpdate() {
        events.clear();
    }

    /** Delivers one pending event; true while more remain. */
    public boolean poll() {
        Runnable next;
        synchronized (this) {
            next = events.poll();
        }
        if (next != null && observer != null) {
            next.run();
        }
        synchronized (this) {
            return !events.isEmpty();
        }
    }
}
