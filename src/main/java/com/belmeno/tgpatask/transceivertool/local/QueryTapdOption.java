package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

/**
 * Local "tapdoption" task: asks /task/query_tapd_option for the option lists of the tapd form. The
 * request, its encryption, the three tries and the answer to the game are QueryTapdTemp's.
 */
public class QueryTapdOption implements ILocalTask {

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback) {
        int ret = checkParam(param.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }
        String url = "https://" + TransceiverManager.getInstance().getBaseConfig().getHost() + "/task/query_tapd_option";
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new QueryTapdTemp.AsyncTask(url, param, uuid, callback));
        return ErrorCode.SUCCESS.getKey();
    }
}
