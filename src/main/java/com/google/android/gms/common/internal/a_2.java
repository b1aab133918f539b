/*
 * Base of the Play services API clients: connection listeners and the requested scopes; g asks the
 * remote service for them.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Looper;

import app.collect.TaggedHolder;

import java.util.Set;

public abstract class a_2 {
    /** Scopes requested on connect. */
    public Set x;
    /** Hears connection failures. */
    public TaggedHolder o;

    protected a_2(Context context, Looper looper, int serviceId, TaggedHolder connectedListener, TaggedHolder failedListener, String clientName) {
        this.o = failedListener;
    }

    public abstract void g(Object accountAccessor, Set scopes);
}
