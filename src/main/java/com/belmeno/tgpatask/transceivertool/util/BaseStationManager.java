package com.belmeno.tgpatask.transceivertool.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.HashMap;
import java.util.List;

/** Follows the serving cell: its id and signal level (dBm) for the detection reports. */
public class BaseStationManager {
    private static final BaseStationManager INSTANCE = new BaseStationManager();
    private PhoneStateListener listener = null;
    private volatile String dbm = "";

    public static BaseStationManager getInstance() {
        return INSTANCE;
    }

    /** The listener needs a Looper, so it is made and registered on the main thread. */
    public void register() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                synchronized (BaseStationManager.this) {
                    TelephonyManager tm = telephony();
                    if (tm == null || listener != null) {
                        return;
                    }
                    listener = new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength s) {
                            dbm = s.getCellSignalStrengths().isEmpty() ? "" : String.valueOf(s.getCellSignalStrengths().get(0).getDbm());
                        }
                    };
                    tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        });
    }

    /** Posted to the main thread too, so it always follows the register it undoes. */
    public void unregister() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                synchronized (BaseStationManager.this) {
                    TelephonyManager tm = telephony();
                    if (tm != null && listener != null) {
                        tm.listen(listener, PhoneStateListener.LISTEN_NONE);
                    }
                    listener = null;
                }
            }
        });
    }

    /** "cid" (LTE cell id, or "" without location permission) and "dbm". */
    public HashMap<String, Object> getBaseStation() {
        HashMap<String, Object> map = new HashMap<>();
        String cid = "";
        TelephonyManager tm = telephony();
        Context context = TransceiverManager.getInstance().getAppContext();
        if (tm != null && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            List<CellInfo> cells = tm.getAllCellInfo();
            if (cells != null) {
                for (CellInfo c : cells) {
                    if (c.isRegistered() && c instanceof CellInfoLte) {
                        cid = String.valueOf(((CellInfoLte) c).getCellIdentity().getCi());
                        break;
                    }
                }
            }
        }
        map.put("cid", cid);
        map.put("dbm", dbm);
        return map;
    }

    private TelephonyManager telephony() {
        Context context = TransceiverManager.getInstance().getAppContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
