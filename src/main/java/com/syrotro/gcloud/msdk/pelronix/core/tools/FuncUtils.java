/*
 * Describes chains of reflective method calls and runs each chain in order, either on a new thread
 * or on the UI thread. Each MSDKFunction names a class for a static call or a target object for an
 * instance call, along with a method name and arguments. Arguments are either real objects, given
 * as a class name plus a value, or handles, given as nicknames. Each run creates one nickname pool
 * shared by its calls: a call with a return nickname stores its result there, and later calls can
 * use that nickname as their target or argument, so list order matters. Class-lookup,
 * method-lookup, access and invocation failures are logged and end only the failing call.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncUtils {
    /**
     * Selects how invoke finds the class: _static uses the class loaded in the constructor, and
     * _object uses the runtime class of the resolved target.
     */
    public static enum FunctionType {
        _static, //静态方法
        _object//对象方法
    }

    /**
     * Lets invoke tell whether to cast a MSDKBaseObject to a handle and look it up in the pool, or
     * to use it directly as a real object.
     */
    public static enum ObjectType {
        object,//对象
        handle//对象句柄
    }

    public static abstract class MSDKBaseObject {
        private ObjectType objectType;

        public MSDKBaseObject(ObjectType objectType) {
            this.objectType = objectType;
        }
    }

    public static class MSDKHandleObject extends MSDKBaseObject {
        public String nickName;//对象句柄昵称

        public MSDKHandleObject(String nickName) {
            super(ObjectType.handle);
            this.nickName = nickName;
        }
    }

    /**
     * className, not the object's runtime class, supplies the parameter type for the method
     * lookup. It must name the declared parameter type exactly, for example "java.lang.String", or
     * "int" for a primitive parameter.
     */
    public static class MSDKRealObject extends MSDKBaseObject {
        public String className;//对象类名
        public Object object;//对象实例

        public MSDKRealObject(String className, Object object) {
            super(ObjectType.object);
            this.className = className;
            this.object = object;
        }
    }

    public static abstract class MSDKFunction {
        private FunctionType functionType;//方法类型
        private MSDKBaseObject msdkObject;//当前对象
        /**
         * For static calls this is loaded once from the class name. For instance calls, each
         * invoke overwrites it with the target's runtime class.
         */
        private Class clazz;
        private String methodName;//方法名
        private ArrayList<MSDKBaseObject> argArray;//参数
        /**
         * The pool key for the call's result; null or empty means the result is discarded.
         */
        private String returnObjNickName;

        /**
         * An unknown or empty class name leaves clazz null, and invoke then returns without doing
         * anything.
         */
        public MSDKFunction(String className, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName) {
            if (!TextUtils.isEmpty(className)) {
                try {
                    this.clazz = getClassByName(className);
                } catch (ClassNotFoundException e) {
                    MSDKLog.e("", "MSDKFunction with error: " + e.getMessage());
                }
            }
            this.methodName = methodName;
            this.argArray = argArray;
            this.functionType = FunctionType._static;
            this.returnObjNickName = returnObjNickName;
        }

        public MSDKFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName) {
            this.msdkObject = msdkObject;
            this.methodName = methodName;
            this.argArray = argArray;
            this.functionType = FunctionType._object;
            this.returnObjNickName = returnObjNickName;
        }

        public void invoke(HashMap<String, MSDKRealObject> nickNameObjPool) {
            try {
                Object obj = null;
                if (functionType == FunctionType._static) {
                    if (clazz == null) {
                        return;
                    }
                } else {
                    if (msdkObject == null) {
                        return;
                    }
                    if (msdkObject.objectType == ObjectType.handle) {
                        // The handle is resolved at call time. If no earlier call in the chain has
                        // stored that nickname, the target is null and the call quietly returns.
                        MSDKRealObject handleTarget = nickNameObjPool.get(((MSDKHandleObject) msdkObject).nickName);
                        obj = handleTarget == null ? null : handleTarget.object;
                    } else {
                        obj = ((MSDKRealObject) msdkObject).object;
                    }
                    if (obj == null) {
                        return;
                    }
                    clazz = obj.getClass();
                }

                // argArray must not be null; an empty list looks up a method with no parameters.
                Class[] tempClassArray = new Class[argArray.size()];
                Object[] tempObjArray = new Object[argArray.size()];
                int i = 0;
                for (MSDKBaseObject msdkObject : argArray) {
                    if (msdkObject.objectType == ObjectType.handle) {
                        MSDKRealObject tempRealObj = nickNameObjPool.get(((MSDKHandleObject) msdkObject).nickName);
                        if (tempRealObj == null) {
                            MSDKLog.e("", "invoke with error: missing argument " + ((MSDKHandleObject) msdkObject).nickName);
                            return;
                        }
                        // A pooled result carries its producer's declared return type name. For
                        // example, a method returning int stores "int", which maps to
                        // Integer.TYPE, and the boxed value is unboxed by invoke.
                        tempClassArray[i] = getClassByName(tempRealObj.className);
                        tempObjArray[i] = tempRealObj.object;
                    } else {
                        tempClassArray[i] = getClassByName(((MSDKRealObject) msdkObject).className);
                        tempObjArray[i] = ((MSDKRealObject) msdkObject).object;
                    }
                    i++;
                }
                // getMethod finds only public methods, including inherited ones, whose parameter
                // types match exactly; no widening or subtype matching is tried.
                Method m = clazz.getMethod(methodName, tempClassArray);
                // obj is still null for static calls, and Method.invoke ignores the receiver for
                // static methods.
                obj = m.invoke(obj, tempObjArray);
                if (!TextUtils.isEmpty(returnObjNickName)) {
                    // A later call using the same nickname replaces this entry.
                    nickNameObjPool.put(returnObjNickName, new MSDKRealObject(m.getReturnType().getName(), obj));
                }
            } catch (ClassNotFoundException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (NoSuchMethodException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (InvocationTargetException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            }
        }
    }

    public static class MSDKObjectFunction extends MSDKFunction {
        public MSDKObjectFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName) {
            super(msdkObject, methodName, argArray, returnObjNickName);
        }
    }

    public static class MSDKStaticFunction extends MSDKFunction {
        public MSDKStaticFunction(String className, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName) {
            super(className, methodName, argArray, returnObjNickName);
        }
    }

    /**
     * The calls run one after another on a single background thread, using a pool that belongs to
     * this run alone. The list is iterated on that thread after this method returns.
     */
    public static void runOnNewThread(final ArrayList<MSDKFunction> msdkFunctionList) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, MSDKRealObject> funcRetObjs = new HashMap<>();
                for (MSDKFunction function : msdkFunctionList) {
                    function.invoke(funcRetObjs);
                }
            }
        });
        t.start();
    }

    /**
     * This requires a non-null current activity from MSDKPlatform. If the caller is already on the
     * UI thread, Activity.runOnUiThread runs the chain immediately; otherwise it posts the chain.
     */
    public static void runOnUiThread(final ArrayList<MSDKFunction> msdkFunctionList) {
        MSDKPlatform.getActivityCur().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, MSDKRealObject> funcRetObjs = new HashMap<>();
                for (MSDKFunction function : msdkFunctionList) {
                    function.invoke(funcRetObjs);
                }
            }
        });
    }

    /*
     * 返回对应的基础类型/普通类的Class对象
     */
    private static Class getClassByName(String typeX) throws ClassNotFoundException {
        // Primitive names map to their TYPE constants because Class.forName cannot load
        // primitives. Other names must be binary class names such as "java.lang.String", or "[I"
        // for int[].
        switch (typeX) {
            case "int": {
                return Integer.TYPE;
            }
            case "long": {
                return Long.TYPE;
            }
            case "char": {
                return Character.TYPE;
            }
            case "boolean": {
                return Boolean.TYPE;
            }
            case "double": {
                return Double.TYPE;
            }
            case "float": {
                return Float.TYPE;
            }
            case "byte": {
                return Byte.TYPE;
            }
            case "short": {
                return Short.TYPE;
            }
            default: {//普通类型，按类名加载
                return Class.forName(typeX);
            }
        }
    }
}
