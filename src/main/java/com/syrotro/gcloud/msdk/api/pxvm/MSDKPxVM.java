/*
 * Opens URLs through the PxEntryLite module, which is reached only by reflection. The static block
 * loads the module classes once and registers a proxy listener with it. openUrl moves the work to
 * the UI thread, and any failure there is reported to the observer. Results from the module arrive
 * in MSDKPxEntryLiteListener.OnResult. That method turns them into an MSDKPxVMRet, gives it to the
 * observer, and then always passes it to the native pxVMCallback.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import android.app.Activity;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class MSDKPxVM {
	/**
	 * Set through setPxViewObserver. While it is null, open failures are dropped silently,
	 * although OnResult still reaches the native callback.
	 */
	private static MSDKPxVMObserver globalObserver;

	private static final String PX_ENTRY_LITE_CLASSPATH = "com.pelronix.entrylite.PxEntryLite";
	private static Class pxEntryLiteClazz = null;

	private static final String I_PX_ENTRY_LITE_LISTENER_CLASSPATH = "com.pelronix.entrylite.IPxEntryLiteListener";
	private static Class iPxEntryLiteListenerClazz = null;

	private static final String METHOD_OPEN_URL = "OpenUrl";
	private static final String METHOD_SET_ACTIVITY = "SetActivity";
	private static final String METHOD_SET_EVENT_LISTENER = "SetEventListener";

	private static final String JSON_KEY_CODE = "code";

	static {
		// Runs once, when the class loads. If a class lookup fails, the fields loaded before it
		// keep their values; if the SetEventListener step fails, both classes are set but no
		// listener is registered.
		try {
			pxEntryLiteClazz = Class.forName(PX_ENTRY_LITE_CLASSPATH);
			iPxEntryLiteListenerClazz = Class.forName(I_PX_ENTRY_LITE_LISTENER_CLASSPATH);

			Method method2 = pxEntryLiteClazz.getMethod(METHOD_SET_EVENT_LISTENER, new Class[]{iPxEntryLiteListenerClazz});
			// SetEventListener is called as a static method with a null receiver. The proxy sends
			// every call made on the listener interface to MSDKPxEntryLiteListener.invoke.
			method2.invoke(null, Proxy.newProxyInstance(MSDKPxVM.class.getClassLoader(), new Class[]{iPxEntryLiteListenerClazz}, new MSDKPxEntryLiteListener()));
		} catch (Exception e) {
			MSDKLog.e("", e.toString());
		}
	}

	public static void openUrl(final String url) {

		// When there is no current activity, the call does nothing and the observer is not
		// notified.
		final Activity activity = MSDKPlatform.getActivityCur();
		if (activity != null) {
			// On the main thread the URL opens at once; from any other thread it is posted with
			// runOnUiThread.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				openUrlOnUiThread(activity, url);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openUrlOnUiThread(activity, url);
					}
				});
			}
		}
	}

	private static void openUrlOnUiThread(final Activity activity, final String url) {
		if (pxEntryLiteClazz == null || iPxEntryLiteListenerClazz == null) {
			if (globalObserver != null) {
				// The first argument is 1511, and the other two codes are 9.
				MSDKPxVMRet pxVMRet = new MSDKPxVMRet(1511, 9, 9, "can not found PxEntryLite module");
				globalObserver.onPxVMRetNotify(pxVMRet);
			}
			return;
		}
		try {

			PxVMUtils.checkPxEnv();

			// Both methods are looked up before either is invoked, so a missing OpenUrl fails
			// before SetActivity runs.
			Method method = pxEntryLiteClazz.getMethod(METHOD_SET_ACTIVITY, Activity.class);
			Method method2 = pxEntryLiteClazz.getMethod(METHOD_OPEN_URL, String.class);

			method.invoke(null, activity);
			method2.invoke(null, url);
		} catch (Exception e) {
			if (globalObserver != null) {
				// Any exception from checkPxEnv, a lookup or an invocation is reported with codes
				// 3 and its toString text.
				MSDKPxVMRet pxVMRet = new MSDKPxVMRet(1511, 3, 3, e.toString());
				globalObserver.onPxVMRetNotify(pxVMRet);
			}
		}
	}

	public static void setPxViewObserver(MSDKPxVMObserver observer) {
		globalObserver = observer;
	}

	/**
	 * Implemented natively through JNI. OnResult calls it whether or not an observer is set.
	 */
	private static native void pxVMCallback(MSDKPxVMRet ret);

	public static class MSDKPxEntryLiteListener extends MSDKIPxEntryListenerProxy {
		/**
		 * Although private, the constructor is still reachable from the outer class's static
		 * block, because a nested class shares access with its outer class.
		 */
		private MSDKPxEntryLiteListener() {}

		@Override
		public void OnResult(int nRequestId, String szResult) {
			int retCode;
			int code;
			String errorMsg;
			try {
				JSONObject obj = new JSONObject(szResult);
				// A missing code key gives -1, which takes the failure path. For example,
				// {"code":0} gives 0 and 0, while {"code":5} gives 9999 and 9999.
				int nResult = obj.optInt(JSON_KEY_CODE, -1);
				// 0 成功，9999 失败
				if (nResult == 0) {
					retCode = 0;
					code = 0;
				} else {
					retCode = 9999;
					code = 9999;
				}

				errorMsg = "";
			} catch (Exception e) {
				retCode = 9999;
				code = 9999;
				errorMsg = e.toString();
			}

			MSDKPxVMRet pxVMRet = new MSDKPxVMRet(1511, retCode, code, errorMsg);
			pxVMRet.requestId = nRequestId;
			// The raw result text is kept even when it could not be parsed; only null is replaced
			// by an empty string.
			pxVMRet.message = szResult == null ? "" : szResult;

			if (globalObserver != null) {
				globalObserver.onPxVMRetNotify(pxVMRet);
			}

			pxVMCallback(pxVMRet);
		}
	}
}
