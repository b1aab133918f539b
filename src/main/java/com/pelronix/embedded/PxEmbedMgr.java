/*
 * Static front end to the native embedded UI library, shared by the whole process. StartUp records
 * the calling thread, creates a cache directory and reads screen metrics. It passes these, along
 * with font settings gathered beforehand, into PxEmbedNative.Startup, and on success starts a
 * frame tick on the main looper that reschedules itself. StartUp and ShutDown are reference
 * counted, and the final ShutDown must run on the StartUp thread; the MainThread* helpers only
 * post work to the main looper. Other helpers cover fonts, the clipboard, the keyboard overlay, a
 * meta VM created on first use, and a queue of runnables drained by executeUiRunnables.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.Native.PxNativeMarker;
import connection.service.MultiTypeHandler;
import centauri.CentauriHelper;
import render.FontManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 嵌入式管理：获得版本、初始化及清理所有嵌入式资源、帧时钟处理、字体及不同系统功能扩展、剪切板等其它各式各样的功能集合。
 */
@Keep
public class PxEmbedMgr {
    /**
     * Set to getApplicationContext() by StartUp and nulled only by a successful ShutDown; the
     * clipboard helpers use it without a null check, so they need a started manager.
     */
    public static Context gContext;  // 界面所依赖的 Application 对象供底层库查找资源、系统调用等

    /**
     * A weak reference, so the manager never keeps an Activity alive by itself; GetActivity
     * returns null once the activity is collected.
     */
    private static WeakReference<Activity> gActivity = new WeakReference<>(null); // StartUp 或 SetActivity 时赋值，ShutDown 时清空

    private static Handler gTickHandle = null;
    private static Runnable gRunnable = null;

    /**
     * gBeSupportNativeFont and the SystemFontAbility values below are handed to native only in
     * StartUp, and their setters refuse changes once started.
     */
    private static boolean gBeSupportNativeFont = true;  // 是否支持Native自带字体
    private static boolean gBeSupportSystemFont = false; // 是否内置支持系统字体，需要StartUp前设置
    private static PxSystemFontLoad gEmLoadSystemFontType = PxSystemFontLoad.EPxSystemFontLoadAll;  // 默认加载所有字体
    private static boolean gBeLoadSystemInAsync = false;
    /**
     * Read by StartUp; the matching setters also push a new value to native when already started.
     */
    private static String gStrSystemFontDefaultFontFamily = "";
    private static int gIntSystemFontDefaultSize = 0;

    private static boolean gBeSystemFontSupportFallBackFont = true;

    /**
     * Passed to native only in StartUp, so a change affects only the next real StartUp.
     */
    private static String gStrLibName = "";

    private static int gDpiRatio = 0;
    private static String gStrCachePath = null; // 外部(或内部)文件目录下的 /pelronix
    private static PxVm gPxMetaVm = null; // 底层Javascript 的 MetaVM
    /**
     * Computed in StartUp as densityDpi / 72 with integer division, e.g. 480 dpi gives 6.0; stays
     * 1.0 until then.
     */
    private static float gNumDpiRatio = 1.f; // Screen density ratio

    /**
     * Overwritten by StartUp: values under 10 become 16, others are used as given.
     */
    private static int gIntervalMS = 20; // Timer frame interval
    private static Handler gMainTickTimer = null;  // 主线程帧调度句柄
    /**
     * Created as EmbedTask(0) by StartUp and reposted by MainUIFrameTick after each tick; ShutDown
     * removes it from the handler and nulls it.
     */
    private static Runnable gMainRunnable = null;
    /**
     * A new MultiTypeHandler is created on each non-nested StartUp and handed to native Startup;
     * it is dropped on a successful ShutDown.
     */
    private static PxNativeMarker gIPxNativeEmbedListener = null;
    /**
     * Set by each non-nested StartUp before the native call, even one that fails; 0 beforehand.
     */
    private static long gMgrStartTid = 0;
    /**
     * A successful first StartUp sets this to 1, each later StartUp adds 1 and each ShutDown
     * subtracts 1. Teardown happens only when it reaches 0, e.g. two StartUps need two ShutDowns.
     */
    private static int gIntStartUpCount = 0;
    /**
     * Read only by StartUp, so SetCoreLibVersionTag must come before StartUp to have effect.
     */
    private static int gIntCoreLibVersionTag = 3;

