/*
 * Starts one location request for the platform activity and reports the outcome to the caller's
 * MSDKPIXGpsListener. It builds an MSDKPIXLocationListener bound to the system LocationManager. It
 * then hands two tasks to the UI thread in order: the first registers that listener for the given
 * provider, minimum time and minimum distance, and the second arms a timer of gpsTimeout
 * milliseconds. Success arrives as onSuccess from the inner listener, and every failure arrives as
 * onError with one of the STATUS_ codes, which is also stored in the shared static gpsStatus.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.tencent.beacon.core.wup.d_2;

/**
 * @desc 获取地理位置.
 */
public class MSDKPIXGpsHelper {

	// 成功
	static final int STATUS_SUCCESS = 0;
	// 失败
	static final int STATUS_FAIL = 1;
	// 出现异常
	static final int STATUS_EXCEPTION = 2;
	// 没有打开GPS开关
	static final int STATUS_DISABLED = 3;
	// 超时,没有拿到GPS数据
	static final int STATUS_TIMEOUT = 4;

	// 未知错误
	static final int RET_ERROR_UNKNOWN = -1;
	// 没有开GPS
	static final int RET_ERROR_NOT_OPEN_GPS = 0;
	// 超时
	static final int RET_ERROR_GPS_TIMEOUT = 1;
	// 没有开启开关
	static final int RET_ERROR_NOT_OPEN_SWITCH = 2;

	// 成功，并且拿到 Gps数据
	static final int RET_SUCCESS_HAS_GPS_DATA = 1;
	// 成功，但是没有GPS 数据
	static final int RET_SUCCESS_NO_GPS_DATA = 0;

	// 最内层执行结果
	private static int gpsStatus;


	/**
	 * 寻找位置.
	 *
	 * @param seqID      日志的唯一标示
	 * @param provider   gps类型
	 * @param minTime    时间间隔
	 * @param minDist    距离间隔
	 * @param gpsTimeout gps超时
	 * @param listener   locationListener
	 */
	public static void requestLocationUpdates(final String seqID, final String provider, final long minTime,
	                                          final float minDist, final long gpsTimeout, final LocationListener listener,
	                                          final MSDKPIXGpsListener mSDKPIXGpsListener) {
		try {
			// The service lookup and the inner listener are created on the calling thread and
			// captured by both UI tasks; an exception here means neither task is queued, and the
			// outer catch reports STATUS_EXCEPTION instead.
			final LocationManager locationManager = (LocationManager) MSDKPlatform.getActivity().getSystemService(Context.LOCATION_SERVICE);
			final MSDKPIXLocationListener innerListener = new MSDKPIXLocationListener(mSDKPIXGpsListener, locationManager, seqID);
			final boolean[] registerFailed = new boolean[1];
			MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
				@Override
				@SuppressLint("MissingPermission")
				public void run() {
					try {
						// A registration error is not thrown back to the caller: it is logged and
						// turned into an onError callback carrying STATUS_EXCEPTION.
						locationManager.requestLocationUpdates(provider, minTime, minDist, innerListener);
					} catch (Exception e) {
						MSDKLog.e(seqID, "requestLocationUpdates failed with error: " + e.getMessage());
						registerFailed[0] = true;
						gpsStatus = STATUS_EXCEPTION;
						if (mSDKPIXGpsListener != null) {
							mSDKPIXGpsListener.onError(seqID, gpsStatus);
						}
					}
				}
			});

			// 在主线程上开始超时计时
			MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The Handler is created inside the UI-thread task, so it binds to the
						// main looper and the timeout body also runs on the main thread.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (innerListener.located || registerFailed[0]) return;
								MSDKLog.d(seqID, "get GPS timeout !");
								gpsStatus = STATUS_TIMEOUT;
								// On timeout the inner listener is unregistered before the caller
								// hears STATUS_TIMEOUT, so no later fix is delivered through it.
								locationManager.removeUpdates(innerListener);
								if (mSDKPIXGpsListener != null) {
									mSDKPIXGpsListener.onError(seqID, gpsStatus);
								}
								handler.removeCallbacks(this);
							}
						}, gpsTimeout);
						MSDKLog.d(seqID, " set locating timeout : " + gpsTimeout + "ms");
					} catch (Exception e) {
						d_2.C(e, new StringBuilder("locating timeout process error : "), seqID);
					}
				}

			});
		} catch (Exception e) {
			d_2.C(e, new StringBuilder("requestLocationUpdates with error: "), seqID);
			gpsStatus = STATUS_EXCEPTION;
			if (mSDKPIXGpsListener != null) {
				mSDKPIXGpsListener.onError(seqID, gpsStatus);
			}
		}
	}

}
