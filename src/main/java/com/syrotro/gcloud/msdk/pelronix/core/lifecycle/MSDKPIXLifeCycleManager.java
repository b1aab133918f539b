/*
 * Bridges Android activity lifecycle events into MSDK-PIX. The exec* entry points forward each
 * event to the shared MSDKPIXLifeCycleDispatcher, and the create and new-intent events also pass
 * their intent on as a received-intent event. Parameters for each LifeCycleMethod are held in a
 * static insertion-ordered map guarded by a read/write lock; getParameterObject and
 * getParameterLong read them back by numeric method ID, and removeParams drops them. initialize
 * must run before any static cache call, because it creates that map. Once the native library has
 * loaded, the static listener replays every cached method ID to JS in insertion order.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Java的生命周期调用方法
 */
public class MSDKPIXLifeCycleManager {
    /**
     * Android lifecycle tag
     */
    private static final String LIFECYCLE_TAG = "LifeCycle";
    /**
     * Android lifecycle JSON key "methodID"
     */
    private static final String KEY_METHODID = "methodID";
    /**
     * Android lifecycle JSON key "message"
     */
    private static final String KEY_MESSAGE = "message";
    /**
     * ReentrantReadWriteLock for thread safe.
     */
    private static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    /**
     * Both views come from one lock, so lookups can run concurrently while cacheMethod,
     * removeParams and initialize get exclusive access.
     */
    private static Lock mReadLock = mLock.readLock();
    private static Lock mWriteLock = mLock.writeLock();
    /**
     * 一个用来缓存Method参数的Map
     */
    private static LinkedHashMap<JSMessageDefine.LifeCycleMethod, HashMap> mCachingMethods = new LinkedHashMap<>();
    /**
     * Native的 LifeCycle 回调接口实现
     */
    private ILifeCycle iLifeCycle = new LifeCycleNative();
    /**
     * Activity LifeCycle 回调
     */
    public static MSDKPIXActivityLifeCycleCallback mMSDKPIXActivityLifeCycleCallback;

    /**
     * Each instance registers its own LifeCycleNative with the dispatcher singleton, so creating
     * several managers registers several receivers.
     */
    public MSDKPIXLifeCycleManager() {
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(iLifeCycle);
    }

    /**
     * initialize LifeCycle ， 这里的lifecycle是MSDK-PIX的
     * @param activity 当前Activity
     */
    public void initialize(Activity activity) {
        // 注册 ActivityLifeCycle callback
        if (mMSDKPIXActivityLifeCycleCallback == null) {
            // The callback is static and is registered with the Application only on the first
            // initialize; later calls, even from other activities, reuse it.
            mMSDKPIXActivityLifeCycleCallback = new MSDKPIXActivityLifeCycleCallback();
            activity.getApplication().registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
        }

        // The map is created lazily under the write lock, so a second initialize keeps the entries
        // already cached.
        mWriteLock.lock();
        if (mCachingMethods == null) {
            mCachingMethods = new LinkedHashMap<>();
        }
        mWriteLock.unlock();
    }

    /**
     * 把接收到的msg都缓存到一个Map中
     * @param method 生命周期方法
     * @param data 参数
     */
    public static void cacheMethod(JSMessageDefine.LifeCycleMethod method, HashMap data) {
        // A later put for the same method replaces its data but keeps that method's original place
        // in the insertion order, which sets the replay order when the library loads. The map must
        // already exist, so initialize has to run first.
        mWriteLock.lock();
        mCachingMethods.put(method, data);
        mWriteLock.unlock();
    }

