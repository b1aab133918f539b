package com.belmeno.mgpa.vendor.utils;

/** Whether the OPPO game service is usable. */
public enum ServiceState {
    NONE, BOUND
}
