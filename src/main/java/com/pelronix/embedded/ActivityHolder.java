/*
 * Mutable holder for one Activity reference, null until assigned.
 */
package com.pelronix.embedded;

import android.app.Activity;

public final class ActivityHolder {
    public Activity activity;
}
