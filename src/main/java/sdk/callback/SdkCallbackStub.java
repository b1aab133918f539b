/*
 * Receives Binder calls and routes them by kind to the owner object. Kinds 0 and 1 serve a
 * BridgeCallback: a string goes to its bridge, or scene integers go to its sceneHelper. Kind 2
 * serves a PigeonRegistrar: it stores the kit version, translates JSON phone-state reports for the
 * registrar's delegate, and checks haptic switch status for vibration levels. Registrar fields are
 * read and written under PigeonRegistrar.lock.
 */
package sdk.callback;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import device.phone.PigeonRegistrar;

import haptics.HapticsAdapter;

import translator.KeyWrapper;
import translator.Translator;
import translator.TranslatorFactory;

import unnamed.LogAndStringUtil;

public final class SdkCallbackStub extends Binder implements IInterface {
    
    /**
     * Selects the onTransact branch. The first constructor supplies 0 or 1 and the PigeonRegistrar
     * constructor supplies 2. Any value other than 0 or 1 takes the ISDKCallbak branch.
     */
    public final int kind;
    /**
     * onTransact casts this according to kind. It must be a BridgeCallback for kinds 0 and 1 and a
     * PigeonRegistrar for kind 2, or the cast throws ClassCastException.
     */
    public final Object owner;

    public SdkCallbackStub(SceneSdkHelper callback, int kind) {
        this.kind = kind;
        this.owner = callback;
        // Only kind 1 gets the scene listener descriptor; every other kind passed here is attached
        // as IToTGPACallback.
        switch (kind) {
            case 1:
                attachInterface(this, "com.samsung.android.game.tencentsdk.ISceneSdkListener");
                break;
            default:
                attachInterface(this, "com.samsung.android.game.tencentsdk.IToTGPACallback");
                break;
        }
    }

