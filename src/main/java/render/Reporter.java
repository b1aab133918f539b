/*
 * Resolves its config against a dispatch object and keeps the outcome in result.
 */
package render;

import java.util.concurrent.atomic.AtomicReference;

public abstract class Reporter {
    public Object config;
    public final AtomicReference<Object> result = new AtomicReference<>();

    public abstract Object resolve(com.tencent.smtt.sdk.c0_2 dispatch, Object config, int flags);
}
