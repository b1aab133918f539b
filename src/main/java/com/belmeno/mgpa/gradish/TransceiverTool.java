/*
 * Finds a transceiver task module at runtime by checking three candidate packages for a
 * ConfigConsts.VERSION string. It then binds that module's TransceiverManager singleton and
 * VmpCallback class through reflection. The lazily created singleton does this once in its
 * constructor, and every public method does nothing unless that binding set the static initialized
 * flag. Calls are forwarded to the manager by method name, with failures caught and mostly logged.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.reflectinterface.ITransceiverCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

public class TransceiverTool {
    /**
     * Manager instance from the detected package's getInstance; every forwarded call targets it.
     */
    private Object transceiverObject;
    private Class callbackClass;
    private static volatile TransceiverTool instance;
    /**
     * Static; set true only after both the manager and the callback class were found, and it gates
     * every public method.
     */
    private static boolean initialized;
    /**
     * Set as a side effect of detectTaskPackage and used only in log output.
     */
    private String taskVersion;
    private String taskPackage;

    private TransceiverTool(){
        taskVersion = null;
        taskPackage = null;

        loadTransceiver();
    }

    /**
     * Returns the static field's value, or null when the class or field is missing or anything
     * throws. Catching Throwable also covers class-loading errors.
     */
    private String readStaticString(String className, String fieldName){
        try {
            Reflect reflect = Reflect.onClass(className);
            String value = (String)reflect.field(fieldName).get();
            if (value != null) {
                return value;
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * The order of checks sets precedence: the first package whose constant resolves wins, even if
     * later ones are also present. It records the version and returns the package prefix used to
     * build class names.
     */
    private String detectTaskPackage(){
        String version = this.readStaticString("com.belmeno.tgpatask.transceivertool.constant.ConfigConsts", "VERSION");
        if (version != null) {
            this.taskVersion = version;
            LogUtil.debug("find task version with pkg: com.belmeno.tgpatask");
            return "com.belmeno.tgpatask";
        } else {
            version = this.readStaticString("com.enq.transceiver.transceivertool.constant.ConfigConsts", "VERSION");
            if (version != null) {
                this.taskVersion = version;
                LogUtil.debug("find task version with pkg: com.enq.transceiver");
                return "com.enq.transceiver";
            } else {
                version = this.readStaticString("com.tencent.gcloud.transceivertool.constant.ConfigConsts", "VERSION");
                if (version != null) {
                    this.taskVersion = version;
                    LogUtil.debug("find task version with pkg: com.tencent.gcloud");
                    return "com.tencent.gcloud";
                } else {
                    LogUtil.error("can not find any task version in this project!");
                    return null;
                }
            }
        }
    }

    /**
     * Double-checked locking on the volatile field, so the constructor and its reflective loading
     * run once.
     */
    public static TransceiverTool getInstance() {
        if (instance == null) {
            synchronized(TransceiverTool.class) {
                if (instance == null) {
                    instance = new TransceiverTool();
                }
            }
        }

        return instance;
    }

    /**
     * Forwards start to the manager; it does nothing if binding failed, and an exception is only
     * logged.
     */
    public void start() {
        if (initialized) {
            try {
                Reflect.on(this.transceiverObject).call("start");
            } catch (Exception e) {
                LogUtil.error("Transceiver start invoke exception!", e);
            }

        }
    }

    public void stop() {
        if (initialized) {
            try {
                Reflect.on(this.transceiverObject).call("stop");
            } catch (Exception e) {
                LogUtil.error("Transceiver stop invoke exception!", e);
            }

        }
    }

    /**
     * Calls the static getInstance on "<pkg>.TransceiverManager" and loads "<pkg>.VmpCallback". If
     * either is null or a lookup throws, initialized stays false and every forwarding method
     * silently does nothing.
     */
    private void loadTransceiver() {
        String pkg = this.detectTaskPackage();
        if (pkg != null) {
            this.taskPackage = pkg;

            try {
                Reflect reflect = Reflect.onClass(this.taskPackage + ".TransceiverManager");
                Object manager = reflect.call("getInstance").get();
                reflect = Reflect.onClass(this.taskPackage + ".VmpCallback");
                Class callbackType = (Class)reflect.get();
                if (manager != null && callbackType != null) {
                    LogUtil.print("TransceiverTool: get task public class success! pkg: " + this.taskPackage + " , version: " + this.taskVersion);
                    this.transceiverObject = manager;
                    this.callbackClass = callbackType;
                    initialized = true;
                    return;
                }
            } catch (Exception e) {
                LogUtil.error("TransceiverTool: get task public class failed! pkg: " + this.taskPackage);
            }

        }
    }

    /**
     * Failures are ignored without logging.
     */
    public void setTaskConfig(String config) {
        if (initialized) {
            try {
                Reflect.on(this.transceiverObject).call("setTaskConfig", new Object[]{config});
            } catch (Exception e) {
            }

        }
    }

    /**
     * Tries the combined initBase first. If it throws, it calls init when primaryId is non-empty
     * and initByXid when xid is non-empty, and both may run. Example: primaryId "" and xid "x1"
     * leads to initByXid only.
     */
    public void init(String primaryId, String xid, String initParam, Context context, String baseParam) {
        if (initialized) {
            try {
                Reflect.on(this.transceiverObject).call("initBase", new Object[]{primaryId, xid, initParam, context, baseParam});
            } catch (Exception e) {
                // fall back to the older init entry points
                if (!TextUtils.isEmpty(primaryId)) {
                    try {
                        Reflect.on(this.transceiverObject).call("init", new Object[]{primaryId, initParam, context});
                    } catch (Exception initException) {
                    }
                }

                if (!TextUtils.isEmpty(xid)) {
                    try {
                        Reflect.on(this.transceiverObject).call("initByXid", new Object[]{xid, initParam, context});
                    } catch (Exception initException) {
                    }
                }

            }
        }
    }

    /**
     * Forwards the task string to the one-argument localTaskApi.
     */
    public void localTaskApi(String taskInfo) {
        if (initialized) {
            try {
                Reflect.on(this.transceiverObject).call("localTaskApi", new Object[]{taskInfo});
            } catch (Exception e) {
                LogUtil.error("Transceiver localTaskApi invoke exception!");
            }

        }
    }

    /**
     * Forwards the task string to localTaskTapd; a failure is logged without the exception.
     */
    public void localTaskTapd(String taskInfo) {
        if (initialized) {
            try {
                Reflect.on(this.transceiverObject).call("localTaskTapd", new Object[]{taskInfo});
            } catch (Exception e) {
                LogUtil.error("Transceiver localTaskTapd invoke exception!");
            }

        }
    }

    /**
     * Wraps the caller's callback in a delegating ITransceiverCallback and converts it with
     * Reflect.as to the module's VmpCallback type. It passes the result to registerCallback. The
     * class is looked up again by name from taskPackage.
     */
    public void registerCallback(final ITransceiverCallback callback) {
        if (initialized) {
            try {
                Object proxy = Reflect.on(new ITransceiverCallback() {
                    public int notifySystemInfo(String info) {
                        return callback.notifySystemInfo(info);
                    }
                }).as(Class.forName(this.taskPackage + ".VmpCallback"));
                Reflect.on(this.transceiverObject).call("registerCallback", new Object[]{proxy});
            } catch (Exception e) {
                LogUtil.error("Transceiver registerCallback invoke exception!");
            }

        }
    }

    /**
     * Builds the same VmpCallback wrapper and passes it as the second argument of the two-argument
     * localTaskApi.
     */
    public void localTaskApiWithCallback(String taskInfo, final ITransceiverCallback callback) {
        if (initialized) {
            try {
                Object proxy = Reflect.on(new ITransceiverCallback() {
                    public int notifySystemInfo(String info) {
                        return callback.notifySystemInfo(info);
                    }
                }).as(Class.forName(this.taskPackage + ".VmpCallback"));
                Reflect.on(this.transceiverObject).call("localTaskApi", new Object[]{taskInfo, proxy});
            } catch (Exception e) {
                LogUtil.error("Transceiver registerCallback invoke exception!");
            }

        }
    }
}
