/*
 * Client-side entry point for fast switching through FastSwitchManager. Loading the class builds
 * the single instance and queries the service's version word, turning it into apkCapabilityCode
 * and apkCapability. addNosListener records a listener, its capability and the caller's pid in
 * FastSwitchManager's shared maps under stateLock. It then creates one FastSwitchListenerStub and
 * registers it once, so service events can be passed on to every listener. startMonitor adds this
 * process's uid, network type and interface name to pid-keyed maps before sending a config
 * request; ListenerDeathList later reads those entries to send a cleanup request when the
 * listener's process dies.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import model.FastSwitchInfo;
import unnamed.LogAndStringUtil;
import util.StringUtils;

public final class FastSwitchSdk {

    /**
     * Set by calculateApkCapability: -20 when no usable capability is found, 10 when the capped
     * max is below 1.0, 20 when it reaches 1.0, and -10 on the comma branch where the second value
     * exceeds 1.0. It keeps its old value if parsing throws.
     */
    public static int apkCapabilityCode = -20;

    public static final FastSwitchSdk instance;

    /**
     * Capability this SDK works with, capped at "1.0"; stays null when calculateApkCapability
     * finds no usable value.
     */
    public String apkCapability;

    static {
        FastSwitchSdk fastSwitchSdk = new FastSwitchSdk();
        fastSwitchSdk.apkCapability = null;
        // The returned string is ignored; the call is made for what it sets on apkCapability and
        // apkCapabilityCode, and it runs before instance is published.
        fastSwitchSdk.calculateApkCapability();
        log("Call getAPKCapability iCalculateAPKCapability:" + apkCapabilityCode);
        instance = fastSwitchSdk;
    }

    /**
     * Registers nosListener under a capability that must parse as a float, such as "1.0". If the
     * policy service is absent, all listeners are dropped and the service-side callback is
     * unregistered instead. Null, duplicate or unsupported-version requests are logged and
     * ignored.
     */
    public static void addNosListener(NosListener nosListener, String str) {
        log("Call addINOSListener capability:" + str);
        if (FastSwitchManager.getINetworkPolicyService2() == null) {
            synchronized (FastSwitchManager.stateLock) {
                FastSwitchManager.removeAllListeners();
            }
            FastSwitchManager.unregisterFastSwitchListener();
            FastSwitchManager.logError("[FastSwitch]: addINOSListener, INetworkPolicyService is not existed.");
        } else {
            synchronized (FastSwitchManager.stateLock) {
                if (nosListener == null) {
                    FastSwitchManager.logError("[FastSwitch]: addINOSListener, listener is null.");
                    return;
                } else if (FastSwitchManager.pendingListeners.contains(nosListener)) {
                    FastSwitchManager.logError("[FastSwitch]: addINOSListener, " + nosListener + " is duplicated.");
                    return;
                } else if (FastSwitchManager.queryVersion() <= 0) {
                    FastSwitchManager.logError("[FastSwitch]: addINOSListener fail, JXNPS_FAST_SWITCH is not supported.");
                    return;
                } else {
                    // At ten or more pending listeners, removeAllListeners runs before the new one
                    // is added, rather than the new one being rejected.
                    if (FastSwitchManager.pendingListeners.size() >= 10) {
                        FastSwitchManager.logError("[FastSwitch]: addINOSListener, >= 10, remove all old elements: " + FastSwitchManager.listeners.getRegisteredCallbackCount());
                        FastSwitchManager.removeAllListeners();
                    }
                    // A null or empty capability is rejected here, so Float.valueOf below never
                    // receives null; "abc" would fail there with NumberFormatException.
                    if (TextUtils.isEmpty(str)) {
                        FastSwitchManager.logError("[FastSwitch]: addINOSListener, " + nosListener + " works on null cap");
                        return;
                    } else {
                        // The capability has to be a number
                        try {
                            Float.valueOf(str).floatValue();
                        } catch (NumberFormatException e2) {
                            FastSwitchManager.logError("[FastSwitch]: addINOSListener fail capability:" + str);
                            return;
                        }
                        // Entries are keyed by listener or by this pid. The pid is also the
                        // RemoteCallbackList cookie that ListenerDeathList gets back as obj. A
                        // second listener from the same process overwrites the pid's capability.
                        FastSwitchManager.pidCapabilityMap.put(Process.myPid(), str);
                        FastSwitchManager.listenerCapabilityMap.put(nosListener, str);
                        FastSwitchManager.listenerPidMap.put(nosListener, Process.myPid());
                        FastSwitchManager.listeners.register(nosListener, Integer.valueOf(Process.myPid()));
                        FastSwitchManager.pendingListeners.add(nosListener);
                        FastSwitchManager.logInfo("[FastSwitch]: addINOSListener, listener = " + nosListener + ", capability: " + str + ", pid: " + Process.myPid());
                        try {
                            // The new listener is told at once that it is active; a
                            // RemoteException here is only logged and the registration stays.
                            nosListener.onListenerStateChanged(true, null);
                        } catch (RemoteException e) {
                            FastSwitchManager.logError("[FastSwitch]: addINOSListener onListenerStateChanged: " + e);
                        }
                    }
                }
            }
            // The stub and its service registration are set up only once at least one listener is
            // pending.
            if (!FastSwitchManager.pendingListeners.isEmpty()) {
                if (FastSwitchManager.fastSwitchListener == null) {
                    synchronized (FastSwitchManager.listenerLock) {
                        // Checked again under listenerLock so that two concurrent callers create
                        // only one stub.
                        if (FastSwitchManager.fastSwitchListener == null) {
                            // Interface id 0 makes the stub answer IFastSwitchListener
                            // transactions; attachInterface binds that descriptor to the stub
                            // itself.
                            FastSwitchListenerStub fastSwitchListenerStub = new FastSwitchListenerStub(0);
                            fastSwitchListenerStub.attachInterface(fastSwitchListenerStub, "com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener");
                            FastSwitchManager.fastSwitchListener = fastSwitchListenerStub;
                            FastSwitchManager.logInfo("[FastSwitch]: getIFastSwitchListener() successful!");
                        }
                    }
                }
                synchronized (FastSwitchManager.listenerLock) {
                    // isFastSwitchListenerRegistered keeps the stub from being registered with the
                    // service twice; later calls only log.
                    if (FastSwitchManager.fastSwitchListener != null && !FastSwitchManager.listenerRegistered) {
                        FastSwitchManager.logDebug("[FastSwitch]: registerIFastSwitchListener: " + FastSwitchManager.fastSwitchListener);
                        FastSwitchManager.addFastSwitchListener(FastSwitchManager.fastSwitchListener);
                        FastSwitchManager.listenerRegistered = true;
                    } else {
                        FastSwitchManager.logError("[FastSwitch]: registerIFastSwitchListener, sIsIFastSwitchListenerRegistered:" + FastSwitchManager.listenerRegistered);
                    }
                }
            }
        }
    }

    public static void log(String str) {
        LogAndStringUtil.logInfo("JXNPSSDK: null:", str, "NOSManager");
    }

    /**
     * Records the caller's uid, network type 4 and interface name ("default" when the bundle has
     * none) under its pid, then sends the bundle as a FastSwitchInfo with 4 and 3. The bundle must
     * not be null.
     */
    public static void startMonitor(Bundle bundle) {
        log("Call startMonitor networkType:" + 4 + ", Interface name:" + bundle.getString("interfacename", "default"));
        synchronized (FastSwitchManager.stateLock) {
            FastSwitchManager.listenerApidMap.put(Process.myPid(), Process.myUid());
            FastSwitchManager.listenerIfNameMap.put(Process.myPid(), 4);
            FastSwitchManager.pidInterfaceNameMap.put(Process.myPid(), bundle.getString("interfacename", "default"));
        }
        FastSwitchManager.configFastSwitchInfo(new FastSwitchInfo(4, 3, bundle));
    }

    /**
     * Queries the service's version word and returns the capability this SDK can use, or null,
     * setting apkCapability and apkCapabilityCode on the way.
     */
    public final String calculateApkCapability() {
        log("Call calculateAPKCapability sdkCapability:1.0");
        FastSwitchInfo queryInfo = new FastSwitchInfo(1, 19, null);
        String calculatePlatformCapability = null;
        if (FastSwitchManager.queryVersion() <= 0) {
            FastSwitchManager.logError("[FastSwitch]: getNOSServerCapability fail, JXNPS_FAST_SWITCH is not supported");
        } else {
            int ret = FastSwitchManager.configFastSwitchInfoWithIntResult(queryInfo);
            // Only a positive ret is decoded. Example: 0x0102 gives max "1.2" and no min;
            // 0x00010008 gives max "0.8", and because bits 16-30 are nonzero, min "0.1", which is
            // appended after a comma as "0.8,0.1".
            if (ret > 0) {
                // Bits 8-15 and 0-7 hold the max version, bits 24-30 and 16-23 an optional min version
                String cap = String.valueOf((0xff00 & ret) >> 8) + "." + String.valueOf(ret & 0xff);
                if ((0x7fff0000 & ret) > 0) {
                    cap = StringUtils.joinToBuilder(cap, ",").append(String.valueOf((0x7f000000 & ret) >> 24)).append(".")
                            .append(String.valueOf((0xff0000 & ret) >> 16)).toString();
                }
                FastSwitchManager.logInfo("[FastSwitch]: getNOSServerCapability, ret = " + ret + ", cap = " + cap);
                if (TextUtils.isEmpty(cap)) {
                    FastSwitchManager.logError("[FastSwitch]: calculatePlatformCapability c is null");
                } else {
                    try {
                        String max = cap.split(",")[0];
                        String min = cap.split(",").length > 1 ? cap.split(",")[1] : "";
                        // The max is capped at "1.0", so "1.2" becomes "1.0" and "0.8" stays. A
                        // min above the capped max gives null, for example max "0.1" with min
                        // "0.2".
                        calculatePlatformCapability = Float.valueOf(max).floatValue() > Float.valueOf("1.0").floatValue() ? "1.0" : max;
                        if (!TextUtils.isEmpty(min)) {
                            if (!(Float.valueOf(calculatePlatformCapability).floatValue() >= Float.valueOf(min).floatValue())) {
                                FastSwitchManager.logError("[FastSwitch]: calculatePlatformCapability max:" + max + ", min:" + min + ", curNPMcap1.0");
                                calculatePlatformCapability = null;
                            } else {
                                calculatePlatformCapability = calculatePlatformCapability + "," + min;
                            }
                        }
                    } catch (NumberFormatException | NullPointerException e) {
                        FastSwitchManager.logError("[FastSwitch]: calculatePlatformCapability e:" + e);
                        calculatePlatformCapability = null;
                    }
                }
            } else {
                FastSwitchManager.logError("[FastSwitch]: getNOSServerCapability fail");
            }
        }
        // Only the text before the first comma is used below, so "0.8,0.1" becomes "0.8"; a null
        // or empty result becomes null.
        String str = TextUtils.isEmpty(calculatePlatformCapability) ? null : calculatePlatformCapability.split(",")[0];
        String apkcapability = null;
        calculation:
        {
            float valueOf;
            try {
                // A null capability maps to -1, which lands in the -20 case.
                valueOf = str == null ? -1.0f : Float.valueOf(str).floatValue();
            } catch (NumberFormatException e) {
                log("calculateAPKCapability (cap == null) ? (float) -1.0 : Float.valueOf(cap) NumberFormatException" + e);
                // Leaving the labelled block skips the code update and returns null.
                break calculation;
            } catch (NullPointerException e2) {
                log("calculateAPKCapability (cap == null) ? (float) -1.0 : Float.valueOf(cap) NullPointerException" + e2);
                break calculation;
            }
            // Trace: "0.8" sets code 10 and apkCapability "0.8"; "1.0" sets 20 and "1.0"; -1 sets
            // -20 and leaves apkCapability unchanged.
            if (valueOf <= 0.0f) {
                apkCapabilityCode = -20;
            } else if (valueOf >= Float.valueOf("1.0").floatValue()) {
                if (str.split(",").length > 1) {
                    try {
                        if (Float.valueOf(str.split(",")[1]).floatValue() > Float.valueOf("1.0").floatValue()) {
                            apkCapabilityCode = -10;
                        } else {
                            apkCapabilityCode = 20;
                            this.apkCapability = "1.0";
                        }
                    } catch (NumberFormatException e) {
                        log("calculateAPKCapability Float.valueOf(cap.split(\",\")[1]) NumberFormatException" + e);
                        break calculation;
                    } catch (NullPointerException e2) {
                        log("calculateAPKCapability Float.valueOf(cap.split(\",\")[1]) NullPointerException" + e2);
                        break calculation;
                    }
                } else {
                    apkCapabilityCode = 20;
                    this.apkCapability = "1.0";
                }
            } else {
                apkCapabilityCode = 10;
                this.apkCapability = String.valueOf(valueOf);
            }
            // In the -20 case this returns whatever apkCapability already held, which is null on
            // the first call from the static initializer.
            apkcapability = this.apkCapability;
        }
        log("[FastSwitch]: calculateAPKCapability, SDK Capability = 1.0, APK Capability = " + apkcapability);
        return apkcapability;
    }
}
