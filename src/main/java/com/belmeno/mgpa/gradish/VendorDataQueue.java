package com.belmeno.mgpa.gradish;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Vendor frame-interpolation and super-resolution updates, in arrival order. */
public final class VendorDataQueue {
    public static final ConcurrentLinkedQueue<String> frameInterpolationQueue = new ConcurrentLinkedQueue<>();
    public static final ConcurrentLinkedQueue<String> superResolutionQueue = new ConcurrentLinkedQueue<>();
}
