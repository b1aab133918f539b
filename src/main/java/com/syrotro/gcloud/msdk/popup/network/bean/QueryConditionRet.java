/*
 * Holds the reply to the query that decides whether a popup is needed. parse reads code,
 * need_popup, message and extra with defaults for missing keys, and stringify writes them back.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

// 查询是否需要弹窗的返回结果
public class QueryConditionRet implements IJsonHandler {
    //json字段名
    public interface Key {
        String CODE = "code";
        String NEED_POPUP = "need_popup";
        String MESSAGE = "message";
        String EXTRA = "extra";
    }

    //正常的存储变量
    public int code;
    /**
     * An int flag: need_popup is read as a number, and 0 when absent.
     */
    public int needPopup;
    /**
     * message and extra start as "", so stringify writes both keys even if parse never ran.
     */
    public String message = "";
    public String extra = "";

    /**
     * ① 解析json对象
     *
     * ② 存入本地对应字段
     */
    @Override
    public void parse(String json) {
        // Malformed JSON is logged, and every field keeps its previous value.
        try {
            //原始解析工具
            JSONObject dataJson = new JSONObject(json);
            //执行各字段解析，并且存入当前类对应字段
            code = JsonUtils.getInt(dataJson, Key.CODE, 0);
            needPopup = JsonUtils.getInt(dataJson, Key.NEED_POPUP, 0);
            message = JsonUtils.getString(dataJson, Key.MESSAGE, "");
            extra = JsonUtils.getString(dataJson, Key.EXTRA, "");
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
    }


    @Override
    public String stringify() {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(Key.CODE, code);
            dataJson.put(Key.NEED_POPUP, needPopup);
            dataJson.put(Key.MESSAGE, message);
            dataJson.put(Key.EXTRA, extra);
            //转化为json字符串
            return dataJson.toString();
        } catch (JSONException e) {
            // If serialization throws, "{}" is returned.
            return "{}";
        }
    }
}
