package com.belmeno.mgpa.vendor.utils;

/** Fills the holder when oiface binds and tells the bridge either way. */
public final class ServiceBindListener {
    private final ServiceHolder holder;
    private final OIfaceConnector connector;
    private final BindStateListener listener;

    public ServiceBindListener(ServiceHolder holder, OIfaceConnector connector, BindStateListener listener) {
        this.holder = holder;
        this.connector = connector;
        this.listener = listener;
    }

    public void onBindSuccess() {
        holder.service = new GameServiceClient(connector);
        holder.state = ServiceState.BOUND;
        listener.onBindSuccess();
    }

    public void onBindFailed() {
        holder.service = null;
        holder.state = ServiceState.NONE;
        listener.onBindFailed();
    }
}
