/*
 * Carries the result of a PxVM request. It adds the request id and raw reply message to the fields
 * inherited from MSDKRet, each bound to JSON through JsonProp. Every constructor only forwards to
 * the MSDKRet constructor with the same parameters. MSDKPxVM builds these with 1511 as the first
 * argument.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPxVMRet extends MSDKRet {
	/**
	 * 请求ID,入参中的nRequestId
	 */
	@JsonProp("requestId")
	public int requestId;

	/**
	 * 请求的返回消息
	 */
	@JsonProp("message")
	public String message;

	public MSDKPxVMRet() {
		super();
	}

	public MSDKPxVMRet(JSONObject jo) {
		super(jo);
	}

	public MSDKPxVMRet(String jsonString) throws JSONException {
		super(jsonString);
	}

	public MSDKPxVMRet(int retCode, int thirdCode) {
		super(retCode, thirdCode);
	}

	public MSDKPxVMRet(int retCode, int thirdCode, int code, String retMsg) {
		super(retCode, thirdCode, code, retMsg);
	}

	public MSDKPxVMRet(int retCode, int thirdCode, int code) {
		super(retCode, thirdCode, code);
	}

	public MSDKPxVMRet(int retCode, int thirdCode, String thirdMsg, int code, String retMsg) {
		super(retCode, thirdCode, thirdMsg, code, retMsg);
	}

	@Override
	public String toString() {
		// Only requestId, message and thirdMsg are printed; the inherited codes are left out.
		// requestId is quoted even though it holds an int.
		return "MSDKPxVMRet{" + "requestId='" + requestId + '\''
				+ ", message='" + message + '\'' + ", thirdMsg='"
				+ thirdMsg + '\'' + '}';
	}
}
