/* The parameters every plugin call from the core carries: the JSON it sends, with the request's seqID. */
package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;

public class MSDKBaseParams extends JsonSerializable {
    @JsonProp("seqID")
    public String seqID;

    public MSDKBaseParams(String json) throws JSONException {
        super(json);
    }
}