    // Main UI Thread Runnables task support.
    static private Object gRunnablesLock = new Object();
    /**
     * Guarded by gRunnablesLock; runOnUiThread fills it and executeUiRunnables empties it.
     */
    static private List<Runnable> gRunnables = new LinkedList<>();

    /**
     * 确认是否初始化成功了
     */
    public static boolean IsStartUp() {
        // Asked from native on every call; no Java flag mirrors it.
        return PxEmbedNative.IsStartUp();
    }

    // 线程安全判断：按 thread id 判定是否与 StartUp 同一线程
    public static boolean IsSafeThread() {
        // Java thread ids are positive and gMgrStartTid starts at 0, so this is false on every
        // thread until StartUp has recorded one.
        return gMgrStartTid == Thread.currentThread().getId();
    }

    static PxViewContainer gPxEmbedView = null;

    public static void MainThreadStartUp(@NonNull Activity context, int nInterval) {
        // Only posts an EmbedJob carrying the interval and activity to the main looper and returns
        // at once; the caller gets no result.
        new Handler(Looper.getMainLooper()).post(
                new EmbedJob(
                        nInterval,
                        0,
                        context)
        );
    }

    public static void MainThreadCreatePxViewToMainUI(@NonNull Activity context, int width, int height, int xpos, int ypos, boolean bShowKeyboardOverlay, boolean bCaptureFocus, String midasDir) {
        // The task's constructor takes position before size, the reverse of this method's
        // parameter order.
        new Handler(Looper.getMainLooper()).post(new PxCreateViewTask(
                context,
                xpos,
                ypos,
                width,
                height,
                bShowKeyboardOverlay,
                bCaptureFocus,
                midasDir
        ));
    }

    public static void MainThreadShutDown() {
        // Posts EmbedTask(1) to the main looper; no ShutDown return code reaches the caller.
        new Handler(Looper.getMainLooper()).post(new EmbedTask(1));
    }

    public static void MainThreadDeletePxViewToMainUI(@NonNull Activity context) {
        // Posts an EmbedCleanup for the activity and returns without waiting.
        new Handler(Looper.getMainLooper()).post(new EmbedCleanup(context, 0));
    }

    /**
     * 添加字体
     *
     * @param fontName 字体名字
     * @param fontPath 字体文件路径
     * @return 0 两处均添加成功；1 仅字体管理器添加成功；2 仅底层添加成功；-2 均失败
     */
    public static int AddFontByPath(String fontName, String fontPath, boolean isBuiltin) {
        // Both registrations are always attempted, so a FontManager failure does not skip the
        // native one; e.g. manager ok and native nonzero gives 1.
        boolean beAddManager = FontManager.getInstance().ensureFont(fontName, fontPath);
        boolean beAddNative = (PxEmbedNative.AddInnerFontByPath(fontName, fontPath, isBuiltin) == 0);
        if (beAddManager && beAddNative) {
            return 0;
        } else if (beAddManager) {
            return 1;
        } else if (beAddNative) {
            return 2;
        }
        return -2;
    }

    /**
     * Same result codes as AddFontByPath: 0 both, 1 manager only, 2 native only, -2 neither; any
     * nonzero native return counts as failure.
     */
    public static int AddFontByBuffer(String fontName, byte[] font) {
        boolean beAddManager = FontManager.getInstance().addFontByBuffer(fontName, font);
        boolean beAddNative = (PxEmbedNative.AddInnerFontByBuffer(fontName, font) == 0);
        if (beAddManager && beAddNative) {
            return 0;
        } else if (beAddManager) return 1;
        else if (beAddNative) return 2;
        return -2;
    }

