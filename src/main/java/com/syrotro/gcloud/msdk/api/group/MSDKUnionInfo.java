/*
 * Describes a player's union and the role context around it as a flat JSON-mapped object. Every
 * field is a string, including ID-like values such as zoneID and roleID. JsonSerializable fills
 * the fields from a string or a JSONObject using the @JsonProp keys, and toString lists every
 * field for logging.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKUnionInfo extends JsonSerializable {
    /**
     * zoneID, partitionID, areaID, userZoneID and leaderZoneID are separate keys, each read on its
     * own; nothing in this class ties them together or checks that they agree.
     */
    @JsonProp("zoneID")
    public String zoneID;
    @JsonProp("partitionID")
    public String partitionID;
    @JsonProp("areaID")
    public String areaID;
    @JsonProp("type")
    public String type;
    /**
     * 透传扩展字段
     */
    @JsonProp("extraJson")
    public String extraJson;
    /**
     * 用户在群内的昵称
     */
    @JsonProp("nickName")
    public String nickName;

    @JsonProp("roleID")
    public String roleID;
    @JsonProp("roleName")
    public String roleName;
    @JsonProp("leaderZoneID")
    public String leaderZoneID;
    /**
     * 用户自己所在的分区
     */
    @JsonProp("userZoneID")
    public String userZoneID;
    @JsonProp("userLabel")
    public String userLabel;
    /**
     * leaderID and leaderRoleID are distinct keys, so the leader can be carried under two
     * identifiers at once.
     */
    @JsonProp("leaderID")
    public String leaderID;
    /**
     * 帮会leader角色id
     */
    @JsonProp("leaderRoleID")
    public String leaderRoleID;
    /**
     * 帮会id
     */
    @JsonProp("unionID")
    public String unionID;
    /**
     * 帮会名称
     */
    @JsonProp("unionName")
    public String unionName;

    public MSDKUnionInfo() {
    }

    /**
     * Malformed text throws JSONException from here; the JSONObject constructor declares no
     * exception.
     */
    public MSDKUnionInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKUnionInfo(JSONObject json){
        super(json);
    }

    @Override
    public String toString() {
        return "MSDKUnionInfo{" +
            "unionID='" + unionID + '\'' +
            ", unionName='" + unionName + '\'' +
            ", zoneID='" + zoneID + '\'' +
            ", userZoneID='" + userZoneID + '\'' +
            ", roleID='" + roleID + '\'' +
            ", roleName='" + roleName + '\'' +
            ", leaderID='" + leaderID + '\'' +
            ", leaderRoleID='" + leaderRoleID + '\'' +
            ", leaderZoneID='" + leaderZoneID + '\'' +
            ", type='" + type + '\'' +
            ", areaID='" + areaID + '\'' +
            ", partitionID='" + partitionID + '\'' +
            ", userLabel='" + userLabel + '\'' +
            ", nickName='" + nickName + '\'' +
            ", extraJson='" + extraJson + '\'' +
            '}';
    }
}
