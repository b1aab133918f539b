/*
 * Reaches the TDataMaster reporting library through reflection. It first fetches the library's
 * singleton through getInstance, then invokes initialize, reportEvent or reportBinary on it by
 * name. Each report method starts its own thread, so it returns at once, and failures are only
 * logged. innerReportLog adds the game ID and sends the entry as a "log" event under source 2003.
 * reportFile reads the file on its worker thread and sends the bytes the same way as reportBinary.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import android.content.Context;

import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.tencent.tdm.TDataMaster;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MSDKTDMNativeProxy {
	public final static int TDM_MSDK_SRC_ID = 2003;
	private static final String TDM_CLASS_NAME = "com.tencent.tdm.TDataMaster";
	
	/**
	 * Logs a warning and returns null if looking up or calling getInstance fails.
	 */
	private static Object getTDMInstance() {

		try {
			int TDM_MODE = TDataMaster.TDM_REPORT_STANDARD_MODE;
			Method method = TDataMaster.class.getMethod("getInstance");
			return method.invoke(null);
		} catch (Exception e) {
			MSDKLog.w("", "get TDM failed : " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns true only when an instance was found and initialize was invoked without an
	 * exception.
	 */
	public static boolean initialize(Context context) {
		MSDKLog.d("", "initTDM start");
		try {
			Object tdm = getTDMInstance();
			if (tdm != null) {
				Class tdmClass = tdm.getClass();
				Method method = tdmClass.getMethod("initialize");
				method.invoke(tdm);
				return true;
			}
			else
				MSDKLog.d("", " tdm is null");
		} catch (Exception e) {
			// An exception may carry no message, so a fixed text is logged in that case.
			String errorMessage = e.getMessage();
			if (errorMessage == null)
				errorMessage = "failed with invocation of initialize";
			MSDKLog.w("", errorMessage);
		}
		return false;
	}

	/**
	 * Flattens extra into one string through toString, e.g. {k=v}; building the map is guarded
	 * here, while the actual send happens on another thread.
	 */
	public static void innerReportLog(String log, Map<String, String> extra)
	{
		try {
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("gid", String.valueOf(MSDKPIXINI.getGameID()));
			eventInfo.put("log", log);
			eventInfo.put("extra",extra.toString());
			reportEvent(MSDKTDMNativeProxy.TDM_MSDK_SRC_ID,"log",eventInfo);
		} catch (Exception e) {
			MSDKLog.w("", "innerReportLog error: " + e.getMessage());
		}
	}
	
	/**
	 * getBytes uses the platform default charset, and the length sent is the byte count, so "é"
	 * counts as 2 under UTF-8.
	 */
	public static void reportBinary(final int srcID, final String eventName, final String dataString) {
		Runnable runnable = new Runnable()
		{
			public void run() {
				try {
					byte[] data = dataString.getBytes();
					int TDM_MODE = TDataMaster.TDM_REPORT_STANDARD_MODE;
					Method method = TDataMaster.class.getMethod("reportBinary", new Class[] {int.class, String.class, byte[].class,int.class});
					method.invoke(getTDMInstance(), new Object[] { srcID, eventName, data, data.length});
				} catch (Exception e) {
					MSDKLog.w("", "reportBinary error: " + e.getMessage());
				}
			}
		};
		// A fresh thread per call means several reports have no guaranteed order.
		new Thread(runnable).start();
	}
	
	/**
	 * The same map object is handed to the worker thread and sent from there.
	 */
	public static void reportEvent(final int srcID, final String eventName, final Map<String, String> eventInfo) {
		Runnable runnable = new Runnable()
		{
			public void run() {
				try {
					int TDM_MODE = TDataMaster.TDM_REPORT_STANDARD_MODE;
					Method method = TDataMaster.class.getMethod("reportEvent", new Class[] {int.class, String.class, Map.class});
					method.invoke(getTDMInstance(), new Object[] { srcID, eventName, eventInfo });
				} catch (Exception e) {
					MSDKLog.w("", "reportEvent error: " + e.getMessage());
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * The file is read on the worker thread; if the read returns null, an error is logged and
	 * nothing is sent.
	 */
	public static void reportFile(final int srcID, final String eventName, final String filePath){
		Runnable runnable = new Runnable(){
			public void run(){
				byte[] data = MSDKFile.readFileWithReturnByte(filePath);
				if(data == null){
					MSDKLog.e("", "readFile error: byte is null");
					return;
				}
				try {
					int TDM_MODE = TDataMaster.TDM_REPORT_STANDARD_MODE;
					Method method = TDataMaster.class.getMethod("reportBinary", new Class[] {int.class, String.class, byte[].class,int.class});
					method.invoke(getTDMInstance(), new Object[] { srcID, eventName, data, data.length});
				} catch (Exception e) {
					MSDKLog.w("", "reportFile error: " + e.getMessage());
				}
			}
		};
		new Thread(runnable).start();
	}
}
