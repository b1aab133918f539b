/*
 * Builds a trimmed, lowercase description of the device in a QCCParam held in mDeviceParam: brand,
 * model, GPU vendor and renderer, SoC platform and hardware, memory, CPU cores and CPU frequency.
 * The constructor only stores the context and the device-info helper. initQccParam then reads
 * values from that helper, the engine's GPU query and the native helper. The parameter is built
 * while mDeviceParam is null; calls after that leave it unchanged.
 */
package com.tencent.gcloud.gpm.qcc;

import android.content.Context;

import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Locale;

public class QccHandlerBase {

    /**
     * Stays null until initQccParam fills it, and that null check is what turns later calls into
     * no-ops.
     */
    protected QccJudgerMultiVersion.QCCParam mDeviceParam = null;
    protected Context mContext;
    protected DeviceInfoHelper mDeviceInfoHelper;

    public QccHandlerBase(Context context, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        mDeviceInfoHelper = deviceInfoHelper;
    }

    /**
     * Caller-supplied GPU strings take priority, but a null for either one makes both come from
     * the SDK query, so vendor and renderer always come from the same source.
     */
    public void initQccParam(String gpuVendor, String gpuRenderer) {
        if (null == mDeviceParam) {
            mDeviceParam = new QccJudgerMultiVersion.QCCParam();

            // Locale.ENGLISH makes the lowercase mapping independent of the device locale, so a
            // given brand string always produces the same key.
            mDeviceParam.manu = mDeviceInfoHelper.mQccBrand.trim().toLowerCase(Locale.ENGLISH);
            if (null == mDeviceParam.manu) {
                mDeviceParam.manu = "na";
            }
            mDeviceParam.model = mDeviceInfoHelper.mModel.trim().toLowerCase(Locale.ENGLISH);
            if (null == mDeviceParam.model) {
                mDeviceParam.model = "na";
            }

            if(null != gpuVendor){
                mDeviceParam.gpuVendor = gpuVendor.trim().toLowerCase(Locale.ENGLISH);
            }
            if(null != gpuRenderer){
                mDeviceParam.gpuRenderer = gpuRenderer.trim().toLowerCase(Locale.ENGLISH);
            }
            EngineMetaInfoHandler.GpuInfo currentGpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, false);
            // The SDK renderer is stored separately even when the caller's renderer is used, so
            // both values remain available.
            mDeviceParam.sdkGpuRenderer = currentGpuInfo.getRender().trim().toLowerCase(Locale.ENGLISH);
            //如果传入的gpu信息为空，则使用SDK获取的信息
            if(null == mDeviceParam.gpuVendor || null == mDeviceParam.gpuRenderer){
                mDeviceParam.gpuVendor = currentGpuInfo.getVendor().trim().toLowerCase(Locale.ENGLISH);
                mDeviceParam.gpuRenderer = currentGpuInfo.getRender().trim().toLowerCase(Locale.ENGLISH);
            }

            if(null == mDeviceParam.gpuVendor){
                mDeviceParam.gpuVendor = "na";
            }
            if(null == mDeviceParam.gpuRenderer){
                mDeviceParam.gpuRenderer = "na";
            }
            if(null == mDeviceParam.sdkGpuRenderer){
                mDeviceParam.sdkGpuRenderer = "na";
            }
            GPMLogger.w("Vendor: " + mDeviceParam.gpuVendor + ", Render: " + mDeviceParam.gpuRenderer);

            mDeviceParam.socPlat = GPMNativeHelper.getPlatformInfo();
            if (null == mDeviceParam.socPlat) {
                mDeviceParam.socPlat = "na";
            }
            mDeviceParam.socPlat = mDeviceParam.socPlat.trim().toLowerCase(Locale.ENGLISH);

            mDeviceParam.socHardware = DeviceInfoHelper.getHardwareInfo();
            mDeviceParam.socHardware = mDeviceParam.socHardware.trim().toLowerCase(Locale.ENGLISH);
            if (null == mDeviceParam.socHardware) {
                mDeviceParam.socHardware = "na";
            }

            // Rounds total memory up to the next multiple of 1024; for example 5800 gives (5800 +
            // 1023) / 1024 = 6, and 6 * 1024 = 6144.
            mDeviceParam.ram = ((int)mDeviceInfoHelper.mTotalMem + 1023) / 1024 * 1024;
            mDeviceParam.cpuCore = (int)mDeviceInfoHelper.mCpuCore;
            mDeviceParam.cpuFreq = (int)mDeviceInfoHelper.mMaxCpuFreq;
            // Values under 100, such as 0, are replaced with 3000, so the frequency passed on is
            // never below 100.
            if (mDeviceParam.cpuFreq < 100) {
                mDeviceParam.cpuFreq = 3000;
            }
            mDeviceParam.resolution = 1024;

            // Logs the finished parameter, which happens only on the call that built it.
            GPMLogger.d(mDeviceParam.toString());
        }
    }
}
