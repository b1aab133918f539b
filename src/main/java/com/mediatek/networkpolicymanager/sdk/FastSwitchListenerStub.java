/*
 * Binder stub that takes calls from the service and routes them by interfaceId. With id 0 it acts
 * as the fast-switch listener. An info notification is checked and then passed, under stateLock,
 * to each registered NosListener that FastSwitchManager.needReport selects. A native-service-died
 * call resets fast-switch state. Any other id acts as a permission callback whose calls are read
 * and acknowledged with no other effect. Both kinds answer the standard descriptor query with
 * their own name.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import model.FastSwitchInfo;
import util.StringUtils;

/**
 * One class serves two Binder interfaces; asBinder returns the stub itself for either.
 */
public final class FastSwitchListenerStub extends Binder implements IInterface {
    // 0 serves IFastSwitchListener, any other value INotifiPermissionCallback
    public final int interfaceId;

    public FastSwitchListenerStub(int i) {
        super();
        this.interfaceId = i;
    }

    @Override
    public final IBinder asBinder() {
        int i = this.interfaceId;
        return this;
    }

    /**
     * Returns true when the code was handled; unknown codes go to Binder.onTransact.
     */
    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        int i3 = this.interfaceId;
        boolean z = true;
        switch (i3) {
            case 0:
                String str = "com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener";
                if (i != 1) {
                    if (i != 2) {
                        // 1598968902 is IBinder.INTERFACE_TRANSACTION, the standard descriptor
                        // query, answered by writing the interface name.
                        if (i != 1598968902) {
                            z = super.onTransact(i, parcel, parcel2, i2);
                            break;
                        } else {
                            parcel2.writeString(str);
                            break;
                        }
                    } else {
                        // Code 2 reports that the native fast-switch service died; resetFastSwitch
                        // clears the SDK state and nothing is written back.
                        parcel.enforceInterface(str);
                        FastSwitchManager.logError("[FastSwitch]: onNativeFastSwitchServiceDied");
                        FastSwitchManager.resetFastSwitch();
                        break;
                    }
                } else {
                    parcel.enforceInterface(str);
                    // Code 1 is a notification; a non-zero int flag comes before the
                    // FastSwitchInfo parcelable, and zero means none was sent.
                    FastSwitchInfo fastSwitchInfo = parcel.readInt() != 0 ? FastSwitchInfo.CREATOR.createFromParcel(parcel) : null;
                    int i4 = fastSwitchInfo.action;
                    int i5 = fastSwitchInfo.net;
                    int i6 = fastSwitchInfo.state;
                    int i7 = fastSwitchInfo.sensitivity;
                    int i8 = fastSwitchInfo.localLinkQuality;
                    int i9 = fastSwitchInfo.fullLinkQuality;
                    Bundle bundle = fastSwitchInfo.extras;
                    if (bundle == null) {
                        FastSwitchManager.logError("[FastSwitch]: onFastSwitchInfoNotify, b is null");
                        break;
                    } else {
                        // Missing keys become empty strings, so one isEmpty check covers absent
                        // and blank values; all three must be set or the notification is dropped
                        // after a log line.
                        String string = bundle.getString("platformcapability") != null ? bundle.getString("platformcapability") : "";
                        String string2 = bundle.getString("apkpid") != null ? bundle.getString("apkpid") : "";
                        String string3 = bundle.getString("interfacename") != null ? bundle.getString("interfacename") : "";
                        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(string2) || TextUtils.isEmpty(string3)) {
                            FastSwitchManager.logError(StringUtils.joinFiveToBuilder("[FastSwitch]: onFastSwitchInfoNotify, empty item, pfcap:", string, ", ifname:", string3, ", apid:").append(string2).toString());
                        } else {
                            synchronized (FastSwitchManager.stateLock) {
                                // beginBroadcast takes a snapshot of the registered listeners and
                                // returns their count, which the loops index. Holding stateLock
                                // makes dispatch wait for addNosListener and onCallbackDied, which
                                // take the same lock.
                                int beginBroadcast = FastSwitchManager.listeners.beginBroadcast();
                                if (beginBroadcast < 1) {
                                    FastSwitchManager.logError("[FastSwitch]: onFastSwitchInfoNotify, no INOSListener, Need check who registerFastSwitchListener.");
                                    return z;
                                } else {
                                    String str2 = "[FastSwitch]: onFastSwitchInfoNotify, action:" + i4 + ", reportCapability:" + string + ", ifname:" + string3 + ", apid:" + string2 + ", net:" + i5;
                                    try {
                                        int index = 0;
                                        // Each action picks one listener method and one field: 101
                                        // state, 102 sensitivity, 103 local link quality, 104 full
                                        // link quality, each with net and the bundle. For example,
                                        // action 103 with localLinkQuality 2 calls
                                        // onMonitorLocalLinkQualityAlarm(net, 2, bundle).
                                        switch (i4) {
                                            case 101:
                                                FastSwitchManager.logInfo(str2 + ", state:" + i6);
                                                while (index < beginBroadcast) {
                                                    NosListener nosListener = (NosListener) FastSwitchManager.listeners.getBroadcastItem(index);
                                                    // needReport decides per listener from the bundle,
                                                    // so a notification can reach only some listeners.
                                                    if (FastSwitchManager.needReport(bundle, nosListener)) {
                                                        try {
                                                            nosListener.onMonitorStateChanged(i5, i6, bundle);
                                                        } catch (Exception e3) {
                                                            FastSwitchManager.logError("onFastSwitchInfoNotify fail: " + e3);
                                                        }
                                                    }
                                                    index++;
                                                }
                                                break;
                                            case 102:
                                                FastSwitchManager.logInfo(str2 + ", MonitorSensitivity:" + i7);
                                                while (index < beginBroadcast) {
                                                    NosListener nosListener2 = (NosListener) FastSwitchManager.listeners.getBroadcastItem(index);
                                                    if (FastSwitchManager.needReport(bundle, nosListener2)) {
                                                        try {
                                                            nosListener2.onMonitorSensitivityChanged(i5, i7, bundle);
                                                        } catch (Exception e3) {
                                                            FastSwitchManager.logError("onFastSwitchInfoNotify fail: " + e3);
                                                        }
                                                    }
                                                    index++;
                                                }
                                                break;
                                            case 103:
                                                FastSwitchManager.logInfo(str2 + ", LocalLinkQuality:" + i8);
                                                while (index < beginBroadcast) {
                                                    NosListener nosListener3 = (NosListener) FastSwitchManager.listeners.getBroadcastItem(index);
                                                    if (FastSwitchManager.needReport(bundle, nosListener3)) {
                                                        try {
                                                            nosListener3.onMonitorLocalLinkQualityAlarm(i5, i8, bundle);
                                                        } catch (Exception e3) {
                                                            FastSwitchManager.logError("onFastSwitchInfoNotify fail: " + e3);
                                                        }
                                                    }
                                                    index++;
                                                }
                                                break;
                                            case 104:
                                                FastSwitchManager.logInfo(str2 + ", FullLinkQuality:" + i9);
                                                while (index < beginBroadcast) {
                                                    NosListener nosListener4 = (NosListener) FastSwitchManager.listeners.getBroadcastItem(index);
                                                    if (FastSwitchManager.needReport(bundle, nosListener4)) {
                                                        try {
                                                            nosListener4.onMonitorFullLinkQualityAlarm(i5, i9, bundle);
                                                        } catch (Exception e3) {
                                                            FastSwitchManager.logError("onFastSwitchInfoNotify fail: " + e3);
                                                        }
                                                    }
                                                    index++;
                                                }
                                                break;
                                            default:
                                                FastSwitchManager.logError("[FastSwitch]: onFastSwitchInfoNotify, unsupported action:" + i4);
                                                break;
                                        }
                                    } catch (RuntimeException e) {
                                        // A failure outside a listener call ends the whole
                                        // switch, so listeners later in the snapshot miss this
                                        // notification; it is only logged.
                                        FastSwitchManager.logError("onFastSwitchInfoNotify fail: " + e);
                                    } catch (Exception e2) {
                                        FastSwitchManager.logError("onFastSwitchInfoNotify fail, Exception: " + e2);
                                    }
                                }
                                // RemoteCallbackList allows one broadcast at a time, so
                                // finishBroadcast has to follow beginBroadcast before the next
                                // notification can start one.
                                FastSwitchManager.listeners.finishBroadcast();
                            }
                        }
                    }
                }
                return z;
            default:
                // Permission callback: codes 1 and 2 check the descriptor, code 2 reads and
                // discards an int and a string, and both reply with no exception.
                String str3 = "com.mcs.aidl.INotifiPermissionCallback";
                if (i != 1) {
                    if (i != 2) {
                        if (i != 1598968902) {
                            return super.onTransact(i, parcel, parcel2, i2);
                        }
                        parcel2.writeString(str3);
                        return true;
                    }
                    parcel.enforceInterface(str3);
                    parcel.readInt();
                    parcel.readString();
                } else {
                    parcel.enforceInterface(str3);
                }
                parcel2.writeNoException();
                return true;
        }
        return z;
    }
}
