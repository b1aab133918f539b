/*
 * Builds the address and JSON body for each popup request. Every public builder starts from
 * getDefaultUrlParams, which copies game and install identity from the MSDKPopupLoginState
 * singleton. The builder then sets the base URL, an optional action path and the body fields, and
 * calls generateUri. generateUri appends the shared query parameters and an MD5 signature over the
 * path, query, body and key. The body the builder serializes comes from the same postInfo that was
 * signed. MSDKRequest carries the result to MSDKPopupHttpUtils.request, which switches on
 * requestType.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.json.JSONException;

// 拼接弹窗相关请求的地址及请求体
public class MSDKPopupUriUtils {
    // GET/POST请求(存储body)
    public static class MSDKRequest {
        /**
         * postData is the empty string for GET; request sends it only for POST.
         */
        public RequestType requestType;
        public Uri uri;
        public String postData;

        public MSDKRequest(RequestType requestType, Uri uri, String postData) {
            this.requestType = requestType;
            this.uri = uri;
            this.postData = postData;
        }
    }

    // 请求类型
    public enum RequestType {
        GET, POST
    }

    /* 发起请求时需要用到的通用键值对 */
    //基本信息
    private static String REQUEST_KEY_GAME_ID = "game_id";
    private static String REQUEST_KEY_CHANNEL_ID = "channel_id";
    private static String REQUEST_KEY_INSTALL_ID = "install_id";
    private static String REQUEST_KEY_VERSION = "version";
    private static String REQUEST_KEY_SCENE = "scene";
    private static String REQUEST_KEY_EXTRA = "extra";
    private static String REQUEST_KEY_GOPEN_ID = "gopenid";
    private static String REQUEST_KEY_TOKEN = "token";
    private static String REQUEST_KEY_JWT_TOKEN = "jwt_token";
    private static String REQUEST_KEY_POP_ID = "pop_id";
    private static String REQUEST_KEY_OS = "os";
    private static String REQUEST_KEY_SIG = "sig";
    //请求体
    private static String REQUEST_KEY_DATA = "data";

    /**
     * 生成请求地址Uri的方法（拼接公共参数及签名）
     */
    private static Uri generateUri(MSDKPopupUrlParams urlParams) {
        //公共查询参数键值对拼接
        String routeParamsStr = String.format("%s=%s&%s=%s&%s=%d&%s=%s",
                REQUEST_KEY_GAME_ID, urlParams.gameID,
                REQUEST_KEY_INSTALL_ID, urlParams.installID,
                REQUEST_KEY_OS, urlParams.os,
                REQUEST_KEY_VERSION, urlParams.version);
        //请求体
        String postData = urlParams.postInfo.toString();
        //签名原文：路由地址，查询参数，请求体，KEY
        String sigParamsStr;
        // The signed path is actionPath when it is set, otherwise the path part of urlStr, such as
        // /check for a checkUrl ending in /check?x=1. The signed text is path, "?", the shared
        // query, the body and then gameKey. A body that serializes to {} is left out, so an empty
        // body signs path?query followed directly by the key. The os value is formatted with %d,
        // so it must be an integer.
        String path = !TextUtils.isEmpty(urlParams.actionPath) ? urlParams.actionPath : Uri.parse(urlParams.urlStr).getPath();
        //入参1（addr）：path -- 路由地址
        // ?：分割
        //入参2（params）：query -- 请求参数
        //入参3（postData）：data -- 请求体，为空对象时不参与
        //入参4（keyStr）：gameKey -- 游戏KEY
        sigParamsStr = path
                + "?"
                + routeParamsStr
                + (TextUtils.equals("{}", postData) ? "" : postData)
                + urlParams.gameKey;
        //计算签名：sign
        String sign = Md5.md5(sigParamsStr);
        //开始组装
        String urlStr = urlParams.urlStr;
        // With actionPath, urlStr is treated as a bare host, and the path, query and signature are
        // appended. Without it, urlStr is the full endpoint, and the query is joined with & or ?
        // depending on whether urlStr already has one.
        String uriStr = "";
        //如果没有actionPath
        if (TextUtils.isEmpty(urlParams.actionPath)) {
            //如果地址已包含参数，则用&连接
            if (urlStr.contains("?")) {
                // Parameters already in urlStr stay in the URL, but they are outside the signed
                // text, which covers only the shared parameters.
                uriStr = urlStr + "&" + routeParamsStr + "&" + REQUEST_KEY_SIG + "=" + sign;
            } else {
                uriStr = urlStr + "?" + routeParamsStr + "&" + REQUEST_KEY_SIG + "=" + sign;
            }
            //如果有actionPath
        } else {
            //则需要添加：地址，path，参数及签名
            uriStr = urlParams.urlStr + urlParams.actionPath + "?" + routeParamsStr + "&" + REQUEST_KEY_SIG + "=" + sign;
        }
        //返回包含查询参数的uri
        return Uri.parse(uriStr);
    }

    /**
     * 创建sdk层的Uri通用参数
     *
     * @return MSDKPopupUrlParams -- 此uri工具的通用参数模型（游戏及安装标识）
     */
    private static MSDKPopupUrlParams getDefaultUrlParams() {
        // A new object is built on every call, and the singleton is read at that moment, so the
        // values follow the current login state.
        MSDKPopupUrlParams urlParams = new MSDKPopupUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        //游戏ID：gameID
        urlParams.gameID = loginState.gameID;
        //签名用KEY：sdkKey
        urlParams.gameKey = loginState.sdkKey;
        urlParams.installID = loginState.getInstallId();
        // This fixed version string goes into both the query and the signed text.
        urlParams.version = "1.0.0.376";
        return urlParams;
    }

    // 意图: 获取弹窗列表信息
    /**
     * 拼接请求地址
     */
    public static MSDKRequest getInfo() {
        //创建对象：urlParams
        MSDKPopupUrlParams urlParams = getDefaultUrlParams();
        //地址及路由：get_info获取弹窗列表
        urlParams.urlStr = MSDKPopupUriConstants.HOST;
        // getInfo fills no body fields and sends an empty body string; the signature still uses
        // whatever postInfo serializes to.
        urlParams.actionPath = "/popup/get_info";
        //根据入参数据（对象），拼接为GET请求地址
        Uri uri = generateUri(urlParams);
        //构建GET请求
        return new MSDKRequest(RequestType.GET, uri, "");
    }

    // 意图: 查询是否需要弹窗
    public static MSDKRequest queryCondition(MSDKPopupConfig popup) {
        //创建通用参数MSDKPopupUrlParams
        MSDKPopupUrlParams urlParams = getDefaultUrlParams();
        //用户的登录信息：MSDKPopupLoginState
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        //url
        urlParams.urlStr = popup.checkUrl;
        //配置请求体
        String popPostData = "";
        // Six fields from the login state and the popup config are added. On success popPostData
        // is the same JSON that generateUri signs.
        try {
            //配置请求体
            urlParams.postInfo.put(REQUEST_KEY_CHANNEL_ID, loginState.channelID);
            urlParams.postInfo.put(REQUEST_KEY_GOPEN_ID, loginState.gOpenID);
            urlParams.postInfo.put(REQUEST_KEY_TOKEN, loginState.token);
            urlParams.postInfo.put(REQUEST_KEY_POP_ID, popup.popID);
            urlParams.postInfo.put(REQUEST_KEY_SCENE, popup.scene);
            urlParams.postInfo.put(REQUEST_KEY_JWT_TOKEN, loginState.jwtToken);
            //转化为JSON
            popPostData = urlParams.postInfo.toString();
        } catch (JSONException e) {
            // On a JSONException popPostData stays the empty string set above.
            MSDKPopupLog.e(e.toString());
        }
        //入参：urlParams -- 含有基本信息，请求地址，请求体等
        //出参：uri --- 含有请求地址，请求键值对及签名
        //拼接uri
        Uri uri = generateUri(urlParams);
        // The body is sent as POST data, while the signature and shared parameters travel in the
        // query.
        return new MSDKRequest(RequestType.POST, uri, popPostData);
    }

    // 意图: 通用: 上报自定义数据
    public static MSDKRequest reportData(MSDKPopupConfig popup, String userData) {
        //创建通用url参数并且获取用户登录信息
        MSDKPopupUrlParams urlParams = getDefaultUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        //url
        urlParams.urlStr = popup.reportUrl;
        String popPostData = "";
        try {
            urlParams.postInfo.put(REQUEST_KEY_CHANNEL_ID, loginState.channelID);
            urlParams.postInfo.put(REQUEST_KEY_GOPEN_ID, loginState.gOpenID);
            urlParams.postInfo.put(REQUEST_KEY_TOKEN, loginState.token);
            urlParams.postInfo.put(REQUEST_KEY_POP_ID, popup.popID);
            urlParams.postInfo.put(REQUEST_KEY_SCENE, popup.scene);
            urlParams.postInfo.put(REQUEST_KEY_JWT_TOKEN, loginState.jwtToken);
            //单独放入上报数据
            urlParams.postInfo.put(REQUEST_KEY_DATA, userData);
            popPostData = urlParams.postInfo.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
        Uri uri = generateUri(urlParams);
        // Built the same way as queryCondition, with reportUrl as the endpoint.
        return new MSDKRequest(RequestType.POST, uri, popPostData);
    }
}
