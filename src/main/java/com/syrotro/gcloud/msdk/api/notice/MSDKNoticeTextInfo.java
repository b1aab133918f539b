/*
 * Holds a notice's title, content and redirect link as strings bound to JSON keys through
 * JsonProp. The object is filled either from a JSONObject or from a JSON string; the string form
 * throws JSONException when the text cannot be parsed.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeTextInfo extends JsonSerializable {

    /**
     * 公告标题
     */
    @JsonProp("noticeTitle")
    public String noticeTitle;

    /**
     * 公告内容
     */
    @JsonProp("noticeContent")
    public String noticeContent;

    /**
     * 公告跳转链接
     */
    @JsonProp("noticeRedirectUrl")
    public String noticeRedirectUrl;

    public MSDKNoticeTextInfo() {
        super();
    }

    public MSDKNoticeTextInfo(JSONObject jo) {
        super(jo);
    }

    public MSDKNoticeTextInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes, but a null field still prints as 'null' and
        // looks the same as the literal text null.
        return "MSDKNoticeTextInfo{" + "noticeTitle='" + noticeTitle + '\'' + ", noticeContent='" + noticeContent
                + '\'' + ", noticeRedirectUrl='" + noticeRedirectUrl + '\'' + '}';
    }
}
