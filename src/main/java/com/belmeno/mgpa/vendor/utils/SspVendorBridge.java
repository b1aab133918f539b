package com.belmeno.mgpa.vendor.utils;

/** Marks bridges with a low-latency (SSP) data path. */
public interface SspVendorBridge {
}
