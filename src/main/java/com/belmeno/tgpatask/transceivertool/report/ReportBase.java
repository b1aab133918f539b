package com.belmeno.tgpatask.transceivertool.report;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's events to its server and uploads files to the storage URLs that tasks name.
 * report() queues an event for https://<host>/enq/report; report2SelfServer posts at once to
 * https://<host>/task/report (the tapd channel).
 */
public class ReportBase {
    private static final ReportBase INSTANCE = new ReportBase();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static ReportBase getInstance() {
        return INSTANCE;
    }

    public void init() {
        LogUtil.i(ConfigConsts.LOG_TAG, "report module ready, model=" + getModel());
    }

    public String getModel() {
        return Build.MODEL;
    }

    /** Adds the identity fields and sends the event in the background; without a host it is only logged. */
    public static void report(final String event, HashMap<String, String> params) {
        final HashMap<String, String> data = new HashMap<>(params);
        LogUtil.i(ConfigConsts.LOG_TAG, "report " + event + ":" + data);
        if (TransceiverManager.getInstance().getBaseConfig().getHost().length() == 0) {
            return;
        }
        INSTANCE.sender.execute(new Runnable() {
            @Override
            public void run() {
                INSTANCE.post("/enq/report", event, data);
            }
        });
    }

    public boolean report2SelfServer(String event, HashMap<String, String> params) {
        return post("/task/report", event, params);
    }

    private boolean post(String path, String event, HashMap<String, String> params) {
        try {
            TransceiverManager m = TransceiverManager.getInstance();
            JSONObject body = new JSONObject();
            body.put("event", event);
            body.put("openid", m.openid);
            body.put("xid", m.xid);
            body.put("appid", m.appid);
            body.put("version", m.getVersion());
            body.put("scene", m.scene);
            body.put("model", getModel());
            body.put("os_version", Build.VERSION.RELEASE);
            body.put("timestamp", System.currentTimeMillis());
            body.put("data", new JSONObject(params));
            String resp = new HttpUtil().post("https://" + m.getBaseConfig().getHost() + path, body.toString());
            return resp != null;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "report " + event + " failed:" + e);
            return false;
        }
    }

    /**
     * PUTs the file to url/destName with authCode as Authorization (method names the transfer
     * encoding; only the binary body is supported). Returns SUCCESS on 200, ERROR_HTTP_RESP_NULL when
     * no answer came, ERROR_AUTH_COS for any other status.
     */
    public int upload2Cos(String path, String destName, String url, String authCode, String method) {
        if (!FileUtil.checkFileExsits(path)) {
            return ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        }
        String target = url.endsWith("/") ? url + destName : url + "/" + destName;
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(5000);
        httpUtil.setmReadTimeout(30000);
        int code = httpUtil.putFile(target, authCode, path);
        LogUtil.i(ConfigConsts.LOG_TAG, "upload " + path + " to " + target + " (" + method + "): " + code);
        if (code == 0) {
            return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        }
        return code == 200 ? ErrorCode.SUCCESS.getKey() : ErrorCode.ERROR_AUTH_COS.getKey();
    }
}