    /**
     * 关闭并释放所有资源；多次 StartUp 时需调用相同次数才会真正关闭，且必须与 StartUp 在同一线程
     *
     * @return 0 成功；1 仍有未配对的 StartUp；-2 线程不一致；-3 未初始化；其它为底层错误码
     */
    public static synchronized int ShutDown() {
        if (!IsStartUp()) {
            PxLog.Warn("PxEmbedMgr ShutDown error not startup !!!!!!!!!!!!!!!!!!!!");
            return -3;
        }

        // The decrement comes before the thread check, so a call from the wrong thread still uses
        // up one count.
        --gIntStartUpCount;

        if (gIntStartUpCount > 0) {
            PxLog.Warn("PxEmbedMgr ShutDown gIntStartUpCount:" + gIntStartUpCount);
            return 1;
        }

        // This check guards only the final teardown; nested ShutDowns from any thread already
        // returned 1.
        if (!IsSafeThread()) {
            PxLog.Error("PxEmbedMgr ShutDown must call same as StartUp thread");
            return -2;
        }

        // The meta VM is destroyed while the native library is still up.
        if (gPxMetaVm != null) {
            gPxMetaVm.Destroy(-1);
            gPxMetaVm = null;
        }

        // 释放底层库
        int nRet = PxEmbedNative.Shutdown();
        // Java-side state is cleared only when native shutdown returns 0; otherwise the frame
        // timer is not cancelled and gContext stays set.
        if (nRet == 0) {
            if (gMainTickTimer != null) {
                // Removing the pending callback stops the tick; MainUIFrameTick also stops
                // reposting once gMainTickTimer is null.
                gMainTickTimer.removeCallbacks(gMainRunnable);
                gMainRunnable = null;
                gMainTickTimer = null;
            }
            FontManager.release();
            CentauriHelper.release();
            gIPxNativeEmbedListener = null;
            gActivity = new WeakReference<>(null);
            gContext = null;
        } else {
            PxLog.Error("PxEmbedMgr ShutDown PxEmbedNative.Shutdown error ret:" + nRet);
        }
        return nRet;
    }

    public static void ThreadInit() {
        // Reaches native only while started; before StartUp it just logs an error and has no
        // effect.
        if (IsStartUp()) {
            PxEmbedNative.nativeThreadInit();
        } else {
            PxLog.Error("PxEmbedMgr ThreadInit not startup!!!");
        }
    }

    public static void ThreadUnInit() {
        if (IsStartUp()) {
            PxEmbedNative.nativeThreadUnInit();
        } else {
            PxLog.Error("PxEmbedMgr ThreadUnInit not startup!!!");
        }
    }

    public static int GetCoreLibVersionTag() {
        return gIntCoreLibVersionTag;
    }

    public static void SetCoreLibVersionTag(int intCoreLibVersionTag) {
        gIntCoreLibVersionTag = intCoreLibVersionTag;
    }

    /**
     * Null until StartUp runs, then the external files dir (or the internal one) plus "/pelronix";
     * ShutDown does not clear it.
     */
    public static String GetCachePath() {
        return gStrCachePath;
    }

    public static void OnStarted(Activity context) {
        if (!IsStartUp()) {
            return;
        }
    }

    public static void OnStopped(Activity context) {
        if (!IsStartUp()) {
            return;
        }
    }

    public static void OnPaused(Activity context) {
        if (!IsStartUp()) {
            return;
        }
    }

    public static void OnResumed(Activity context) {
        if (!IsStartUp()) {
            return;
        }
    }

    /**
     * 获取当前版本信息
     */
    public static String Version() {
        if (!IsStartUp()) {
            PxLog.Warn("PxEmbedMgr Get Version error not startup");
            // Returns an empty string, not null, when not started.
            return "";
        }

        return PxEmbedNative.Version();
    }

    /**
     * 设置App当前显示的界面
     *
     * @param activity 当前界面
     */
    public static void SetActivity(Activity activity) {
        // Replaces only the weak reference, not gContext, and releases KeyboardOverlay on every
        // call.
        gActivity = new WeakReference<>(activity);
        CentauriHelper.release();
    }

    /**
     * Whether to show virtual keys in the soft keyboard overlay window
     *
     * @param be show
     */
    public static void SetEnableKeyboardOverlay(boolean be) {
        // Stores 1 when shown and 2 when hidden.
        CentauriHelper.mode = be ? 1 : 2;
    }

