package com.belmeno.mgpa.vendor.utils;

/** The bound OPPO game service and its state. */
public final class ServiceHolder {
    public volatile GameServiceClient service;
    public volatile ServiceState state = ServiceState.NONE;
}