    @Override
    public IBinder asBinder() {
        int currentKind = kind;
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (kind) {
            case 0: {
                // Reads one string and hands it to bridge.totgpa, then writes the no-exception
                // header so the caller's proxy reads success.
                if (code == 1) {
                    data.enforceInterface("com.samsung.android.game.tencentsdk.IToTGPACallback");
                    String param = data.readString();
                    ((SceneSdkHelper) owner).spaCallback.totgpa(param);
                    reply.writeNoException();
                } else if (code == 1598968902) {
                    reply.writeString("com.samsung.android.game.tencentsdk.IToTGPACallback");
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
                return true;
            }
            case 1: {
                SceneSdkHelper callback = (SceneSdkHelper) owner;
                if (code == 1) {
                    data.enforceInterface("com.samsung.android.game.tencentsdk.ISceneSdkListener");
                    int param = data.readInt();
                    callback.infoCallback.systemCallBack(param);
                } else if (code == 2) {
                    data.enforceInterface("com.samsung.android.game.tencentsdk.ISceneSdkListener");
                    // The two ints must be read in the order the caller wrote them, and they reach
                    // resultCallBack in that same order.
                    int param1 = data.readInt();
                    int param2 = data.readInt();
                    callback.infoCallback.resultCallBack(param1, param2);
                } else if (code == 1598968902) {
                    reply.writeString("com.samsung.android.game.tencentsdk.ISceneSdkListener");
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
                return true;
            }
            default: {
                // Only codes in the call range 1 to 16777215 are handled here. Other codes, such
                // as INTERFACE_TRANSACTION, fall through to Binder.onTransact, which answers with
                // the descriptor attached in the constructor.
                if (code > 0 && code <= 16777215) {
                    if (code == 1) {
                        // A descriptor mismatch makes this code return false instead of letting
                        // the SecurityException propagate.
                        try {
                            data.enforceInterface("com.huawei.iaware.sdk.ISDKCallbak");
                        } catch (SecurityException e) {
                            return false;
                        }
                        String value = data.readString();
                        PigeonRegistrar registrar;
                        // The registrar is read under the same lock that guards the kitVersion
                        // write in code 2.
                        synchronized (PigeonRegistrar.lock) {
                            registrar = (PigeonRegistrar) owner;
                            Object currentVersion = registrar.kitVersion;
                        }
                        // Device state reports without a message type use the dedicated translator
                        Translator translator;
                        try {
                            // With {"temperature":40} the state translator is chosen, and with
                            // {"temperature":40,"MessageType":1} the default one. Text that is not
                            // JSON lands in the catch below and also gets the default.
                            JSONObject object = new JSONObject(value);
                            boolean hasDeviceState = object.has("temperature") || object.has("cpu_level");
                            boolean hasMessageType = object.has("MessageType");
                            if (hasDeviceState && !hasMessageType) {
                                // The state translator is created lazily, once, under the
                                // KeyWrapper class lock, so concurrent calls share a single
                                // instance.
                                synchronized (KeyWrapper.class) {
                                    if (KeyWrapper.stateTranslator == null) {
                                        KeyWrapper.stateTranslator = new KeyWrapper(0);
                                    }
                                    translator = KeyWrapper.stateTranslator;
                                }
                            } else {
                                translator = TranslatorFactory.getDefaultTranslator();
                            }
                        } catch (JSONException e) {
                            Log.e("UpstreamTranslatorFactory", "getManager JSONObject operation exception");
                            translator = TranslatorFactory.getDefaultTranslator();
                        }
                        // The translated text reaches the delegate only when one is set; the call
                        // returns true either way.
                        String temp = translator.translate(registrar.packageName, value);
                        if (registrar.listener != null) {
                            Log.i("GameKit", "SdkCallback onPhoneInfoUpdated");
                            registrar.listener.onPhoneInfoUpdated(temp);
                        }
                        return true;
                    }

                    if (code == 2) {
                        try {
                            data.enforceInterface("com.huawei.iaware.sdk.ISDKCallbak");
                        } catch (SecurityException e) {
                            return false;
                        }
                        // The reported version is stored before reply is checked, so it is kept
                        // even when there is no reply parcel.
                        synchronized (PigeonRegistrar.lock) {
                            ((PigeonRegistrar) owner).kitVersion = data.readString();
                            Log.i("GameKit", "SdkCallback IAware Version is " + (String) ((PigeonRegistrar) owner).kitVersion);
                        }
                        // A fixed version string is sent back to the caller; with a null reply the
                        // call returns false instead.
                        if (reply != null) {
                            reply.writeString("1.0.0.400");
                            return true;
                        }
                        Log.w("GameKit", "SdkCallback cannot input kit version");
                        return false;
                    }

                    // Codes from 4 up to the end of the call range are rejected with false.
                    if (code != 3) {
                        return false;
                    }

                    // Unlike codes 1 and 2, a descriptor mismatch here is handed to
                    // Binder.onTransact instead of returning false.
                    try {
                        data.enforceInterface("com.huawei.iaware.sdk.ISDKCallbak");
                    } catch (SecurityException e) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    KeyWrapper keyWrapper = KeyWrapper.getInstance();
                    String vibrationLevel = data.readString();

                    HapticsAdapter adapter = (HapticsAdapter) keyWrapper.adapter;
                    if (adapter == null) {
                        Log.w("HapticsUtil", "HapticsUtil mHapticsAdapter is null");
                    } else {
                        LogAndStringUtil.logInfo("setHwVibrator ", vibrationLevel, "HapticAdapter");
                        String errMsg = null;
                        boolean bVal = true;
                        // Only levels starting with haptic.game need the switch check; any other
                        // non-null level keeps bVal true.
                        if (vibrationLevel != null && vibrationLevel.startsWith("haptic.game")) {
                            try {
                                // Status defaults to 2 when the provider returns no bundle or no
                                // status key, and only 2 counts as open. A bundle with status 0
                                // sets bVal false, which logs that the switch is not open.
                                int status = 2;
                                BaseBundle bundle = ((HapticsAdapter) adapter).context.getContentResolver().call(HapticsAdapter.switchUri, "getSwitchStatus", ((HapticsAdapter) adapter).packageName, HapticsAdapter.switchExtras);
                                if (bundle != null) {
                                    status = bundle.getInt("status", 2);
                                }
                                if (status != 2) {
                                    bVal = false;
                                }
                            } catch (IllegalArgumentException e) {
                                // Any exception from the provider call is logged and treated the
                                // same as a closed switch.
                                errMsg = "IllegalArgumentException happened";
                                Log.e("HapticAdapter", errMsg);
                                bVal = false;
                            } catch (SecurityException e) {
                                errMsg = "SecurityException happened";
                                Log.e("HapticAdapter", errMsg);
                                bVal = false;
                            } catch (Exception e) {
                                errMsg = "Exception happened";
                                Log.e("HapticAdapter", errMsg);
                                bVal = false;
                            }
                        }
                        // A closed switch is reported first and a null level second. A null level
                        // never reaches the switch check because the startsWith test is guarded.
                        if (!bVal) {
                            Log.e("HapticAdapter", "4D Switch is not open");
                        } else if (vibrationLevel == null) {
                            errMsg = "Input value is null";
                            Log.e("HapticAdapter", errMsg);
                        } else if (((HapticsAdapter) adapter).hwVibrator != null) {
                            Log.i("VibratorExMy", "isSupportHwVibrator");
                        }

                        LogAndStringUtil.logInfo("setVibrationLevel Success:", vibrationLevel, "HapticsUtil");
                    }
                }

                // Code 3 always ends here, whatever the haptics outcome, and so do codes outside
                // the call range.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Builds the kind 2 stub for a PigeonRegistrar, attaching the ISDKCallbak descriptor that
     * every kind 2 call enforces.
     */
    public SdkCallbackStub(PigeonRegistrar registrar) {
        this.kind = 2;
        this.owner = registrar;
        this.attachInterface(this, "com.huawei.iaware.sdk.ISDKCallbak");
    }
}
