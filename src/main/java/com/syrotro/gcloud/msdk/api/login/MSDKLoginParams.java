/* Login parameters the core hands to a channel's login plugin (its JSON, with seqID). */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;

import org.json.JSONException;

public class MSDKLoginParams extends MSDKBaseParams {
    public MSDKLoginParams(String json) throws JSONException {
        super(json);
    }
}
