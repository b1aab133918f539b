/*
 * Carries a friend request or share message as JSON-mapped fields: the type code picks the kind of
 * content, and the string fields hold its text, media paths, link and extra data. The JsonProp
 * annotations name the JSON key for each field, and the String and JSONObject constructors hand
 * their input to JsonSerializable to fill them.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendReqInfo extends JsonSerializable {
    /**
     * The base request codes run from 10000 to 10018 but are declared out of numeric order, for
     * example IMG is 10002 and LINK is 10001, so go by the values and not the order of
     * declaration.
     */
    public final static int FRIEND_REQ_TEXT  = 10000;
    public final static int FRIEND_REQ_IMG   = 10002;
    public final static int FRIEND_REQ_LINK  = 10001;
    public final static int FRIEND_REQ_INVITE  = 10003;
    public final static int FRIEND_REQ_VIDEO = 10005;
    public final static int FRIEND_REQ_MUSIC = 10004;
    public final static int FRIEND_REQ_MINI_APP = 10006;
    public final static int FRIEND_REQ_PULL_UP_MINI_APP = 10007;
    public final static int FRIEND_REQ_ARK = 10008;
    public final static int FRIEND_REQ_OPEN_BUSINESS_VIEW = 10009;
    public final static int FRIEND_REQ_WX_GAMELINE = 10010;
    public final static int FRIEND_REQ_WX_CHANNEL_SHARE_VIDEO = 10011;
    public final static int FRIEND_REQ_STATE_TEXT = 10012;
    public final static int FRIEND_REQ_STATE_IMAGE = 10013;
    public final static int FRIEND_REQ_STATE_VIDEO = 10014;
    public final static int FRIEND_REQ_WX_CHANNEL_START_LIVE = 10015;
    public final static int FRIEND_REQ_COMMON_SHARE = 10016;
    public final static int FRIEND_REQ_WX_NATIVE_GAME_PAGE = 10017;
    public final static int FRIEND_REQ_STATE_IMAGE_OPEN_MINI_APP = 10018;

    /**
     * A silent variant adds 10000 to its base code, so FRIEND_REQ_TEXT_SILENT is 20000 and
     * FRIEND_REQ_MINI_APP_SILENT is 20006. Only the first seven base types have a silent form.
     */
    public final static int FRIEND_REQ_TEXT_SILENT = FRIEND_REQ_TEXT + 10000;
    public final static int FRIEND_REQ_LINK_SILENT = FRIEND_REQ_LINK + 10000;
    public final static int FRIEND_REQ_IMG_SILENT  = FRIEND_REQ_IMG + 10000;
    public final static int FRIEND_REQ_INVITE_SILENT  = FRIEND_REQ_INVITE + 10000;
    public final static int FRIEND_REQ_MUSIC_SILENT = FRIEND_REQ_MUSIC + 10000;
    public final static int FRIEND_REQ_VIDEO_SILENT = FRIEND_REQ_VIDEO + 10000;
    public final static int FRIEND_REQ_MINI_APP_SILENT = FRIEND_REQ_MINI_APP + 10000;

    /**
     * Holds one of the FRIEND_REQ codes. The no-argument constructor leaves it at 0, which matches
     * none of them.
     */
    @JsonProp("type")
    public int type;
    @JsonProp("user")
    public String user;
    @JsonProp("title")
    public String title;
    @JsonProp("desc")
    public String desc;
    @JsonProp("imagePath")
    public String imagePath;
    @JsonProp("thumbPath")
    public String thumbPath;
    @JsonProp("mediaPath")
    public String mediaPath;
    @JsonProp("link")
    public String link;
    @JsonProp("extraJson")
    public String extraJson;

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and a null field prints as 'null', so in logs an
        // empty value shows as '' and a missing one shows differently.
        return "MSDKFriendReqInfo{" +
                "type=" + type +
                ", user='" + user + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                ", link='" + link + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }

    public MSDKFriendReqInfo() {
    }

    public MSDKFriendReqInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKFriendReqInfo(JSONObject o) {
        super(o);
    }
}
