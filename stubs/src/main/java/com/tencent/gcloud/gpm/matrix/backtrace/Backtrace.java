// Stand-in for the Matrix backtrace component (Java front of the ApmBacktrace native library).
package com.tencent.gcloud.gpm.matrix.backtrace;

import android.content.Context;

public class Backtrace {
    public enum Mode { Fp, Quicken, Dwarf }

    private static final Backtrace sInstance = new Backtrace();
    private Context mContext;
    private Mode mMode = Mode.Fp;
    private Mode mCommitted;

    public static Backtrace instance() { return sInstance; }

    public Backtrace configure(Context context) { mContext = context; return this; }

    public Backtrace setBacktraceMode(Mode mode) { mMode = mode; return this; }

    public void commit() {
        if (mContext == null) throw new IllegalStateException("configure first");
        mCommitted = mMode;
    }
}
