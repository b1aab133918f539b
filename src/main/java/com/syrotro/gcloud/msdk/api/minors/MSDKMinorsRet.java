/*
 * Holds a minors-status result as three integer fields, each bound to a JSON key through JsonProp.
 * The object can be built empty, from a parsed JSONObject, from a JSON string, or straight from
 * the three values.
 */
package com.syrotro.gcloud.msdk.api.minors;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未成年人信息
 */
public class MSDKMinorsRet extends JsonSerializable {

	@JsonProp("mode")
	public int mode;

	@JsonProp("enabled")
	public int enabled;

	/**
	 * 玩家年龄所属年龄段
	 */
	@JsonProp("ageRange")
	public int ageRange;

	public MSDKMinorsRet() {
		super();
	}

	public MSDKMinorsRet(JSONObject jo) {
		super(jo);
	}

	public MSDKMinorsRet(String jsonString) throws JSONException {
		super(jsonString);
	}

	/**
	 * Takes the three values without going through JSON; the fields are set after the no-argument
	 * super call has run.
	 */
	public MSDKMinorsRet(int mode, int enabled, int ageRange) {
		super();
		this.mode = mode;
		this.enabled = enabled;
		this.ageRange = ageRange;
	}

	@Override
	public String toString() {
		return "MSDKMinorsRet{" + "mode=" + mode + ", enabled=" + enabled + ", ageRange=" + ageRange + '}';
	}
}
