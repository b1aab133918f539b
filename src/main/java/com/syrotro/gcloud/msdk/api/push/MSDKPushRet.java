/*
 * Carries the result of a push operation. It adds a callback type and a notification string to the
 * fields inherited from MSDKRet. The JSON constructors fill these fields through their JsonProp
 * keys.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPushRet extends MSDKRet {

	// 回调类型
	@JsonProp("type")
	public int type;

	// 通知
	@JsonProp("notification")
	public String notification;

	/**
	 * Unlike the one-argument form, which passes retCode to MSDKRet(int), this constructor calls
	 * the no-argument super and then assigns retCode and thirdCode directly.
	 */
	public MSDKPushRet(int retCode, int thirdCode) {
		super();
		this.retCode = retCode;
		this.thirdCode = thirdCode;
	}

	public MSDKPushRet() {
		super();
	}

	public MSDKPushRet(int retCode) {
		super(retCode);
	}

	public MSDKPushRet(JSONObject jo) {
		super(jo);
	}

	public MSDKPushRet(String jsonString) throws JSONException {
		super(jsonString);
	}

	@Override
	public String toString() {
		return "MSDKPushRet{" + "type=" + type + ", retCode=" + retCode + ", notification='" + notification + '\'' + ", retMsg='" + retMsg + '\''
				+ ", thirdCode=" + thirdCode + ", thirdMsg='" + thirdMsg + '\'' + ", extraJson='" + extraJson + '\'' + '}';
	}
}