    public static boolean BeEnableKeyboardOverlay() {
        // True only when mode is exactly 1.
        return CentauriHelper.mode == 1;
    }

    public static boolean SystemFontAbility(boolean gBeSupportSystemFont, PxSystemFontLoad gEmLoadSystemFontType, boolean gBeLoadSystemInAsync) {
        // The three-argument form keeps the current fallback-font setting.
        return SystemFontAbility(gBeSupportSystemFont, gEmLoadSystemFontType, gBeLoadSystemInAsync, PxEmbedMgr.gBeSystemFontSupportFallBackFont);
    }

    public static boolean SystemFontAbility(boolean gBeSupportSystemFont, PxSystemFontLoad gEmLoadSystemFontType, boolean gBeLoadSystemInAsync, boolean gBeSystemFontSupportFallBackFont) {
        // Parameters shadow the fields, hence the PxEmbedMgr. qualifiers. Values are accepted only
        // before StartUp; afterwards it returns false and changes nothing.
        if (!IsStartUp()) {
            PxEmbedMgr.gBeSupportSystemFont = gBeSupportSystemFont;
            PxEmbedMgr.gEmLoadSystemFontType = gEmLoadSystemFontType;
            PxEmbedMgr.gBeLoadSystemInAsync = gBeLoadSystemInAsync;
            PxEmbedMgr.gBeSystemFontSupportFallBackFont = gBeSystemFontSupportFallBackFont;
            return true;
        } else {
            PxLog.Error("system font must register before StartUp");
            return false;
        }
    }

    public static boolean NativeFontAbility(boolean bEnable) {
        // Same rule as SystemFontAbility: false and unchanged once started.
        if (!IsStartUp()) {
            gBeSupportNativeFont = bEnable;
            return true;
        } else {
            PxLog.Error("native font must register before StartUp");
            return false;
        }
    }

    /**
     * 匹配不上字体时，系统字体使用的字体名字
     */
    public static String GetSystemFontDefaultFontFamily() {
        return gStrSystemFontDefaultFontFamily;
    }

    public static void SetSystemFontDefaultFontFamily(String strFontFamily) {
        // Always stored so that StartUp passes it on; when already started it is also sent to
        // native at once.
        gStrSystemFontDefaultFontFamily = strFontFamily;
        if (IsStartUp()) {
            PxEmbedNative.nativeSetInnerDefaultFont(strFontFamily);
        }
    }

    public static int GetSystemFontDefaultFontSize() {
        return gIntSystemFontDefaultSize;
    }

    public static void SetSystemFontDefaultFontSize(int nSize) {
        gIntSystemFontDefaultSize = nSize;
        if (IsStartUp()) {
            PxEmbedNative.nativeSetInnerDefaultFontSize(gIntSystemFontDefaultSize);
        }
    }

    /**
     * 匹配不上字体时，NativFont使用的字体名字
     *
     * @param strFontFamily 字体名字
     */
    public static void SetNativeFontDefaultFontFamily(String strFontFamily) {
        // The native-font family lives in FontManager.threadPrefix, which StartUp reads back
        // through GetNativeFontDefaultFontFamily.
        FontManager.getInstance().threadPrefix = strFontFamily;
    }

    public static String GetNativeFontDefaultFontFamily() {
        return FontManager.getInstance().threadPrefix;
    }

    public static void SetNativeFontDefaultFontSize(int nSize) {
        // The size lives in FontManager.workerCount and reaches native through
        // GetNativeFontDefaultFontSize in StartUp.
        FontManager.getInstance().workerCount = nSize;
    }

    public static int GetNativeFontDefaultFontSize() {
        return FontManager.getInstance().workerCount;
    }


    public static Activity GetActivity() {
        // Null before StartUp, after a successful ShutDown, or once the activity is collected.
        return gActivity.get();
    }

    public static Context GetMainContext() {
        return gContext;
    }

    /**
     * 获取库名
     */
    public static String GetLibName() {
        return gStrLibName;
    }

    // 设置库名
    public static void SetLibName(String strLibName) {
        gStrLibName = strLibName;
    }

