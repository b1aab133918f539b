/*
 * Receives fixes for one location request and forwards the first fix to the caller as longitude
 * and latitude, with RET_SUCCESS_HAS_GPS_DATA as the result code; provider and status events are
 * only logged under the request's seqID.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import unnamed.LogAndStringUtil;

/**
 * @desc 地理位置监听
 */
public class MSDKPIXLocationListener implements LocationListener {

	private final LocationManager locationManager;

	private final MSDKPIXGpsListener msdkpixGpsListener;

	private final String mSeqID;
	/** Set by the first fix, so the helper's timeout no longer reports an error. */
	volatile boolean located;

	/**
	 * The LocationManager passed in must be the one this listener is registered with, because
	 * onLocationChanged unregisters itself from it.
	 */
	public MSDKPIXLocationListener(MSDKPIXGpsListener msdkpixGpsListener, LocationManager locationManager, String seqID) {
		this.locationManager = locationManager;
		this.msdkpixGpsListener = msdkpixGpsListener;
		this.mSeqID = seqID;
	}

	@Override
	public void onLocationChanged(Location location) {
		MSDKLog.d(mSeqID, "MSDKLocationListener onLocationChanged, Longitude ： " + location.getLongitude()
				+ ", Latitude : " + location.getLatitude());
		// Unregistering before reporting stops the provider from sending more fixes to this
		// listener after the first one has been handled.
		located = true;
		locationManager.removeUpdates(this);
		if (this.msdkpixGpsListener != null) {
			this.msdkpixGpsListener.onSuccess(mSeqID, MSDKPIXGpsHelper.RET_SUCCESS_HAS_GPS_DATA, location.getLongitude(), location.getLatitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		LogAndStringUtil.logDebug("MSDKLocationListener onProviderDisabled : ", provider, mSeqID);
	}

	@Override
	public void onProviderEnabled(String provider) {
		LogAndStringUtil.logDebug("MSDKLocationListener onProviderEnabled : ", provider, mSeqID);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		MSDKLog.d(mSeqID, "MSDKLocationListener onStatusChanged : " + provider + " , " + status);
	}
}
