/*
 * The SDK's entry, built by the host's TGPA init task and called by reflection: init starts the
 * configs, data listeners, vendor channel, monitors and probes; game data and the device ids go
 * through the methods below.
 */
package com.belmeno.mgpa;

import android.content.Context;
import android.net.Uri;

import com.belmeno.mgpa.function.GameAdaptionHelper;
import com.belmeno.mgpa.gradish.CallbackDispatcher;
import com.belmeno.mgpa.gradish.ChannelProbe;
import com.belmeno.mgpa.gradish.CloudConstants;
import com.belmeno.mgpa.gradish.ConfigParser;
import com.belmeno.mgpa.gradish.DataDealer;
import com.belmeno.mgpa.gradish.DataForwardImpl;
import com.belmeno.mgpa.gradish.DataForwardManager;
import com.belmeno.mgpa.gradish.DeviceIdentity;
import com.belmeno.mgpa.gradish.DeviceTokenManager;
import com.belmeno.mgpa.gradish.FpsObserver;
import com.belmeno.mgpa.gradish.ReportHelper;
import com.belmeno.mgpa.gradish.SceneCloudConfigListener;
import com.belmeno.mgpa.gradish.SdkConfig;
import com.belmeno.mgpa.gradish.ThermalMonitor;
import com.belmeno.mgpa.gradish.ThreadAffinityObserver;
import com.belmeno.mgpa.gradish.ThreadMatchRulesObserver;
import com.belmeno.mgpa.gradish.TransceiverDataObserver;
import com.belmeno.mgpa.gradish.TransceiverTool;
import com.belmeno.mgpa.gradish.VendorBridgeHelper;
import com.belmeno.mgpa.gradish.WirelessDisplayProbe;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.ForegroundServiceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.util.HashMap;

public final class MgpaSdk {
    private static MgpaSdk instance;
    private final Context context;

    private MgpaSdk(Context context) {
        this.context = context;
    }

    /** Starts the SDK once per process and returns it. */
    public static synchronized MgpaSdk init(Context context) {
        if (instance != null) {
            return instance;
        }
        AppUtil.setAppContext(context);
        instance = new MgpaSdk(AppUtil.getAppContext());
        String cached = FileUtil.readFile(SdkUtil.getCacheDir() + File.separator + CloudConstants.CLOUD_EXT);
        if (StringUtil.isJSONValid(cached)) {
            new ConfigParser().parse(cached);
        }
        CallbackDispatcher dispatcher = CallbackDispatcher.getInstance();
        dispatcher.addListener(new DataDealer());
        dispatcher.addListener(new FpsObserver());
        dispatcher.addListener(new SceneCloudConfigListener());
        dispatcher.addListener(new ThreadMatchRulesObserver());
        dispatcher.addListener(new ThreadAffinityObserver());
        dispatcher.addListener(new DataForwardImpl());
        dispatcher.addListener(new TransceiverDataObserver());
        DataForwardManager.getInstance().registerReceiver();
        DeviceTokenManager.registerTools();
        VendorBridgeHelper.initVendorBridge();
        ThermalMonitor.registerThermalListener();
        WirelessDisplayProbe.INSTANCE.init();
        ForegroundServiceUtil.INSTANCE.checkDataSyncTimeout();
        if (GameAdaptionHelper.isFuncOpen()) {
            GameAdaptionHelper.checkAndStart();
        }
        new ChannelProbe().startProbe();
        return instance;
    }

    /** "OpenID" starts the transceiver module for that user; numeric keys are game data. */
    public void updateGameInfo(String key, String value) {
        if ("OpenID".equals(key)) {
            // the transceiver's servers are on the cloud-config domain (its host, as the transceiver adds https://)
            String domain = SdkConfig.INSTANCE.getConfigValue();
            String host = Uri.parse(domain).getAuthority();
            TransceiverTool.getInstance().init(value, DeviceIdentity.getXid(), host != null ? host : domain, context, "");
            return;
        }
        try {
            CallbackDispatcher.getInstance().notifyStringData(Integer.parseInt(key), value);
        } catch (NumberFormatException e) {
            LogUtil.error("unknown game info key: " + key);
        }
    }

    public void updateGameInfo(int key, int value) {
        CallbackDispatcher.getInstance().notifyStringData(key, String.valueOf(value));
    }

    public void reportGameUserInfo(Context ctx, HashMap info) {
        ReportHelper.report("userInfo", info);
    }

    /** "XID", "UID" or "UniqueId" (the vendor's device id); "" for any other key. */
    public String getDataFromTGPA(String key, String extra) {
        switch (key) {
            case "XID":
                return DeviceIdentity.getXid();
            case "UID":
                return DeviceIdentity.getUid();
            case "UniqueId":
                return VendorBridgeHelper.getUniqueId();
            default:
                return "";
        }
    }
}
