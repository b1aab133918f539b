/*
 * Creates, feeds and drives one embedded script VM. startUp prepares the embedded runtime and
 * routes its logs. loadVM builds the VM under a double-checked lock, installs its listener, loads
 * the core module and then every plugin (a native library plus a script path, which may be swapped
 * for a hot-update URI), and then ticks it forever on the calling thread. Outgoing messages wait
 * in cacheMsssage until the VM reports that all modules are loaded, and after that they go into
 * messages, which the tick loop drains. Both entry points share vmInited and initLock, so startUp
 * does nothing once loadVM has set vmInited.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tdm.MSDKTDMNativeProxy;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxExternalData;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxLogGroup;
import com.pelronix.embedded.PxLogLevel;
import com.pelronix.embedded.PxLogListener;
import com.pelronix.embedded.PxVmListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MSDKScriptVMManager {

    private static String MODULE_CORE = "MSDKPIXCore";
    private static String MODULE_DIR = "msdkpix";

    /**
     * OnMessage compares incoming VM messages with this exact text, and a match triggers the
     * one-time completion sequence instead of being forwarded to the listener.
     */
    private static final String MODULE_LOAD_FINISH_MAGIC = "All msdk js are loaded";

    /**
     * Assigned once inside the initLock block and read without the lock by sendAsyncMessage;
     * volatile makes the assignment visible to other threads.
     */
    private static volatile MSDKPxVmWrapper vm;
    /**
     * Read outside the lock for the fast path and re-read inside it; it is set true only after all
     * modules have been executed.
     */
    private static volatile boolean vmInited = false;

    private static Object initLock = new Object();

    /**
     * Holds messages sent before the VM exists or before MSDKPIXInit reports its libraries loaded;
     * sendCacheMessage flushes it when the load-finished message arrives.
     */
    private static ConcurrentLinkedQueue<String> cacheMsssage = new ConcurrentLinkedQueue<>();
    /**
     * Filled by sendAsyncMessage once the VM is ready and emptied by the tick loop in loadVM.
     */
    private static ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<>();

    private static String getModuleJSPath(boolean hotUpdate, String moduleName) {
        String uri = "asset://" + MODULE_DIR + "/" + moduleName;
        MSDKLog.d("", "loadModule, uri: " + uri);
        if (hotUpdate) {
            try {
                // Strips the "MSDKPIX" prefix before building hot-update params, so "MSDKPIXCore"
                // becomes "Core"; other names pass through unchanged.
                String onlyName = moduleName.startsWith("MSDKPIX") ? moduleName.substring("MSDKPIX".length()) : moduleName;
                String hotUpdateParams = MSDKPIXHotUpdateManager.getHotUpdateParams(
                        onlyName,
                        moduleName,
                        uri);
                String hotUpdateFileUri = MSDKPIXHotUpdateManager.HotUpdate(hotUpdateParams, 1000);
                if (hotUpdateFileUri != null) {
                    // Trimming first means a reply made only of whitespace is treated as empty and
                    // falls back to the asset URI.
                    hotUpdateFileUri = hotUpdateFileUri.trim();
                }

                if (!TextUtils.isEmpty(hotUpdateFileUri)) {
                    MSDKLog.d("", "hot update params: " + hotUpdateParams + ", hotUpdateFileUri: " + hotUpdateFileUri);
                    uri = hotUpdateFileUri;
                } else {
                    MSDKLog.e("", "hot update uri is empty!");
                }
            } catch (Exception e) {
                MSDKLog.e("", "hot update failed!");
            }
        }

        return uri;
    }

    /**
     * Must run after vm has been created and initialised, because every collected path is passed
     * to vm.DoFile at the end.
     */
    private static void loadModules(boolean pixFaasUpdate) {
        AssetManager am = MSDKPlatform.getActivityCur().getAssets();

        long startTime = System.currentTimeMillis(); // Record start time
        // The native library directory is listed once here and the same list is reused for every
        // plugin name below.
        ArrayList<String> soFiles = scanSoFiles();
        long endTime = System.currentTimeMillis(); // Record end time
        long executionTime = endTime - startTime;
        Log.d("MSDKPIX", "loadModules: scan cost " + executionTime + " ms");

        List<String> jsPaths = new ArrayList<>();
        // The core path goes in first, and DoFile runs paths in list order, so the core script
        // always executes before any plugin script.
        jsPaths.add(getModuleJSPath(pixFaasUpdate, MODULE_CORE));

        StringBuilder plugins = new StringBuilder();
        try {
            String[] names = am.list(MODULE_DIR);
            if (names != null) {
                for (String name : names) {
                    // Every other entry in the asset directory counts as a plugin. Each of the
                    // three steps has its own try, so a failure in one step still lets the other
                    // two run for that plugin.
                    if (!MODULE_CORE.equals(name)) {
                        try {
                            loadSoFile(soFiles, name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            jsPaths.add(getModuleJSPath(pixFaasUpdate, name));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Drops any leading path so only the bare entry name is used to build
                            // the plugin list.
                            int index = name.lastIndexOf("/");
                            if (index != -1) {
                                name = name.substring(index + 1);
                            }

                            // "MSDKPIXPay" then "MSDKPIXShare" would give "Pay,Share". An entry
                            // named exactly "MSDKPIX" leaves an empty name and is skipped, and
                            // entries without the prefix are never listed.
                            if (name.startsWith("MSDKPIX")) {
                                name = name.substring("MSDKPIX".length());
                                if (!TextUtils.isEmpty(name)) {
                                    if (!TextUtils.isEmpty(plugins)) {
                                        plugins.append(",");
                                    }
                                    plugins.append(name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Written only when am.list returned a non-null array, so a listing failure leaves
                // "all_plugins" untouched.
                MSDKWare.set("all_plugins", plugins.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each DoFile call is guarded on its own, so a module that throws does not stop the
        // modules after it from loading.
        for (String path : jsPaths) {
            try {
                vm.DoFile(path, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The verifier runs last, after every module, and it is not guarded, so an exception here
        // propagates out of loadModules into loadVM.
        vm.DoFile("asset://verifier", -1);
    }

    /**
     * Matches "lib" + name + ".so" without regard to case, and loads only the first match. For
     * "MSDKPIXPay" the file "libMSDKPIXPay.so" becomes the System.loadLibrary name "MSDKPIXPay".
     * If nothing matches, only an error is logged.
     */
    public static void loadSoFile(ArrayList<String> soFiles, String name) {
        try {
            String targetLibName = "lib" + name + ".so";
            for (String soFile : soFiles) {
                if (soFile.equalsIgnoreCase(targetLibName)) {
                    String libName = soFile.replace("lib", "").replace(".so", "");
                    Log.i("MSDKPIX", "Loading .so file : " + libName);
                    System.loadLibrary(libName);
                    return;
                }
            }
            Log.e("MSDKPIX", "SO file not found in the array: " + targetLibName);
        } catch (Exception e) {
            Log.e("MSDKPIX", "Error loading .so file for path: " + name, e);
        }
    }

    /**
     * Only the first caller to find vmInited false does the work, and that call never returns:
     * after loading, it stays in the tick loop while still holding initLock. Later callers see
     * vmInited true and return at once.
     */
    public static void loadVM(final IMSDKVMListener listener) {
        if (!vmInited) {
            synchronized (initLock) {
                if (!vmInited) {
                    vm = new MSDKPxVmWrapper();
                    vm.SetPxVmListener(new PxVmListener() {
                        @Override
                        public void OnInternalError(int i, String s) {
                            MSDKLog.e("", "PixVM OnInternalError : " + i + ", " + s);
                            try {
                                MSDKLog.e("", "PixVM OnInternalError : " + i + ", " + s);
                                HashMap<String, String> reportMap = new HashMap<>();
                                reportMap.put("type", "OnInternalError");
                                reportMap.put("vm", "core");
                                reportMap.put("code", String.valueOf(i));
                                reportMap.put("msg", s);
                                MSDKTDMNativeProxy.innerReportLog("OnInternalError", reportMap);
                            } catch (Exception e) {
                                MSDKLog.e("", "PixVM report log error : " + e.getMessage());
                            }
                        }

                        @Override
                        public void OnDestroy() {
                            MSDKLog.e("", "PixVM OnDestroy");
                        }

                        @Override
                        public int OnExternalOpen(String scheme, String page, String command_string,
                                                  boolean b, PxExternalData pxExternalData) {
                            MSDKLog.e("", "PixVM OnExternalOpen : " + scheme + ", " + page + ", " + command_string + ", " + b);
                            // Every external open request is answered with 0 after logging.
                            return 0;
                        }

                        @Override
                        public void OnExternalClose() {
                            MSDKLog.e("", "PixVM OnExternalClose");
                        }

                        @Override
                        public void OnLoadComplete(String s, int i) {
                            MSDKLog.e("", "PixVM OnLoadComplete : " + i + ", " + s);
                            // Only a non-zero status reaches the listener, as a failure; success
                            // is signalled by the load-finished message instead.
                            if (i != 0) {
                                if (listener != null) {
                                    listener.onVmInitComplete(false, s != null ? s : "create vm failed");
                                }
                            }
                        }

                        @Override
                        public void OnMessage(final String strMsg) {
                            // The completion order is: tell MSDKPIXInit that the scripts are
                            // loaded, send the verify message, post success to the main thread,
                            // run the pending init callbacks, then flush cached messages. The
                            // flush runs on this callback's thread, not the main thread.
                            if (MODULE_LOAD_FINISH_MAGIC.equals(strMsg)) {
                                MSDKPIXInit.jsDidLoadExtJavaLib();
                                MSDKPIXMessageUtils.sendMsgToJs("", "MSDKPIXVerify", null);
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onVmInitComplete(true, "success");
                                        }
                                    }
                                });
                                MSDKPIXInit.executeCallbacks();
                                sendCacheMessage();
                                return;
                            }
                            // Every other message is handed to the listener on the main thread.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onReceiveMessage(strMsg);
                                    }
                                }
                            });
                        }
                    });
                    // The VM is initialised before loadModules, because loadModules runs script
                    // files on it immediately.
                    vm.Init(false, 0);
                    boolean pixFaasUpdate = MSDKPIXINI.isPixFaasUpdate();
                    loadModules(pixFaasUpdate);
                    // Set before the endless loop, so it becomes visible to other threads while
                    // this thread keeps initLock.
                    vmInited = true;
                    MSDKPxVmWrapper hotUpdateVM;

                    // The hot-update VM is fetched once; it is ticked only when hot update is
                    // enabled and it is non-null.
                    if (pixFaasUpdate) {
                        hotUpdateVM = MSDKPIXHotUpdateManager.getHotUpdateVM();
                    } else {
                        hotUpdateVM = null;
                    }

                    // Each pass ticks the VM or VMs, drains queued messages and sleeps. Every step
                    // has its own try, so one failure never ends the loop.
                    while (true) {
                        try {
                            vm.Tick();
                        } catch (Exception e) {
                            MSDKLog.e("", "PixVM tick failed : " + e.getMessage());
                        }

                        if (pixFaasUpdate && hotUpdateVM != null) {
                            try {
                                hotUpdateVM.Tick();
                            } catch (Exception e) {
                                MSDKLog.e("", "PixVM hotUpdateVM tick failed : " + e.getMessage());
                            }
                        }

                        try {
                            // Until MSDKPIXInit reports its libraries loaded, queued messages stay
                            // in the queue and are sent on a later pass.
                            if (MSDKPIXInit.isLoadLibDone()) {
                                String msg = null;
                                while ((msg = messages.poll()) != null) {
                                    vm.SendMessage(msg, vm.VmId(), 0);
                                }
                            }
                        } catch (Exception e) {
                            MSDKLog.e("", e.toString());
                        }

                        try {
                            // Integer division makes this 16 ms, which gives roughly 60 ticks per
                            // second.
                            Thread.sleep(1000 / 60);
                        } catch (InterruptedException e) {
                            MSDKLog.e("", "PixVM tick sleep error : " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns bare file names such as "libfoo.so", not paths. When there is no activity, the
     * directory is blank or missing, or listing fails, the list comes back empty.
     */
    public static ArrayList<String> scanSoFiles() {
        ArrayList<String> soFiles = new ArrayList<>();

        try {
            if (MSDKPlatform.getActivity() != null) {
                String nativeLibraryDir = MSDKPlatform.getActivity().getApplicationInfo().nativeLibraryDir;
                if (nativeLibraryDir == null || nativeLibraryDir.trim().isEmpty()) {
                    return soFiles;
                }

                File dir = new File(nativeLibraryDir);
                if (dir.exists() && dir.isDirectory()) {
                    // 过滤出所有的.so文件
                    File[] files = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            try {
                                // 检查文件是否以.so为扩展名
                                return file.getName().endsWith(".so");
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }

                        }
                    });

                    if (files != null) {
                        for (File file : files) {
                            // Only names are kept, because loadSoFile compares names and loads by
                            // library name, not by path.
                            soFiles.add(file.getName()); // 只添加.so文件的文件名
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return soFiles;
    }

    /**
     * Chooses the queue from state at the time of the call. Before the VM exists or the libraries
     * are loaded, a message goes to cacheMsssage; after that it goes to messages for the tick
     * loop.
     */
    public static void sendAsyncMessage(String msg) {
        if (vm == null || !MSDKPIXInit.isLoadLibDone()) {
            cacheMsssage.offer(msg);
        } else {
            messages.offer(msg);
        }
    }

    /**
     * Polls until the queue is empty, so messages reach the VM in the order they were cached. It
     * expects vm to be non-null, which holds because it is only called from the VM's own listener.
     */
    private static void sendCacheMessage() {
        String msg = null;
        while (true) {
            msg = cacheMsssage.poll();
            if (msg == null) {
                break;
            }
            vm.SendMessage(msg, vm.VmId(), 0);
        }
    }

    /**
     * Runs its body only while vmInited is false, and takes initLock to do so. Hot-update
     * parameters are initialised on each such call, and PxEmbedMgr is started only if it is not
     * already started.
     */
    public static void startUp() {
        if (!vmInited) {
            synchronized (initLock) {
                if (!vmInited) {
                    // 获取热更新需要的参数
                    MSDKPIXHotUpdateManager.initParams();
                    if (!PxEmbedMgr.IsStartUp()) {
                        Activity activity = MSDKPlatform.getActivityCur();
                        if (activity != null) {
                            // Without a current activity the runtime is not started, but the log
                            // listener below is still registered.
                            PxEmbedMgr.StartUp(activity, 0, PxVMUtils.getPixEncryptKey());
                        }

                        // The listener is added only when this call found the runtime not started,
                        // which keeps later calls from registering it again.
                        PxLog.AddLogListener(new PxLogListener() {
                            @Override
                            public void LogOutPut(PxLogGroup pxLogGroup, PxLogLevel pxLogLevel, String s) {
                                // Maps runtime log levels onto MSDKLog: Debug to d, Log to w,
                                // Warn to e, Error to d. Log lines containing the "already
                                // loaded" addon notice are dropped.
                                switch (pxLogLevel) {
                                    case EPxLogLevelDebug:
                                        MSDKLog.d("", s);
                                        break;
                                    case EPxLogLevelLog:
                                        if (s.contains("Try load addon already loaded")) {
                                            break;
                                        }
                                        MSDKLog.w("", s);
                                        break;
                                    case EPxLogLevelWarn:
                                        MSDKLog.e("", s);
                                        break;
                                    case EPxLogLevelError:
                                        MSDKLog.d("", s);
                                        break;
                                }
                            }
                        });
                    }

                    // Java and JNI logging follow the INI debug flag and are applied on every call
                    // made before the VM is initialised.
                    PxLog.EnableJavaLog(MSDKPIXINI.isDebug());
                    PxLog.EnableJniLog(MSDKPIXINI.isDebug());
                }
            }
        }
    }
}
