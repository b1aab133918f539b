/* Login parameters the core hands to a channel's login plugin (its JSON, with seqID). */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;

public class MSDKLoginParams extends MSDKBaseParams {
    @JsonProp("permissions")
    public String permissions;
    /** The caller's extra JSON; {"QRCode":true} asks for the channel's QR-code login. */
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKLoginParams(String json) throws JSONException {
        super(json);
    }
}