    public static float GetDPIRatio() {
        return gNumDpiRatio;
    }

    public static String HotUpdate(String strJson, int timeout) {
        // Returns null when not started or when the meta VM cannot be created; otherwise returns
        // the VM's reply to strJson within timeout.
        if (!IsStartUp()) {
            PxLog.Error("PxEmbedMgr HotUpdate not startup!!!");
            return null;
        }

        // Creates the VM with no listener on first use; once it exists, a listener passed later to
        // getMetaVM is ignored.
        if (getMetaVM(null) == null) {
            return null;
        }

        return gPxMetaVm.SendMessage(strJson, gPxMetaVm.VmId(), timeout);
    }

    public static void SetClipboard(String strValue) {
        // Depends on gContext from StartUp; the clip is created without a label.
        ClipboardManager cmb = (ClipboardManager) GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            ClipData clipBoardItem = ClipData.newPlainText(null, strValue);
            cmb.setPrimaryClip(clipBoardItem);
        }
    }

    public static String GetClipboard() {
        ClipboardManager cmb = (ClipboardManager) GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only item 0 is read; returns an empty string when there is no clip, no item, or the item
        // has no text.
        if (cmb != null && cmb.hasPrimaryClip() && cmb.getPrimaryClip().getItemCount() > 0) {
            CharSequence text = cmb.getPrimaryClip().getItemAt(0).getText();
            return text != null ? text.toString() : "";
        }
        return "";
    }

    /**
     * 专门处理Meta/算法虚拟机
     * getMetaVM
     *
     * @param listener 虚拟机事件监听，可为空
     */
    static public PxVm getMetaVM(PxVmListener listener) {
        // Built only once; the listener applies only to the call that creates the VM.
        if (gPxMetaVm == null) {
            gPxMetaVm = new PxVm();
            gPxMetaVm.SetPxVmListener(listener);
            gPxMetaVm.Init(true, -1);

            gPxMetaVm.DoFile("asset://metaJs/applet_loader_entrance", -1);

            // Block wait finished
            String strRet = gPxMetaVm.SendMessage("ready", gPxMetaVm.VmId(), 5000);
            if (!strRet.equals("ok")) {
                gPxMetaVm.Destroy(-1);
                gPxMetaVm = null;
                PxLog.Error("PxEmbedMgr getMetaVM Create MetaVM failed " + strRet);
            }
        }

        return gPxMetaVm;
    }

    static void MainUIFrameTick() {
        // Once the library is no longer started it returns without reposting, which ends the tick
        // chain.
        if (!IsStartUp()) {
            return;
        }
        long start = System.currentTimeMillis();
        // If the StartUp thread is the main thread, the full MainFrameTick runs here. Otherwise
        // only MainUIFrameTick runs, and MainFrameTick comes from FrameTick on the StartUp thread.
        if (IsSafeThread()) {
            PxEmbedNative.MainFrameTick();
        } else {
            PxEmbedNative.MainUIFrameTick();
        }

        // Subtracts the tick's own duration: with 20 ms, a 7 ms tick gives 13 ms, and a 25 ms tick
        // gives -5, clamped to 0 so the next tick posts at once.
        long interval = gIntervalMS - (System.currentTimeMillis() - start);  // 动态调整
        if (gMainTickTimer != null) {
            gMainTickTimer.postDelayed(gMainRunnable, Math.max(0, interval));
        }
    }

    // 不在主UI线程启动时，由外部定时调用进行帧处理，保持画面刷新
    public static void FrameTick() {
        // Acts only on the StartUp thread and only when that is not the main thread, because
        // otherwise the timer already runs MainFrameTick.
        if (!IsSafeThread()) return;
        if (PxEmbedNative.IsInMainThread()) return;
        if (PxEmbedMgr.IsStartUp()) {
            PxEmbedNative.MainFrameTick();
        }
    }

    // Executes all registered Main UI Thread Runnables.
    public static void executeUiRunnables() {
        // Runs queued runnables in insertion order, skipping nulls, while holding the lock;
        // runOnUiThread from another thread waits until the drain ends; entries added during the
        // drain run on the next call.
        synchronized (gRunnablesLock) {
            List<Runnable> pending = new LinkedList<>(gRunnables);
            gRunnables.clear();
            for (ListIterator<Runnable> it = pending.listIterator(); it.hasNext(); ) {
                Runnable entry = it.next();
                if (entry != null) {
                    entry.run();
                }
            }
        }
    }

    /**
     * Only queues the runnable, null included; nothing runs until executeUiRunnables is called.
     */
    public static void runOnUiThread(Runnable runnable) {
        synchronized (gRunnablesLock) {
            gRunnables.add(runnable);
        }
    }

    public static int StartUp(@NonNull Activity context, int nInterval) {
        PxLog.Warn("This function has been deprecated. Use int StartUp(@NonNull Activity activity, int nInterval, String strSecretKey) instead.");
        // Delegates with an empty secret key.
        return StartUp(context, nInterval, "");
    }

    public static synchronized int StartUp(@NonNull Activity context, int nInterval, String strSecretKey) {
        // A repeated StartUp only raises the count and returns 0; this call's context, interval
        // and key are ignored.
        if (IsStartUp()) {
            ++gIntStartUpCount;
            PxLog.Warn("PxEmbedMgr StartUp gIntStartUpCount:" + gIntStartUpCount);
            return 0;
        }

        // Recorded before native Startup, so even a failed attempt changes which thread
        // IsSafeThread accepts.
        gMgrStartTid = Thread.currentThread().getId();
        gIPxNativeEmbedListener = new MultiTypeHandler(4);
        File externalFilesDir = context.getExternalFilesDir(null);
        // Falls back to the internal files dir when getExternalFilesDir returns null; mkdir
        // creates only the last directory level.
        gStrCachePath = (externalFilesDir != null ? externalFilesDir.getAbsolutePath() : context.getFilesDir().getAbsolutePath()) + "/pelronix";
        File cache = new File(gStrCachePath);
        if (!cache.exists()) {
            cache.mkdir();
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int nWidth = dm.widthPixels;        // 屏幕宽（像素，如：480px）
        int nHeight = dm.heightPixels;      // 屏幕高（像素，如：800px）
        gNumDpiRatio = dm.densityDpi / 72;

        // Only the application context is kept strongly; the Activity is held weakly.
        gContext = context.getApplicationContext();
        gActivity = new WeakReference<>(context);
        int nRet = PxEmbedNative.Startup(
                gContext,
                gIPxNativeEmbedListener,
                gStrCachePath,
                gIntCoreLibVersionTag,
                nWidth,
                nHeight,
                gBeSupportNativeFont,
                GetNativeFontDefaultFontFamily(),
                GetNativeFontDefaultFontSize(),
                gBeSupportSystemFont,
                gEmLoadSystemFontType.ordinal(),
                gBeLoadSystemInAsync,
                gStrSystemFontDefaultFontFamily,
                gIntSystemFontDefaultSize,
                gBeSystemFontSupportFallBackFont,
                gStrLibName,
                strSecretKey
        );

        // The count and the frame timer are set up only on success; on failure the native code is
        // returned and no timer starts.
        if (nRet == 0) {
            gIntStartUpCount = 1;
            // 初始化扩展字体管理器
            FontManager.getInstance();

            // 主界面调度
            gMainTickTimer = new Handler(Looper.getMainLooper());
            gMainRunnable = new EmbedTask(0);
            // E.g. 5 gives 16 ms and 33 stays 33 ms.
            if (nInterval < 10) { // 间隔过小时使用 16ms
                gIntervalMS = 16;
            } else {
                gIntervalMS = nInterval;
            }
            // The tick always runs on the main looper, even when StartUp is called from another
            // thread; the first tick is posted without delay.
            gMainTickTimer.post(gMainRunnable);

            if (!PxEmbedNative.IsInMainThread()) {
                PxLog.Warn("PxEmbedMgr StartUp not in main UI thread, need custom to call FrameTick");
            }
        } else {
            PxLog.Warn("PxEmbedMgr StartUp error Code: " + nRet);
        }
        return nRet;
    }
}
