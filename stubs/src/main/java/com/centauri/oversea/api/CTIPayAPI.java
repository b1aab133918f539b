// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.CTIPayAPI): a payment service that answers unpaid.
package com.centauri.oversea.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.centauri.oversea.api.request.CTIGameRequest;
import com.centauri.oversea.api.request.CTIPayRequest;
import com.centauri.oversea.api.request.CTIProductCallback;
import com.centauri.oversea.api.request.CTIProductRequest;
import com.centauri.oversea.api.request.CTIPromotionCallback;
import com.centauri.oversea.api.request.CTIPromotionRequest;
import com.centauri.oversea.business.h5.CTIWebActivity;
import com.centauri.oversea.business.pay.CTIResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import crypto.ResponseDispatcher;

/**
 * Checks its input like the SDK and never takes money: init needs offer, open id and a known env;
 * until init succeeded, pay throws and the other calls fail with NOT_INIT; pay ends as cancelled with no
 * purchase (on the H5 channels it opens the pay page, setting "centauri.h5PayUrl", and the page's result
 * answers it, still unpaid), reProvide finds no order to deliver, queries list the asked ids without prices or
 * promotions.
 */
public class CTIPayAPI {
    public static final int RET_OK = 0;
    public static final int RET_CANCEL = 2;
    public static final int RET_PARAM_ERROR = -2;
    public static final int RET_NOT_INIT = -3;

    private static CTIPayAPI instance = new CTIPayAPI();

    private boolean logEnable;
    private String env = "release";
    private String idc = "";
    private CTIGameRequest game;
    private int seq;
    private String lastTraceId = "";
    private String lastPendingRequestId = "";
    private android.content.Context appContext;

    public static CTIPayAPI singleton() {
        return instance;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setIDCInfo(String idcInfo) {
        idc = idcInfo;
    }

    public void setReleaseIDC(String releaseIdc) {
        idc = releaseIdc;
    }

    public synchronized void init(Activity activity, CTIGameRequest request, CTIPayCallback callback) {
        trace(request.openId);
        if (activity != null) appContext = activity.getApplicationContext();
        boolean knownEnv = "test".equals(env) || "release".equals(env) || "sandbox".equals(env) || "dev".equals(env);
        if (activity == null || empty(request.offerId) || empty(request.openId) || !knownEnv) {
            game = null;
            callback.onCallback(RET_PARAM_ERROR, "invalid init params (env=" + env + ")");
            return;
        }
        game = request;
        callback.onCallback(RET_OK, "init success");
    }

    public synchronized void pay(Activity activity, CTIPayRequest request, CTIPayCallback callback) {
        lastPendingRequestId = "";
        if (game == null) {
            throw new IllegalStateException("CTIPayAPI not initialized");
        }
        trace(game.openId);
        if (empty(request.payInfo)) {
            callback.onCallback(RET_PARAM_ERROR, "payInfo empty");
            return;
        }
        String channel = game.mpInfo.payChannel;
        if (!"os_mp".equals(channel) && !"os_midaspay".equals(channel) && !"h5_mall".equals(channel)) {
            callback.onCallback(RET_CANCEL, "pay cancelled, no purchase made");
            return;
        }
        ResponseDispatcher.INSTANCE.callback = new ICTICallBack() {
            @Override
            public void CentauriPayCallBack(CTIResponse response) {
                ResponseDispatcher.INSTANCE.callback = null;   // the pay has ended
                callback.onCallback(RET_CANCEL, "pay page result " + response.getResultCode() + ", no purchase made");
            }

            @Override
            public void CentauriPayNeedLogin() {
                ResponseDispatcher.INSTANCE.callback = null;
                callback.onCallback(RET_CANCEL, "pay page needs a login, no purchase made");
            }
        };
        String page = Uri.parse(System.getProperty("centauri.h5PayUrl", "http://localhost:18081/h5pay")).buildUpon()
                .appendQueryParameter("offerId", game.offerId).appendQueryParameter("payChannel", channel)
                .appendQueryParameter("payInfo", request.payInfo).build().toString();
        activity.startActivity(new Intent(activity, CTIWebActivity.class).putExtra("url", page)
                .putExtra("requestId", seq).putExtra("payChannel", channel).putExtra("env", env));
    }

    public synchronized void reProvide(CTIPayCallback callback) {
        if (game == null) {
            callback.onCallback(RET_NOT_INIT, "not init");
            return;
        }
        trace(game.openId);
        callback.onCallback(RET_OK, "no order to provide");
    }

    public synchronized void getProductInfo(CTIProductRequest request, CTIProductCallback callback) {
        if (game == null) {
            callback.onError(RET_NOT_INIT, "not init");
            return;
        }
        trace(game.openId);
        List<Map<String, Object>> offers = new ArrayList<>();
        for (String id : request.unifiedSkuLists) {
            Map<String, Object> offer = new HashMap<>();
            offer.put("providerOfferId", id);
            offer.put("billingProviderName", request.paymentMethod);
            offers.add(offer);
        }
        callback.onSuccess(offers);
    }

    public synchronized void getPromotionInfo(CTIPromotionRequest request, CTIPromotionCallback callback) {
        if (game == null) {
            callback.onError(RET_NOT_INIT, "not init");
            return;
        }
        trace(game.openId);
        callback.onPromotionResponse(request.unifiedSkuLists.get(0), "", Collections.emptyList(), game.offerId,
                Collections.emptyMap());
    }

    /** The application context of the last init, or null before it. */
    public synchronized android.content.Context getApplicationContext() {
        return appContext;
    }

    public synchronized String getLastTraceId() {
        return lastTraceId;
    }

    public synchronized String getLastCTWAPPendingRequestId() {
        return lastPendingRequestId;
    }

    private void trace(String openId) {
        lastTraceId = "trace-" + (openId == null ? "" : openId) + "-" + (++seq);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
