/*
 * Runs a one-time reflective initialisation of a class packed in a jar inside a shared core
 * directory, then hands the stored context and h_2 callback on to i_2.p. The constructor only
 * keeps the context and the callback, and a() is the single entry point. The jar step runs only
 * when v_2.i(a) is true. It also runs at most once per w_2.b() instance, because that instance's
 * flag is read and set under its lock. Every branch inside the guarded block ends with exactly one
 * log line that explains the outcome.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import loader.DexJarLoader;
import app.util.CommonUtils2;

import java.io.File;
import java.lang.reflect.Method;

public final class g_2 {
    public final Context a;
    public final h_2 b;

    public g_2(Context context, h_2 initCallback) {
        this.a = context;
        this.b = initCallback;
    }

    /**
     * Whether the jar step is skipped, fails or succeeds, every path that doesn't throw falls
     * through to i_2.p. So an early exit in the guarded block does not stop the callback hand-off.
     */
    public final void a() {
        if (v_2.i(a)) {
            int xreaderVer = t.f(a).a;
            v_2.i = false;
            w_2 state = w_2.b();
            Context context = a;
            // The flag is checked and later set inside this lock. That makes check-then-set
            // atomic, so concurrent callers cannot both load and invoke the jar.
            synchronized (state) {
                if (!state.a) {
                    String message;
                    // If the check against the named switch file returns false, the attempt ends
                    // here with a log line and nothing else changes.
                    if (!state.a(context, "bugly_switch.txt")) {
                        message = "bugly is forbiden!!";
                    } else {
                        b1_2.c();
                        File coreDir = b1_2.B(context);
                        if (coreDir != null) {
                            // File.listFiles() returns null for a path that is not a readable
                            // directory. Both that case and an empty directory take the same
                            // branch, which logs that the directory is empty.
                            if (coreDir.listFiles() != null && coreDir.listFiles().length > 0) {
                                String fileDir = coreDir.getAbsolutePath();
                                if (TextUtils.isEmpty(fileDir)) {
                                    message = "bugly init ,corePath is null";
                                } else {
                                    b1_2.c();
                                    File optDir = b1_2.B(context);
                                    if (optDir == null) {
                                        message = "bugly init ,optDir is null";
                                    } else {
                                        File jarPath = new File(fileDir, "tbs_bugly_dex.jar");
                                        Class<?> buglyManager = null;
                                        Class[] paramTypes = null;
                                        Object[] initArgs = null;
                                        String failure = null;
                                        try {
                                            // Any Throwable from building the loader or the
                                            // argument arrays is caught below and becomes the
                                            // failure message, which skips the invoke step
                                            // entirely.
                                            DexJarLoader loader = new DexJarLoader(jarPath.getParent(), context, new String[]{jarPath.getAbsolutePath()}, optDir.getAbsolutePath(), i_2.s_2);
                                            try {
                                                buglyManager = loader.classLoader.loadClass("com.tencent.smtt.tbs.bugly.TBSBuglyManager");
                                            } catch (Throwable ignored) {
                                            }
                                            // The parameter types must line up with initArgs in
                                            // order: Context, core directory path, then the SDK
                                            // and core version numbers converted to strings. If
                                            // they don't, getMethod cannot find the method.
                                            paramTypes = new Class[]{Context.class, String.class, String.class, String.class};
                                            initArgs = new Object[]{context, fileDir,
                                                    String.valueOf(WebView.getTbsSDKVersion(context)),
                                                    String.valueOf(WebView.getTbsCoreVersion(context))};
                                        } catch (Throwable e) {
                                            failure = "bugly init ,try init bugly failed(need new core):" + Log.getStackTraceString(e);
                                        }

                                        if (failure != null) {
                                            message = failure;
                                        } else {
                                            try {
                                                Method initBugly = buglyManager.getMethod("initBugly", paramTypes);
                                                initBugly.setAccessible(true);
                                                initBugly.invoke((Object) null, initArgs);
                                            } catch (Throwable ignored) {
                                            }

                                            // The flag is set once the invoke has been attempted,
                                            // whether or not it threw, so later calls on the same
                                            // state skip the whole block.
                                            state.a = true;
                                            message = "initTbsBuglyIfNeed success!";
                                        }
                                    }
                                }
                            } else {
                                message = "getTbsCoreShareDir is empty!";
                            }
                        } else {
                            message = "getTbsCoreShareDir is null";
                        }
                    }

                    // Each branch above assigns message exactly once, so a guarded attempt always
                    // produces one log line.
                    CommonUtils2.info("TbsExtensionFunMana", message);
                }
            }

        }

        i_2.p(a, b);
    }
}
