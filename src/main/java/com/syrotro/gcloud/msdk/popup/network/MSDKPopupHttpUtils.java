/*
 * Runs the popup feature's HTTP requests, retrying each up to three times, and turns successful
 * replies into result objects. getInfo, queryCondition and reportData each get a request from
 * MSDKPopupUriUtils and pass it, with a fresh result object, to request. request picks the
 * retrying GET or POST helper and calls parse on the object only when the final status is 200. The
 * public methods then return that object on 200 and null on any other status. File downloads use
 * the same retry limit but report only a boolean.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;

import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.bean.IJsonHandler;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;

import java.io.File;

/**
 * 弹窗相关请求流程：
 * 1.拼接url--MSDKPopupUriUtils
 * 2.执行请求--MSDKPopupHttpUtils
 * 3.结果解析 - 如PopupsInfoRet类的parse
 */
public class MSDKPopupHttpUtils {
    /**
     * Total attempts, including the first: the helpers start counting at 1, so attempts 1, 2 and 3
     * run, and the third failure ends the retries.
     */
    private static final int maxTimes = 3;

    // GET 请求
    public static HttpUtils.Response doGet(Uri uri) {
        // The counter starts at 1, so at most maxTimes requests go out.
        return doGet(1, uri);
    }

    // POST 请求
    public static HttpUtils.Response doPost(Uri uri, String postData) {
        return doPost(1, uri, postData);
    }

    // 下载文件
    public static boolean downloadFile(Uri uri, String savePath) {
        return downloadFile(uri, new File(savePath));
    }

    /**
     * 获取弹窗列表信息
     * 1.拼接请求地址
     * 2.发起请求并解析返回内容
     * 3.成功返回结果，否则返回null
     */
    public static PopupsInfoRet getInfo() {
        PopupsInfoRet ret = new PopupsInfoRet();
        // initStart and initEnd bracket the request; initEnd runs even when the request fails.
        TimeUtils.initStart();
        //执行网络请求：成功时内部执行parse，ret的数据随之更新
        int status = request(MSDKPopupUriUtils.getInfo(), ret);
        // serverTime is in seconds, so it is multiplied to give milliseconds: 1500 becomes
        // 1500000. If parse never ran or failed, 0 is passed.
        TimeUtils.initEnd(ret.serverTime * 1000);
        //如果状态码成功，则返回结果
        if (status == 200) {
            // A 200 is returned even if parse hit a JSONException; the fields then keep their
            // defaults.
            return ret;
        }
        return null;
    }

    // 查询是否需要弹窗
    public static QueryConditionRet queryCondition(MSDKPopupConfig config) {
        QueryConditionRet ret = new QueryConditionRet();
        int status = request(MSDKPopupUriUtils.queryCondition(config), ret);
        if (status == 200) {
            return ret;
        }
        return null;
    }

    // 通用: 上报自定义数据
    public static ReportDataRet reportData(MSDKPopupConfig config, String userData) {
        ReportDataRet ret = new ReportDataRet();
        int status = request(MSDKPopupUriUtils.reportData(config, userData), ret);
        if (status == 200) {
            return ret;
        }
        return null;
    }

    /**
     * 泛型函数：请求信息，返回内容的解析对象
     * 功能：1.根据请求类型，执行对应的GET请求或者POST请求
     * 2.请求成功时，解析返回内容
     */
    private static <T extends IJsonHandler> int request(MSDKPopupUriUtils.MSDKRequest request, T ret) {
        //本次返回结果，如果是200，说明正确获取
        final HttpUtils.Response response;
        // The default branch returns -1, which never equals 200, so the callers return null.
        switch (request.requestType) {
            case GET:
                //执行GET请求
                response = doGet(request.uri);
                break;
            case POST:
                //执行POST请求
                response = doPost(request.uri, request.postData);
                break;
            default:
                return -1;
        }
        //如果状态码成功，则解析返回内容
        if (response.status == 200) {
            ret.parse(response.content);
        }
        //返回状态码
        return response.status;

    }

    /**
     * 网络 GET 请求（多次尝试机制）
     */
    private static HttpUtils.Response doGet(int times, Uri uri) {
        // Each failed attempt is logged and then retried by recursion with the counter raised. The
        // last attempt's response is returned whatever its status, so the caller still sees the
        // final failing status.
        final HttpUtils.Response response = HttpUtils.doGet(uri);
        if (response.status != 200) {
            MSDKPopupLog.e(String.format("doGet(%d) failed, status: %d, msg: %s",
                    times, response.status, response.content != null ? response.content : ""));
            if (times < maxTimes) {
                return doGet(++times, uri);
            } else {
                MSDKPopupLog.e("doGet, The number of failures exceeds the limit!");
            }
        }
        return response;
    }

    /**
     * 网络 POST 请求（多次尝试机制）
     */
    private static HttpUtils.Response doPost(int times, Uri uri, String postData) {
        // Uses the same retry scheme as doGet, resending the same body each time.
        final HttpUtils.Response response = HttpUtils.doPost(uri, postData);
        if (response.status != 200) {
            MSDKPopupLog.e(String.format("doPost(%d) failed, status: %d, msg: %s",
                    times,
                    response.status,
                    response.content != null ? response.content : ""));
            if (times < maxTimes) {
                return doPost(++times, uri, postData);
            } else {
                MSDKPopupLog.e("doPost, The number of failures exceeds the limit!");
            }
        }
        return response;
    }

    /**
     * 下载文件（多次尝试机制）
     */
    public static boolean downloadFile(Uri uri, File savePath) {
        return downloadFile(1, uri, savePath);
    }

    /**
     * Only a true result from HttpUtils.downloadFile stops early. After the third failure the
     * method logs and returns false.
     */
    private static boolean downloadFile(int times, Uri uri, File savePath) {
        if (!HttpUtils.downloadFile(uri, savePath)) {
            if (times < maxTimes) {
                return downloadFile(++times, uri, savePath);
            } else {
                MSDKPopupLog.e("downloadFile, The number of failures exceeds the limit!");
            }
            return false;
        }
        return true;
    }
}
