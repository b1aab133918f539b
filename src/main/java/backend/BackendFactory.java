package backend;

import android.content.Context;

import inject.Component;

/** Creates transport backends for a context from the component's parts. */
public final class BackendFactory {
    public final Context context;
    public final Component component;
    public final BackendConfig config;

    public BackendFactory(Context context, Component component, BackendConfig config) {
        this.context = context;
        this.component = component;
        this.config = config;
    }
}
