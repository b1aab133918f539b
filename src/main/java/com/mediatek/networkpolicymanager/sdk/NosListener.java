package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** A client's listener for fast-switch monitor events. */
public interface NosListener extends IInterface {
    void onMonitorStateChanged(int net, int state, Bundle extras) throws RemoteException;

    void onMonitorSensitivityChanged(int net, int sensitivity, Bundle extras) throws RemoteException;

    void onMonitorLocalLinkQualityAlarm(int net, int quality, Bundle extras) throws RemoteException;

    void onMonitorFullLinkQualityAlarm(int net, int quality, Bundle extras) throws RemoteException;

    void onListenerStateChanged(boolean active, Bundle extras) throws RemoteException;

    void onServiceDie() throws RemoteException;
}
