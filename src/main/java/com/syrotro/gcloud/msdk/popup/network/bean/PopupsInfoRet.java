/*
 * Holds the reply to the popup-list request. parse fills the code, message, server time and the
 * popups value, which it keeps as raw text. stringify writes the same four keys back to JSON.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗列表信息（popups只以字符串保存）
 */
public class PopupsInfoRet implements IJsonHandler {
    //原生返回字段
    public interface Key {
        String CODE = "code";
        String MESSAGE = "message";
        String SERVER_TIME = "server_time";
        String POPUPS = "popups";
    }

    //定义本地持有的模型存储字段
    public int code;
    public String message;
    // 服务器时间（秒）
    public long serverTime;
    public String popupsStr;

    /**
     * If the JSON is malformed, the JSONObject constructor throws, the error is logged, and every
     * field keeps its earlier value. For a new object that is code 0, serverTime 0 and null
     * strings.
     */
    @Override
    public void parse(String json) {
        try {
            //解析原始的json
            JSONObject jsonObject = new JSONObject(json);

            //存json字段
            code = JsonUtils.getInt(jsonObject, Key.CODE, 0);
            message = JsonUtils.getString(jsonObject, Key.MESSAGE, "");
            // Missing keys give 0 or "". A missing popups key gives "[]", so callers can treat
            // popupsStr as an empty list.
            serverTime = JsonUtils.getLong(jsonObject, Key.SERVER_TIME, 0);
            //popups以字符串保存
            popupsStr = JsonUtils.getString(jsonObject, Key.POPUPS, "[]");
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
    }

    @Override
    public String stringify() {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(Key.CODE, code);
            dataJson.put(Key.MESSAGE, message);
            dataJson.put(Key.SERVER_TIME, serverTime);
            //仅存储字符串
            dataJson.put(Key.POPUPS, popupsStr);
            return dataJson.toString();
        } catch (JSONException e) {
            // If a put throws, the result is the empty object text instead of partial JSON.
            return "{}";
        }
    }
}
