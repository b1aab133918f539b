/*
 * Custom-tab intent builder: b is the VIEW intent that i() hands out with its start options.
 */
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.os.Bundle;

import holders.ValueHolder;

public final class b0_2 {
    public final Object b;

    public b0_2() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle extras = new Bundle();
        // The session extra is required even without a session, so browsers treat it as a custom tab.
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
        b = intent;
    }

    public ValueHolder i() {
        return new ValueHolder(b, null);
    }
}
