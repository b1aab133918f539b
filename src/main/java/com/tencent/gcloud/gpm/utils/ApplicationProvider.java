package com.tencent.gcloud.gpm.utils;

import android.app.Application;
import android.content.Context;

public class ApplicationProvider {
    /** The Application behind a context, or null when there is none. */
    public static Application get(Context context) {
        if (context instanceof Application) return (Application) context;
        Context app = context == null ? null : context.getApplicationContext();
        return app instanceof Application ? (Application) app : null;
    }
}
