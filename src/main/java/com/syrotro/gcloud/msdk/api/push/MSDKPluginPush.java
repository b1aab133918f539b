/*
 * Sends push commands to a PushInterface implementation chosen by a platform name. The
 * implementation class is found by reflection and cached in a static map. Each public method
 * resolves that instance on the caller's thread, so class-loading and construction errors are
 * thrown straight back to the caller. The actual PushInterface call is then posted through
 * ThreadUtils.runOnMainThread, which means it runs after the method has returned. seqID is passed
 * through to the implementation unchanged.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.core.push.PushInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;

public class MSDKPluginPush {
	/**
	 * Holds one instance per platform string, created on first use and never removed. The map is
	 * read and written on whichever thread calls in, not on the main thread.
	 */
	private static HashMap<String, PushInterface> pushPlugins = new HashMap<>();

	public static void addLocalNotification(String platform, String params, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException, JSONException {
		MSDKLocalNotification mi = new MSDKLocalNotification(params);
		Object instance = getPushInstance(platform);
		// The final copy is needed so the anonymous Runnable can capture the instance.
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).addLocalNotification(mi, seqID);
			}
		};
		// Only the plugin call is posted; errors from parsing or loading have already been thrown
		// by this point.
		ThreadUtils.runOnMainThread(task);
	}

	public static void clearLocalNotifications(String platform, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Object instance = getPushInstance(platform);
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).clearLocalNotifications(seqID);
			}
		};
		ThreadUtils.runOnMainThread(task);
	}

	public static void deleteAccount(String platform, final String account, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Object instance = getPushInstance(platform);
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).deleteAccount(account, seqID);
			}
		};
		ThreadUtils.runOnMainThread(task);
	}

	public static void deleteTag(String platform, final String tag, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Object instance = getPushInstance(platform);
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).deleteTag(tag, seqID);
			}
		};
		ThreadUtils.runOnMainThread(task);
	}

	private static synchronized Object getPushInstance(String platform) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		// A failed creation puts nothing into the map, so the next call with the same platform
		// tries reflection again.
		PushInterface instance = pushPlugins.get(platform);
		if (instance == null) {
			String baseCls = "com.syrotro.gcloud.msdk.pelronix.push.";
			String subCls = "Push";
			// 子类
			StringBuilder builder = new StringBuilder(baseCls);
			// The class name is the base package, then platform, then "Push". For example,
			// platform "Abc" gives com.syrotro.gcloud.msdk.pelronix.push.AbcPush. A null platform is
			// appended as the text "null".
			builder.append(platform);
			// 子类完全路径
			builder.append(subCls);
			// If the loaded class does not implement PushInterface, this cast throws an unchecked
			// ClassCastException, and nothing is cached.
			instance = (PushInterface) newInstance(builder.toString());
			pushPlugins.put(platform, instance);
		}
		return instance;
	}

	private static Object newInstance(String cls) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		// getConstructor finds only a public no-argument constructor; without one it throws
		// NoSuchMethodException. An exception thrown inside the constructor comes back wrapped in
		// InvocationTargetException.
		return Class.forName(cls).getConstructor().newInstance();
	}

	public static void registerPush(String platform, final String account, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Object instance = getPushInstance(platform);
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).registerPush(account, seqID);
			}
		};
		ThreadUtils.runOnMainThread(task);
	}

	public static void setAccount(String platform, final String account, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Object instance = getPushInstance(platform);
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).setAccount(account, seqID);
			}
		};
		ThreadUtils.runOnMainThread(task);
	}

	public static void setTag(String platform, final String tag, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Object instance = getPushInstance(platform);
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).setTag(tag, seqID);
			}
		};
		ThreadUtils.runOnMainThread(task);
	}

	public static void unregisterPush(String platform, final String seqID)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Object instance = getPushInstance(platform);
		final Object pushInstance = instance;
		Runnable task = new Runnable() {
			public void run() {
				((PushInterface) pushInstance).unregisterPush(seqID);
			}
		};
		ThreadUtils.runOnMainThread(task);
	}

}
