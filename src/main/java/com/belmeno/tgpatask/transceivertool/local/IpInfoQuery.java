/*
 * Looks up operator and location data for an IP address or host name. The caller's input is first
 * resolved to a numeric address. A queryIpOperatorAndAttribution request is then built for
 * CustomPipe, carrying that address as "cip" and cmdId "0x01". The nested JSON reply is unwrapped
 * before it is passed to the caller's callback.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class IpInfoQuery {

    public void queryIpOperatorAndAttribution(String ipPort, final VmpCallback queryIpInfoCallBack) {
        String tmp_ip = "";
        // With an empty input no lookup is done, and "" is sent as cip.
        if (!ipPort.equals("")) { //ip非空才解析
            try {
                tmp_ip = InetAddress.getByName(ipPort).getHostAddress();
            } catch (Exception e) {
                LogUtil.i(ConfigConsts.LOG_TAG, "[IpInfoQuery.queryIpOperatorAndAttribution] parse ip error:" + e.toString());
                JSONObject data = new JSONObject();
                try {
                    data.put("message", "parse ip error");
                    data.put("code", -1);
                    // A failed lookup is reported to the caller with code -1, and no request is
                    // sent.
                    queryIpInfoCallBack.notifySystemInfo(data.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    LogUtil.e(ConfigConsts.LOG_TAG, "[IpInfoQuery.queryIpOperatorAndAttribution] ip:" + ipPort + ", error:" + e1.toString());
                }
                return;
            }
        }

        try {
            String uuid = CosSigUtil.getUUID();
            CustomPipe customPipe = new CustomPipe();
            JSONObject json = new JSONObject();
            JSONObject params = new JSONObject();
            {
                params.put("cmdId", "0x01");
                params.put("cip", tmp_ip);
                json.put("type", "queryIpOperatorAndAttribution");
                json.put("cmd", "queryIpOperatorAndAttribution");
                json.put("name", "queryIpOperatorAndAttribution");
                json.put("param", params);
            }
            LocalTaskParam localTaskParam = new LocalTaskParam();
            // If parseJson rejects the request, no task runs and the caller's callback is never
            // invoked.
            if (localTaskParam.parseJson(json)) {
                int executeCode =  customPipe.exceuteLocalTask(localTaskParam, uuid, new VmpCallback() {
                    @Override
                    public int notifySystemInfo(String s) {
                        try {
                            JSONObject jo = new JSONObject(s);
                            // The reply nests JSON inside strings: localTaskApi.data is a string
                            // holding JSON, and its "result" field is again a JSON string. Each
                            // level is re-parsed with new JSONObject.
                            String dataStr = jo.getJSONObject("localTaskApi").getString("data");
                            JSONObject data = new JSONObject(dataStr);
                            String retStr = data.getString("result");
                            JSONObject ret = new JSONObject(retStr);
                            // Code 0 is added only when message equals "success". Any other reply
                            // passes through with its own fields, and "ip" is always removed. A
                            // malformed reply is reported to the caller with code -1.
                            if (ret.getString("message").equals("success")) {
                                ret.put("code", 0);
                            }
                            if (ret.has("ip")) {
                                ret.remove("ip");
                            }
                            queryIpInfoCallBack.notifySystemInfo(ret.toString());
                        } catch (JSONException e) {
                            LogUtil.e(ConfigConsts.LOG_TAG, "[IpInfoQuery.queryIpOperatorAndAttribution] callback error:" + e.toString());
                            queryIpInfoCallBack.notifySystemInfo("{\"message\":\"parse result error\",\"code\":-1}");
                        }
                        return 0;
                    }
                });
                // executeCode is the value exceuteLocalTask returned when called, not the result
                // delivered to the callback.
                LogUtil.i(ConfigConsts.LOG_TAG,"[IpInfoQuery.queryIpOperatorAndAttribution] ip:" + tmp_ip + ", errorCode:" + executeCode + ", params:" + json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, "[IpInfoQuery.queryIpOperatorAndAttribution] ip:" + ipPort + ", error:" + e.toString());
        }
    }

}