    /**
     * 替换Activity和ActivityThread的Instrumentation
     * @param activity 当前Activity
     */
    private void replaceInstrumentation(Activity activity) {
        // One MSDKInstrumentation is built from the activity and installed on both the activity
        // and the process-wide ActivityThread, so both paths see the same instance.
        MSDKInstrumentation msdkInstrumentation = new MSDKInstrumentation(activity);
        // 替换当前Activity的Instrumentation
        setFieldValue(activity, msdkInstrumentation);

        // 替换当前ActivityThread的Instrumentation
        try {
            // ActivityThread is reached by reflection: currentActivityThread is static, hence
            // invoke(null), and its mInstrumentation field is then overwritten. A reflective
            // failure is only logged; by then the activity's own field may already have been
            // replaced.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method m = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object activityThread = m.invoke(null);
            Field fieldMInstrumentation = activityThreadClass.getDeclaredField("mInstrumentation");
            fieldMInstrumentation.setAccessible(true);
            fieldMInstrumentation.set(activityThread, msdkInstrumentation);
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, "Lifecycle replaceInstrumentation" + e.getMessage());
        }
    }

    /**
     * 通过反射设置 mInstrumentation 字段
     * @param target 目标对象
     * @param value 新值
     */
    private void setFieldValue(Object target, Object value) {
        // A missing field and a failing set are both only logged, and the caller gets no sign that
        // nothing was replaced.
        try {
            Field field = getDeclaredField(target);
            if (field != null) {
                field.setAccessible(true);
                field.set(target, value);
            }else{
                Log.e(LIFECYCLE_TAG,"unknown error occur while getDeclaredField") ;
            }
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, e.getMessage());
        }
    }

    /**
     * 得到私有变量 mInstrumentation
     * @param target 目标对象
     * @return 字段，找不到时为null
     */
    private Field getDeclaredField(Object target) {
        // The walk climbs the superclasses because the field may be declared above the target's
        // runtime class, and getDeclaredField sees only the exact class's own fields. The loop
        // stops before Object and returns null if no class in the chain declares the field.
        Class<?> targetClass = target.getClass();
        while (targetClass != Object.class) {
            try {
                return targetClass.getDeclaredField("mInstrumentation");
            } catch (Exception e) {
                targetClass = targetClass.getSuperclass();
            }
        }
        return null;
    }

    /**
     * execute OnCreate
     * @param paramIntent intent
     */
    public void execOnCreate(Intent paramIntent) {
        //使用MSDK-PIX中定义好了的分发器进行分发
        MSDKPIXLifeCycleDispatcher.getInstance().onCreate(paramIntent);
        // The create event is dispatched before the intent notification, so receivers see onCreate
        // first.
        didReceiveIntent(paramIntent);
    }

    /**
     * execute OnRequestPermissionsResult
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //使用MSDK-PIX中定义好了的分发器进行分发
        MSDKPIXLifeCycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * execute OnNewIntent
     * @param intent
     */
    public void execOnNewIntent(Intent intent) {
        //使用MSDK-PIX中定义好了的分发器进行分发
        MSDKPIXLifeCycleDispatcher.getInstance().onNewIntent(intent);
        // As in execOnCreate, the new-intent event goes out first, and the same intent is then
        // dispatched again as a received intent.
        didReceiveIntent(intent);
    }

    /**
     * execute OnActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void execOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //使用MSDK-PIX中定义好了的分发器进行分发
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 如果收到intent触发
     *  @param intent
     */
    private void didReceiveIntent(Intent intent) {
        //使用MSDK-PIX中定义好了的分发器进行分发
        MSDKPIXLifeCycleDispatcher.getInstance().onReceiveIntent(intent);
    }

    /**
     * Notify lifecycle event to JS.
     * @param paramLifeCycleMethod 生命周期方法
     */
    public static void notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod paramLifeCycleMethod) {
        // Before the library is loaded, nothing is sent and nothing is queued here; the load
        // listener replays only methods that were stored with cacheMethod.
        if(MSDKPIXInit.isLoadLibDone()){
            HashMap<String,String> data = new HashMap<String, String>();
            // The method's numeric value is sent as a decimal string, so a value of 3 becomes "3",
            // together with a fixed text.
            data.put(KEY_METHODID, String.valueOf(paramLifeCycleMethod.getValue()));
            data.put(KEY_MESSAGE, "java lifecycle notification");
            MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", data);
        }
    }

    /**
     * 获得Long类型参数
     * @param keyName 参数字段值
     * @param methodID 生命周期事件方法ID
     * @return 参数值
     */

    public static long getParameterLong(String keyName, long methodID) {
        // The stored value is cast to Integer, unboxed and widened, so an Integer 7 yields 7L. A
        // missing key (null), or a value stored as another type such as Long, throws instead of
        // converting.
        return (long) (int) getParameterObject(keyName, methodID);
    }

    /**
     * 获得Object的类型参数
     * @param keyName 参数字段值
     * @param methodID 生命周期事件方法ID
     * @return 参数值，找不到时为null
     */
    public static Object getParameterObject(String keyName, long methodID) {
        // Every entry is scanned because the map is keyed by LifeCycleMethod objects, not by their
        // numeric values. The first entry whose value equals methodID and whose data holds a
        // non-null value for keyName wins. The read lock is released on both the early return and
        // the fall-through path.
        mReadLock.lock();
        for (JSMessageDefine.LifeCycleMethod paramLifeCycleMethod : mCachingMethods.keySet()) {
            if (paramLifeCycleMethod.getValue() == methodID) {
                HashMap<String, Object> localHashMap = mCachingMethods.get(paramLifeCycleMethod);
                if (localHashMap.get(keyName) != null) {
                    Object localObject = localHashMap.get(keyName);
                    mReadLock.unlock();
                    return localObject;
                }
            }
        } mReadLock.unlock();
        return null;
    }

    /**
     * 移除id值
     * @param methodID id值
     */
    public static void removeParams(long methodID) {
        // Every entry with a matching value is removed, not just the first, and an unknown ID
        // leaves the cache unchanged. Removal goes through the iterator, so the traversal does not
        // throw ConcurrentModificationException.
        mWriteLock.lock();
        Iterator<Map.Entry<JSMessageDefine.LifeCycleMethod, HashMap>> iterTypes = mCachingMethods.entrySet().iterator();
        while (iterTypes.hasNext()) {
            Map.Entry<JSMessageDefine.LifeCycleMethod, HashMap> t = iterTypes.next();
            if (t.getKey().getValue() == methodID)
                iterTypes.remove();
        }
        mWriteLock.unlock();
    }

    static { MSDKPIXInit.registerLibLoadListener(new MSDKPIXInit.LibLoadListener() {
        // This listener is registered once, when the class is initialized, and the map must exist
        // by the time the library loads. It copies each cached method ID into messages under the
        // read lock and sends them only after releasing it, so a call back into cacheMethod or
        // removeParams during sending cannot deadlock on a read-to-write upgrade. Only the IDs are
        // announced; cached parameters are neither sent nor cleared.
        @Override
        public void onLibLoaded() {
            ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
            mReadLock.lock();
            Iterator<JSMessageDefine.LifeCycleMethod> iterMethods = mCachingMethods.keySet().iterator();
            while(iterMethods.hasNext()){
                HashMap<String,String> message = new HashMap<String, String>();
                JSMessageDefine.LifeCycleMethod lifeCycleMethod = iterMethods.next();
                message.put(KEY_METHODID, String.valueOf(lifeCycleMethod.getValue()));
                message.put(KEY_MESSAGE, "java lifecycle notification");
                messages.add(message);
            }
            mReadLock.unlock();
            for(HashMap<String,String> message:messages){
                MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", message);
            }
        }
    });
    }

}
