/*
 * Gathers a snapshot of device, app, locale, storage, CPU, memory, GPU and display facts, plus
 * bit-coded hints of su binaries and virtual-machine traces, and hands them to native code in one
 * call. The constructor drives everything: initDeviceInfo fills identity, locale, time zone and
 * internal-storage fields first, then the constructor adds package, GPU, CPU, memory and screen
 * values before calling GPMNativeHelper.initNativeDeviceInfo and nativeSetEngineInfo. Most readers
 * parse /proc or /sys files and turn any failure into a fallback value such as -1, 0, 8, "NA" or
 * "N/A". getCpuFreq keeps a static cache shared by every instance.
 */
package com.tencent.gcloud.gpm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.tdm.TDataMaster;
import com.tencent.beacon.core.wup.d_2;
import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.share.TGPAHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import unnamed.LogAndStringUtil;
import util.StringUtils;

public class DeviceInfoHelper {
    /**
     * Order matters: isDeviceRooted reports the 1-based position of the first path found, so
     * inserting entries shifts the codes already reported.
     */
    private static final String[] SU_FILES;
    /**
     * Each index is a bit position in the left value of GetVmInfo. Keep the order, and stay under
     * 31 entries because the bit is built from an int shift.
     */
    private static final String[] VM_INFO_FILES;
    /**
     * Pairs of file path and keyword; each index is a bit position in the right value of
     * GetVmInfo, with the same order and size rules as VM_INFO_FILES.
     */
    private static final Pair<String, String>[] VM_INFO_FILES_WITH_KEYWORDS;
    /**
     * External flash sizes in MB; initDeviceInfo always sets both to 0.
     */
    private int mEfAvailableSz;
    private int mEfSz;
    private int mIfAvailableSz;
    /**
     * Internal flash total size in MB, narrowed from the long that getPathSz returns.
     */
    private int mIfSz;
    public String mAndroidId = "";
    public String mBrand = "";
    public int mAppBuildVersion;
    public String mAppDistVersion = "";
    public String mBundleId = "";
    public long mCpuCore = 0;
    public String mCpuName = "";
    public String mDeviceId = "";
    public String mEngineVersion = "";
    public String mExtDir = "";
    public String mGfxRenderer = "";
    public String mGfxVendor = "";
    public String mGfxVersion = "";
    public String mMacAddr = "";
    public String mModel = "";
    public long mMaxCpuFreq = 0;
    public long mMinCpuFreq = 0;
    public int mOsSDKLevel;
    public String mQIMEI = "";
    public String mQccBrand = "";
    public String mSysVersion = "";
    /**
     * Total RAM in MB from getMemoryinMB; -1 when /proc/meminfo could not be parsed.
     */
    public long mTotalMem = 0;
    public long mTotalSpace;
    private String mAbi = "";
    private int mTimeZoneOffsetInSecond = 0;
    private String mCountry = "";
    private Context mContext;
    private String mLanguage = "";
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    private String mSoc = "";
    private String mTGPAXid = "";
    private String mTimeZone = "";
    private String mTimeZoneGMT = "";

    /**
     * Chooses which sysfs file getTargetCpuFreq reads: cpuinfo_min_freq or cpuinfo_max_freq.
     */
    public enum CPUFREQ {
        MIN,
        MAX
    }

