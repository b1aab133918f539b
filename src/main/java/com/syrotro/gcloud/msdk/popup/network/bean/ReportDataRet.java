/*
 * Holds the reply to a data report: parse reads code and message, and stringify writes them back.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

// 上报数据的返回结果
public class ReportDataRet implements IJsonHandler {
    //自身字段信息接口
    public interface Key {
        String CODE = "code";
        String MESSAGE = "message";
    }

    //自身存储字段
    public int code;
    /**
     * Starts as null, so before parse the message key is left out of stringify, because org.json
     * drops keys put with null.
     */
    public String message;

    /**
     * 解析原生json：并存入自身类成员字段
     */
    @Override
    public void parse(String json) {
        // Malformed JSON is logged; code and message keep their previous values.
        try {
            //解析json字符串
            JSONObject dataJson = new JSONObject(json);
            //读取各字段：存自身字段
            code = JsonUtils.getInt(dataJson, Key.CODE, 0);
            message = JsonUtils.getString(dataJson, Key.MESSAGE, "");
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
            return dataJson.toString();
        } catch (JSONException e) {
            // If serialization throws, "{}" is returned.
            return "{}";
        }
    }
}
