/*
 * Creates module objects by reflection from a class name and caches them in a static map keyed by
 * that name. One getModule overload passes a channel name to a String constructor and caches only
 * on request; the other invokes the first declared constructor with no arguments and always
 * caches. The getChannelInstance methods wrap these and cast the result to a given class. Failures
 * are logged and yield null.
 */
package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import unnamed.LogAndStringUtil;

public class MSDKModules {
	/**
	 * Static and keyed only by class name, so a cached module is returned for any later channel
	 * name or overload asking for the same class.
	 */
	private static HashMap<String,Object> mModules = new HashMap<>();
	private MSDKModules() {}
	public static final class Holder {
		static final MSDKModules instance = new MSDKModules();

		private Holder() {}
	}
	public static MSDKModules getInstance() {
		return Holder.instance;
	}
	public <T> T getChannelInstance(Class<?> clazz , String clazzString, String channelName, boolean bCache) {
		try {
			return (T) clazz.cast(getModule(clazzString, channelName, bCache));
		} catch (ClassCastException e) {
			MSDKLog.e("" , "Get '" + clazz.getName() + "' instance failed : " + e.getMessage());
		}
		return null;
	}
	public Object getModule(String clazzString,String channelName,boolean bCache) {
		LogAndStringUtil.logDebug("try to get module : ", clazzString, "");
		Object obj = mModules.get(clazzString);

		if (null == obj) {
			Constructor<?> constructor = null;
			try {
				@SuppressWarnings("unchecked")
				Class<Object> clazz = (Class<Object>) Class.forName(clazzString);
				// Needs a constructor taking exactly one String; a missing one throws
				// NoSuchMethodException, which is logged and leaves obj null.
				constructor = clazz.getDeclaredConstructor(String.class);
				if(constructor != null){
					constructor.setAccessible(true);
					obj = constructor.newInstance(channelName);
				}
			} catch (Exception e) {
				MSDKLog.e("" , "can't get instance of '" + clazzString + "' : " + e.getMessage());
				if (e instanceof InvocationTargetException) {
					if (null != ((InvocationTargetException) e).getTargetException())
						MSDKLog.e("" , "target exception : "
								+ ((InvocationTargetException) e).getTargetException().getMessage());
				}

			} finally {
				if (null != constructor) {
					// Resets the accessibility flag whether construction succeeded or not.
					constructor.setAccessible(false);
				}
			}
			// With bCache false, each call builds a fresh instance unless another call has already
			// cached one under this name.
			if(bCache){
				if (null != obj)
					mModules.put(clazzString, obj);
			}
		}

		return obj;
	}
	public Object getModule(String clazzString) {
		LogAndStringUtil.logDebug("try to get module : ", clazzString, "");
		Object obj = mModules.get(clazzString);

		if (null == obj) {
			Constructor<?>[] constructors = null;
			try {
				@SuppressWarnings("unchecked")
				Class<Object> clazz = (Class<Object>) Class.forName(clazzString);
				constructors = clazz.getDeclaredConstructors();
				// Uses the first entry of getDeclaredConstructors, called with no arguments, so it
				// only succeeds when that constructor takes none; a class declaring no
				// constructors gives an empty array, and the index exception is logged as a
				// warning.
				if(constructors[0] != null){
					constructors[0].setAccessible(true);
					obj = constructors[0].newInstance(new Object[]{});
				}
			} catch (Exception e) {
				MSDKLog.w("" , "can't get instance of '" + clazzString + "' : " + e.getMessage());
				if (e instanceof InvocationTargetException) {
					if (null != ((InvocationTargetException) e).getTargetException())
						MSDKLog.e("" , "target exception : "
								+ ((InvocationTargetException) e).getTargetException().getMessage());
				}

			} finally {
				if (null != constructors && constructors[0] != null) {
					constructors[0].setAccessible(false);
				}
			}

			if (null != obj)
				mModules.put(clazzString, obj);
		}

		return obj;
	}
	/**
	 * A ClassCastException from the cast is logged and null returned; a null module also comes
	 * back as null.
	 */
	public <T> T getChannelInstance(Class<?> clazz , String clazzString) {
		try {
			return (T) clazz.cast(getModule(clazzString));
		} catch (ClassCastException e) {
			MSDKLog.e("" , "Get '" + clazz.getName() + "' instance failed : " + e.getMessage());
		}
		return null;
	}
}