    static {
        // Besides the usual su locations, the list holds a few other binary names under
        // /system/bin and /system/xbin, each in both directories.
        SU_FILES = new String[]{"/su", "/su/bin/su", "/sbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/system/xbin/su", "/system/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/system/bin/cufsdosck", "/system/xbin/cufsdosck", "/system/bin/cufsmgr", "/system/xbin/cufsmgr", "/system/bin/cufaevdd", "/system/xbin/cufaevdd", "/system/bin/conbb", "/system/xbin/conbb"};
        VM_INFO_FILES = new String[]{"/system/lib/vbox", "/system/lib/ko", "/system/bin/qemud", "/system/bin/qemu-props", "/sys/bus/virtio", "/sys/class/misc/vbox", "/sys/class/misc/vhost", "/sys/class/misc/qemu"};
        VM_INFO_FILES_WITH_KEYWORDS = new Pair[]{new Pair("/proc/iomem", "qemu-pipe"), new Pair("/proc/iomem", "goldfish"), new Pair("/proc/iomem", "vbox"), new Pair("/proc/ioports", "virtio"), new Pair("/proc/ioports", "goldfish"), new Pair("/proc/misc", "vbox"), new Pair("/proc/misc", "qemu"), new Pair("/proc/kallsyms", "goldfish"), new Pair("/proc/kallsyms", "qemu"), new Pair("/proc/kallsyms", "kvm"), new Pair("/proc/kallsyms", "vbox")};
    }

