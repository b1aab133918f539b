package com.belmeno.mgpa.gradish;

import java.util.concurrent.atomic.AtomicInteger;

/** Ids of CPU/GPU level requests, increasing from 1. */
public final class CommandIdGenerator {
    private static final AtomicInteger next = new AtomicInteger();

    public static int generate() {
        return next.incrementAndGet();
    }
}
