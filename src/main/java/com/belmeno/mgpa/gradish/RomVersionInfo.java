/*
 * Holds ROM and software version strings read from a JSON object.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class RomVersionInfo {

    private static final String versionPropertyKey = CloudConstants.APP_PREFIX + "_versionPropertyConfig";

    public String rom;
    public String software;

    /**
     * 解析Rom版本信息
     */
    public boolean parse(JSONObject jsonObj){
        // A null object returns false and leaves both fields unchanged.
        if(jsonObj == null){
            return false;
        }
        rom = jsonObj.optString("rom");
        software = jsonObj.optString("software");
        return true;
    }
}