    /**
     * The whole body shares one try block, so the first exception skips every later step, both
     * native calls included, and leaves the remaining fields at their defaults. initDeviceInfo
     * must run first because it fills the locale, storage, ABI and identity fields passed to
     * native code.
     */
    public DeviceInfoHelper(Context context, String engineVersion) {
        this.mContext = context;
        try {
            initDeviceInfo();
            this.mTGPAXid = TGPAHelper.getXid();
            Pair<String, Integer> ret = getPkgVersionInfo(context);
            this.mAppDistVersion = ret.getLeft();
            this.mAppBuildVersion = ret.getRight();
            this.mEngineVersion = engineVersion;
            // The GPU info is fetched again here, although initDeviceInfo already stored the same
            // three fields.
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(this.mContext, true);
            this.mGfxVendor = gpuInfo.getVendor();
            this.mGfxRenderer = gpuInfo.getRender();
            this.mGfxVersion = gpuInfo.getVersion();
            this.mSoc = getHardwareInfo();
            GPMLogger.d("SOC: " + this.mSoc);
            // May store -1 when the meminfo parse fails; the value is later narrowed to int for
            // native code.
            this.mTotalMem = (long) getMemoryinMB();
            try {
                // An empty type name asks for the app's base external files directory; it may be
                // null when external storage is unavailable, and then mExtDir stays empty.
                File fs = context.getExternalFilesDir("");
                if (fs != null) {
                    this.mExtDir = fs.getPath();
                }
            } catch (Exception ex) {
                GPMLogger.e("get external path error");
                this.mExtDir = "";
            }
            this.mBrand = Hardware.MANUFACTURER;
            this.mQccBrand = Hardware.BRAND;
            this.mModel = Hardware.MODEL;
            this.mBundleId = this.mContext.getPackageName();
            // Always lies between 1 and 10 because of the fallbacks and the single-digit pattern
            // in getCpuCoreNum.
            this.mCpuCore = (long) getCpuCoreNum();
            // getCpuFreq returns (max, min) in GHz; multiplying by 1000 gives MHz, e.g. 2.85
            // becomes 2850. The second call reuses the cached pair when both values were positive.
            this.mMaxCpuFreq = (long) ((int) (((Float) getCpuFreq((int) this.mCpuCore).getLeft()).floatValue() * 1000.0f));
            this.mMinCpuFreq = (long) ((int) (((Float) getCpuFreq((int) this.mCpuCore).getRight()).floatValue() * 1000.0f));
            // Reads /proc/cpuinfo a second time, so mCpuName gets the same string as mSoc.
            this.mCpuName = getHardwareInfo();
            this.mSysVersion = Build.VERSION.RELEASE;
            // If getRealMetrics fails, the metrics keep their default zero width and height, and
            // those zeros reach native code.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            try {
                WindowManager wm = (WindowManager) this.mContext.getSystemService("window");
                if (wm != null) {
                    // Real metrics give the full display size, including areas that system bars
                    // would take from the app window.
                    wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                }
            } catch (Exception ex2) {
                GPMLogger.d("get display info error" + ex2.getMessage());
            }
            this.mScreenWidth = displayMetrics.widthPixels;
            this.mScreenHeight = displayMetrics.heightPixels;
            Pair<Long, Long> vmInfo = GetVmInfo();
            // The order of these arguments is the native signature; mDeviceId is passed in two
            // places. isDeviceRooted, isWifiEnable5GHz and GetVmInfo run only here, so a throw
            // from any of them ends the constructor at this point.
            GPMNativeHelper.initNativeDeviceInfo(this.mMacAddr, this.mDeviceId, this.mBrand, this.mModel, this.mAbi, this.mGfxVendor, this.mGfxRenderer, this.mGfxVersion, (int) this.mCpuCore, (int) this.mTotalMem, (int) this.mMaxCpuFreq, (int) this.mMinCpuFreq, this.mOsSDKLevel, this.mSysVersion, this.mDeviceId, this.mSoc, this.mIfSz, this.mIfAvailableSz, this.mEfSz, this.mEfAvailableSz, this.mCountry, this.mTimeZone, this.mTGPAXid, this.mQIMEI, this.mEngineVersion, this.mExtDir, this.mScreenWidth, this.mScreenHeight, isDeviceRooted(), displayMetrics.xdpi, displayMetrics.ydpi, isWifiEnable5GHz(context), this.mTimeZoneOffsetInSecond, this.mTimeZoneGMT, this.mLanguage, ((Long) vmInfo.getLeft()).longValue(), ((Long) vmInfo.getRight()).longValue());
            EngineMetaInfoHandler engineInfo = EngineMetaInfoHandler.getEngineMetaInfo();
            GPMNativeHelper.nativeSetEngineInfo(this.mGfxVendor, this.mGfxRenderer, this.mGfxVersion, engineInfo.getEngineVersion(), engineInfo.getGraphicApi(), engineInfo.getGraphicMemInfo(), engineInfo.isGraphicMT() ? 1 : 0, engineInfo.getSupportRenderTargetCount(), engineInfo.isOpenGLES() ? 1 : 0, engineInfo.getBuildType());
        } catch (Exception e) {
            d_2.w(e, new StringBuilder("init error: "));
        }
    }

    // Each hit sets the bit of its index: left for existing files, right for keyword matches.
    public static Pair<Long, Long> GetVmInfo() {
        // The bits are distinct powers of two, so each += has the effect of an OR. Example: only
        // /system/bin/qemud at index 2 gives a file score of 4; /proc/misc containing "qemu" at
        // index 6 gives a keyword score of 64.
        long keywordScore = 0;
        long fileScore = 0;
        int i = 0;
        try {
            while (i < VM_INFO_FILES.length) {
                File tmpFile = new File(VM_INFO_FILES[i]);
                if (tmpFile.exists()) {
                    fileScore += (long) (1 << i);
                    GPMLogger.w(VM_INFO_FILES[i] + " exist vm info file");
                }
                i++;
            }
            int i2 = 0;
            while (i2 < VM_INFO_FILES_WITH_KEYWORDS.length) {
                Pair<String, String> unit = VM_INFO_FILES_WITH_KEYWORDS[i2];
                if (containsKeyword((String) unit.getLeft(), (String) unit.getRight())) {
                    keywordScore += (long) (1 << i2);
                    GPMLogger.w((String) unit.getLeft() + " contains vm info " + ((String) unit.getRight()));
                }
                i2++;
            }
        } catch (Throwable err) {
            GPMLogger.e(err.getMessage());
        }
        return new Pair(Long.valueOf(fileScore), Long.valueOf(keywordScore));
    }

    /**
     * Returns true on the first /proc/mounts line that is vfat or under /mnt, is backed by
     * /dev/block/vold, and is none of the secure, asec, obb, device-mapper or tmpfs mounts. A read
     * error returns false.
     */
    private boolean checkMountStat() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/mounts")), "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else if ((line.contains("vfat") || line.contains("/mnt")) && line.contains("/dev/block/vold") && !line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs")) {
                    try {
                        reader.close();
                    } catch (IOException e2) {
                        GPMLogger.e("checkMountStat2" + e2.getMessage());
                    }
                    return true;
                }
            }
            try {
                reader.close();
            } catch (IOException e) {
                GPMLogger.e("checkMountStat2" + e.getMessage());
            }
            return false;
        } catch (Exception ex) {
            GPMLogger.e("checkMountStat1" + ex.getMessage());
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                    GPMLogger.e("checkMountStat2" + e4.getMessage());
                }
            }
            return false;
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                    GPMLogger.e("checkMountStat2" + e3.getMessage());
                }
            }
            throw th;
        }
    }

    /**
     * Scans the file line by line and stops at the first line containing the keyword. A file that
     * is missing or unreadable counts as no match.
     */
    private static boolean containsKeyword(String path, String keyword) {
        BufferedReader reader = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            reader = new BufferedReader(new FileReader(path));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else if (line.contains(keyword)) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        GPMLogger.e(e.getMessage());
                    }
                    return true;
                }
            }
            try {
                reader.close();
            } catch (IOException e2) {
                GPMLogger.e(e2.getMessage());
            }
            return false;
        } catch (Exception e4) {
            GPMLogger.e(e4.getMessage());
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e5) {
                    GPMLogger.e(e5.getMessage());
                }
            }
            return false;
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e6) {
                    GPMLogger.e(e6.getMessage());
                }
            }
            throw th;
        }
    }

    @SuppressLint({"NewApi"})
    private static String getCpuABI() {
        // The ABIs are joined with no separator, e.g. "arm64-v8aarmeabi-v7a"; isArch86 depends
        // only on substring search, so this still works for it.
        StringBuffer cpuABIS = new StringBuffer();
        if (Build.SUPPORTED_ABIS == null) {
            return "na";
        }
        for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
            cpuABIS.append(Build.SUPPORTED_ABIS[i]);
        }
        return cpuABIS.toString();
    }

    /**
     * Counts entries under /sys/devices/system/cpu named cpu0 to cpu9. The pattern matches whole
     * names, so cpu10 and higher are not counted. The result falls back to 8 when the directory
     * cannot be listed, when it holds no match, or when an exception occurs.
     */
    public static int getCpuCoreNum() {
        int cpuCore = 8;
        try {
            class CpuFilter implements FileFilter {
                CpuFilter() {
                }

                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            CpuFilter filter = new CpuFilter();
            File[] files = dir.listFiles(filter);
            if (files != null) {
                cpuCore = files.length;
            }
        } catch (Exception e) {
            cpuCore = 8;
        }
        if (cpuCore >= 32) {
            cpuCore = 8;
        }
        if (cpuCore <= 0) {
            return 8;
        }
        return cpuCore;
    }

    /**
     * A sentinel of -1 means not computed yet; it is static, so every instance shares one result.
     */
    private static Pair<Float, Float> sCPUFreqPair = new Pair(Float.valueOf(-1.0f), Float.valueOf(-1.0f));

    /**
     * Both bounds come from each core's maximum frequency, so the right value is the smallest
     * per-core maximum, not a minimum clock. Example: cores reading 1.8 and 2.4 GHz give (2.4,
     * 1.8). Readings of 0.1 GHz or less, including the -1 error value, are ignored.
     */
    public static Pair<Float, Float> getCpuFreq(int core) {
        if (sCPUFreqPair.getLeft().floatValue() > 0.0f && sCPUFreqPair.getRight().floatValue() > 0.0f) {
            return sCPUFreqPair;
        }
        float minFreq = 10.0f;
        float maxFreq = 0.0f;
        for (int i = 0; i < core; i++) {
            float f = getTargetCpuFreq(i, CPUFREQ.MAX);
            if (f > 0.1f && f < minFreq) {
                minFreq = f;
            }
            if (f > 0.1f && maxFreq < f) {
                maxFreq = f;
            }
        }
        GPMLogger.i("FREQ: " + minFreq + "  " + maxFreq);
        // Left is max and right is min. If no core gave a reading, max stays 0 and min stays 10,
        // and the next call computes the pair again because the cache check fails.
        sCPUFreqPair = new Pair(Float.valueOf(maxFreq), Float.valueOf(minFreq));
        return sCPUFreqPair;
    }

    /**
     * Uses reflection to reach StorageManager.getVolumeList and the StorageVolume getters, then
     * returns the path of the first volume that reports itself removable. Returns null when none
     * is found or when any reflective step fails.
     */
    private String getExtendedMemoryPath(Context context) {
        StorageManager mStorageManager = (StorageManager) context.getSystemService("storage");
        if (mStorageManager == null) {
            return null;
        }
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList", new Class[0]);
            if (getVolumeList == null) {
                return null;
            }
            Method getPath = storageVolumeClazz.getMethod("getPath", new Class[0]);
            if (getPath == null) {
                return null;
            }
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable", new Class[0]);
            if (isRemovable == null) {
                return null;
            }
            Object mResult = getVolumeList.invoke(mStorageManager, new Object[0]);
            if (mResult == null) {
                return null;
            }
            int length = Array.getLength(mResult);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(mResult, i);
                if (storageVolumeElement != null) {
                    Object volumePath = getPath.invoke(storageVolumeElement, new Object[0]);
                    Object removable = isRemovable.invoke(storageVolumeElement, new Object[0]);
                    if (volumePath != null && removable != null) {
                        String mPath = String.valueOf(volumePath);
                        // The reflected result is a boxed Boolean; going through its string form
                        // turns it back into a primitive.
                        if (Boolean.parseBoolean(String.valueOf(removable))) {
                            return mPath;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        }
        return null;
    }

    // Only the first "Hardware" line of /proc/cpuinfo is looked at.
    public static String getHardwareInfo() {
        BufferedReader reader = null;
        String[] hardWareStr;
        String cpuInfo;
        int hardWareLen;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/cpuinfo")), StandardCharsets.UTF_8), 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else if (line.contains("Hardware")) {
                    // Example: "Hardware : Qcom X" splits into the key and " Qcom X", and the
                    // value is trimmed and lowercased before use.
                    hardWareStr = line.split(":");
                    if (hardWareStr != null && hardWareStr.length >= 2 && hardWareStr[1] != null) {
                        cpuInfo = hardWareStr[1].trim().toLowerCase(Locale.ENGLISH);
                        hardWareLen = cpuInfo.length();
                        // 27 is the length of the vendor prefix being tested. A value exactly that
                        // long, or without the prefix, is returned whole; a longer one returns
                        // only the text after the prefix.
                        if (!cpuInfo.startsWith("qualcomm technologies, inc ") || hardWareLen <= 27) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return cpuInfo;
                        }
                        String socName = cpuInfo.substring(27).trim();
                        if (socName != null && socName.length() != 0) {
                            try {
                                reader.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            return socName;
                        }
                    }
                    // A Hardware line with no value after the colon, or one whose remainder after
                    // the prefix is blank, stops the scan, and the method returns "NA". An
                    // exception returns "N/A" instead.
                    break;
                }
            }
            try {
                reader.close();
            } catch (IOException e7) {
                e7.printStackTrace();
            }
            return "NA";
        } catch (Exception e3) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            return "N/A";
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    @SuppressLint({"NewApi"})
    public static Pair<Long, Long> getInternalFlashSz(Context context) {
        // The context parameter is not read; only the data directory of the device is measured.
        Long szTotal = Long.valueOf(0);
        File pathFile = Environment.getDataDirectory();
        if (pathFile == null) {
            return new Pair(szTotal, szTotal);
        }
        return getPathSz(pathFile);
    }

    public static int getMemoryinMB() {
        BufferedReader reader = null;
        // Example first line "MemTotal:  3809876 kB" splits into three parts; 3809876 >> 10 gives
        // 3720 MB. A line without a second token throws, and the catch below leaves mem at -1.
        int mem = -1;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/meminfo")), StandardCharsets.UTF_8), 8192);
            String line = reader.readLine();
            if (line == null) {
                mem = 0;
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String[] split = line.split("\\s+");
                if (split == null || split.length < 1) {
                    mem = -1;
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    // kB to MB
                    mem = Integer.valueOf(split[1]).intValue() >> 10;
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e4) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            throw th;
        }
        return mem;
    }

    // Total and available size in MB.
    @SuppressLint({"NewApi"})
    private static Pair<Long, Long> getPathSz(File path) {
        // Example: block size 4096 and 30,000,000 blocks give 122,880,000,000 bytes, and >> 20
        // gives 117187 MB. A path that StatFs cannot stat throws to the caller.
        Long szTotal = Long.valueOf(0);
        if (path == null) {
            return new Pair(szTotal, szTotal);
        }
        String patch = path.getPath();
        StatFs statFs = new StatFs(patch);
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        long availableCount = statFs.getAvailableBlocksLong();
        return new Pair(Long.valueOf((blockCount * blockSize) >> 20), Long.valueOf((availableCount * blockSize) >> 20));
    }

    /**
     * Returns ("N/A", -1) when the context, its application info, the package manager or the
     * version name is missing, or when the package lookup fails.
     */
    public static Pair<String, Integer> getPkgVersionInfo(Context context) {
        PackageInfo packageInfo = null;
        if (context == null || context.getApplicationInfo() == null) {
            return new Pair("N/A", Integer.valueOf(-1));
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!(packageInfo == null || packageInfo.versionName == null)) {
                // Uses the int versionCode field, so only the low part of a long version code is
                // available here.
                return new Pair(packageInfo.versionName, Integer.valueOf(packageInfo.versionCode));
            }
        }
        return new Pair("N/A", Integer.valueOf(-1));
    }

    // Frequency in GHz, rounded up to two decimals; -1 on read or parse failure.
    private static float getTargetCpuFreq(int i, CPUFREQ type) {
        String path;
        if (type == CPUFREQ.MIN) {
            path = LogAndStringUtil.concatIntText(i, "/sys/devices/system/cpu/cpu", "/cpufreq/cpuinfo_min_freq");
        } else if (type == CPUFREQ.MAX) {
            path = LogAndStringUtil.concatIntText(i, "/sys/devices/system/cpu/cpu", "/cpufreq/cpuinfo_max_freq");
        } else {
            return -1.0f;
        }
        BufferedReader br = null;
        try {
            // LogAndStringUtil.concatIntText builds the path with the core index between the two
            // parts, e.g. .../cpu3/cpufreq/cpuinfo_max_freq for core 3.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8));
            String line = br.readLine();
            if (line == null) {
                float result = 0.0f;
                try {
                    br.close();
                } catch (IOException e) {
                }
                return result;
            } else if ("".equals(line.trim())) {
                float f = 0.0f;
                try {
                    br.close();
                } catch (IOException e2) {
                }
                return f;
            } else {
                float cur = Float.parseFloat(line.trim()) / 1000000.0f;
                // The float is widened to double first, so tiny binary errors can push the value
                // to the next hundredth when rounding up.
                float result2 = new BigDecimal((double) cur).setScale(2, RoundingMode.UP).floatValue();
                try {
                    br.close();
                } catch (IOException e3) {
                }
                return result2;
            }
        } catch (IOException e4) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e5) {
                    return -1.0f;
                }
            }
            return -1.0f;
        } catch (NumberFormatException e7) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e8) {
                }
            }
            return -1.0f;
        } catch (Throwable th) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e10) {
                }
            }
            throw th;
        }
    }

    private void initDeviceInfo() {
        try {
            // keeps the ClassNotFoundException handler below legal for the compiler
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // touches the TDM SDK before its info is read
            int reportMode = TDataMaster.TDM_REPORT_STANDARD_MODE;
            // Android ID, device ID, MAC address, total space and QIMEI all come from
            // TDMInfoHelper; if that class cannot be loaded, these fields keep their empty
            // defaults.
            TDMInfoHelper tdmInfo = new TDMInfoHelper();
            this.mAndroidId = tdmInfo.mAndroidId;
            this.mDeviceId = tdmInfo.mDeviceId;
            this.mMacAddr = tdmInfo.mMacAddr;
            this.mTotalSpace = tdmInfo.mTotalSpace;
            this.mQIMEI = tdmInfo.mQIMEI;
        } catch (ClassNotFoundException e) {
            GPMLogger.d("do not use tdm info");
        }
        this.mCountry = Locale.getDefault().getCountry();
        if (this.mCountry == null) {
            this.mCountry = "";
        }
        this.mLanguage = Locale.getDefault().getLanguage();
        TimeZone zone = TimeZone.getDefault();
        this.mTimeZone = zone.getID();
        // Standard time with the short style, so daylight saving is not reflected.
        this.mTimeZoneGMT = zone.getDisplayName(false, 0);
        // The raw offset excludes daylight saving; e.g. 28,800,000 ms gives 28800 seconds.
        this.mTimeZoneOffsetInSecond = zone.getRawOffset() / 1000;
        if (this.mTimeZone == null) {
            this.mTimeZone = "";
        }
        Pair<Long, Long> sz = getInternalFlashSz(this.mContext);
        // The MB values from getPathSz are narrowed to int for the native call.
        this.mIfSz = ((Long) sz.getLeft()).intValue();
        this.mIfAvailableSz = ((Long) sz.getRight()).intValue();
        this.mEfSz = 0;
        this.mEfAvailableSz = 0;
        this.mOsSDKLevel = Build.VERSION.SDK_INT;
        this.mAbi = getCpuABI();
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(this.mContext, true);
        this.mGfxVendor = gpuInfo.getVendor();
        this.mGfxRenderer = gpuInfo.getRender();
        this.mGfxVersion = gpuInfo.getVersion();
    }

    /**
     * Checks every supported ABI, not only the primary one, so a device that lists x86 anywhere
     * returns true.
     */
    public static boolean isArch86() {
        return getCpuABI().toLowerCase().contains("x86");
    }

    // 100 for test-keys builds, else the 1-based index of the first su file found, or 0.
    public static int isDeviceRooted() {
        // su_exists grows with each miss, so on a hit it equals the 1-based position. Example: the
        // first match is "/sbin/su" at index 2, so the method returns 3. The test-keys check comes
        // after the scan and overrides any match.
        int retv = 0;
        int su_exists = 1;
        String[] strArr = SU_FILES;
        int i = 0;
        while (true) {
            if (i >= strArr.length) {
                break;
            } else if (StringUtils.exists(strArr[i])) {
                retv = su_exists;
                break;
            } else {
                su_exists++;
                i++;
            }
        }
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return 100;
        }
        if (retv == 0) {
            return 0;
        }
        return su_exists;
    }

    public static boolean isWifiEnable5GHz(Context context) {
        // Reports whether the adapter supports the 5 GHz band. A null WifiManager would throw
        // here.
        return ((WifiManager) context.getSystemService("wifi")).is5GHzBandSupported();
    }

    // (1,1): no external mount, (2,2): no removable volume, (3,3): bad path.
    public Pair<Long, Long> getExternalFlashSz(Context context) {
        // Each failure code is a pair of equal small values, so callers can tell it apart from a
        // real size only by its magnitude.
        if (!checkMountStat()) {
            return new Pair(Long.valueOf(1), Long.valueOf(1));
        }
        String extPath = getExtendedMemoryPath(context);
        if (extPath == null) {
            return new Pair(Long.valueOf(2), Long.valueOf(2));
        }
        GPMLogger.d("ExternalFlashSz is :" + extPath);
        File extFile;
        try {
            extFile = new File(extPath);
        } catch (Exception ex) {
            GPMLogger.e("ExternalMem error: " + ex.getMessage());
            return new Pair(Long.valueOf(3), Long.valueOf(3));
        }
        return getPathSz(extFile);
    }

    /**
     * Updates only the Java field; the engine version already passed to native code in the
     * constructor is not resent.
     */
    public void setEngineVersion(String engineVersion) {
        this.mEngineVersion = engineVersion;
    }
}
