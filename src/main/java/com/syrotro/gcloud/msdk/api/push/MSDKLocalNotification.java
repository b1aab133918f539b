/*
 * Holds every setting of one local push notification as fields bound to JSON keys through
 * JsonProp: integer display switches, a long builder id, text, targets, and a schedule.
 * MSDKPluginPush.addLocalNotification builds one from its params string through the String
 * constructor and hands it to a platform PushInterface. It is only a data carrier; no field is
 * checked or converted here.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLocalNotification extends JsonSerializable {

	@JsonProp("type")
	public int type;
	@JsonProp("actionType")
	public int actionType;
	@JsonProp("iconType")
	public int iconType;
	@JsonProp("lights")
	public int lights;
	@JsonProp("ring")
	public int ring;
	@JsonProp("vibrate")
	public int vibrate;
	@JsonProp("styleID")
	public int styleID;
	/**
	 * builderID is the only long field; all the other numeric settings are int.
	 */
	@JsonProp("builderID")
	public long builderID;
	@JsonProp("content")
	public String content;
	@JsonProp("customContent")
	public String customContent;
	@JsonProp("activity")
	public String activity;
	@JsonProp("packageDownloadUrl")
	public String packageDownloadUrl;
	@JsonProp("packageName")
	public String packageName;
	@JsonProp("iconRes")
	public String iconRes;
	/**
	 * The date, hour and min parts of the schedule are kept as strings, so this class does not
	 * check their format.
	 */
	@JsonProp("date")
	public String date;
	@JsonProp("hour")
	public String hour;
	@JsonProp("intent")
	public String intent;
	@JsonProp("min")
	public String min;
	@JsonProp("title")
	public String title;
	@JsonProp("url")
	public String url;
	@JsonProp("ringRaw")
	public String ringRaw;
	@JsonProp("smallIcon")
	public String smallIcon;
	@JsonProp("category")
	public String category;
	@JsonProp("importance")
	public int importance;

	public MSDKLocalNotification() {
		super();
	}

	public MSDKLocalNotification(JSONObject jo) {
		super(jo);
	}

	/**
	 * Malformed JSON text throws JSONException. Because MSDKPluginPush.addLocalNotification parses
	 * here first, a bad params string fails before any push plugin class is looked up.
	 */
	public MSDKLocalNotification(String jsonString) throws JSONException {
		super(jsonString);
	}

	@Override
	public String toString() {
		// importance is printed in single quotes like the string fields, although it holds an int.
		return "MSDKLocalNotification{" + "type=" + type + ", actionType=" + actionType + ", iconType=" + iconType + ", lights=" + lights + ", ring="
				+ ring + ", vibrate=" + vibrate + ", styleID=" + styleID + ", builderID=" + builderID + ", content='" + content + '\''
				+ ", customContent='" + customContent + '\'' + ", activity='" + activity + '\'' + ", packageDownloadUrl='" + packageDownloadUrl + '\''
				+ ", packageName='" + packageName + '\'' + ", iconRes='" + iconRes + '\'' + ", date='" + date + '\'' + ", hour='" + hour + '\''
				+ ", intent='" + intent + '\'' + ", min='" + min + '\'' + ", title='" + title + '\'' + ", url='" + url + '\'' + ", ringRaw='" + ringRaw
				+ '\'' + ", smallIcon='" + smallIcon + '\'' + ", category='" + category + '\'' + ", importance='" + importance + '\'' + '}';
	}
}
