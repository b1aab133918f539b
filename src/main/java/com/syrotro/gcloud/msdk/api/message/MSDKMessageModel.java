/*
 * Describes one cross-module call as a module name, a method name, JSON-encoded arguments and a
 * return type. It can be built from ready JSON or from an argument list, written out with
 * toJsonString, and read back with parse.
 */
package com.syrotro.gcloud.msdk.api.message;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKMessageModel {

    public String module;
    public String method;
    public String argsJson;
    public MSDKArgumentType returnType;


    public MSDKMessageModel(String module, String method, String argsJson, MSDKArgumentType returnType) {
        this.module = module;
        this.method = method;
        this.argsJson = argsJson;
        this.returnType = returnType;
    }

    /**
     * Produces {"args":[...]} from each argument's JSON form; for example, two arguments a and b
     * give {"args":[a,b]}, and an empty list gives {"args":[]}.
     */
    public MSDKMessageModel(String module, String method, ArrayList<MSDKArgument> msdkArgsList, MSDKArgumentType returnType) {
        this.module = module;
        this.method = method;
        this.returnType = returnType;

        //constructor argsJson
        StringBuilder argsJsonBuilder = new StringBuilder("{");
        argsJsonBuilder.append("\"args\":[");
        int argsCount = 0;
        for (MSDKArgument msdkArgument: msdkArgsList) {
            // A comma is added before every argument except the first.
            if(argsCount != 0){
                argsJsonBuilder.append(",");
            }
            argsCount += 1;
            argsJsonBuilder.append(msdkArgument.toJsonString());
        }
        argsJsonBuilder.append("]");
        argsJsonBuilder.append("}");
        argsJson = argsJsonBuilder.toString();
    }

    public String toJsonString() {
        JSONObject jRet = new JSONObject();
        try {
            jRet.put("module", module);
            jRet.put("method", method);
            // argsJson is stored as a string value, so its JSON is escaped inside the output, and
            // parse reads it back with getString.
            jRet.put("args", argsJson);
            jRet.put("returnType", returnType.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRet.toString();
    }

    public static MSDKMessageModel parse(String jsonStr) {
        String module = "";
        String method = "";
        String argsJson = "";
        // These defaults remain for any field not read before a JSONException.
        MSDKArgumentType returnType = MSDKArgumentType.MSDKArgumentType_UNDEFINE;
        try {
            JSONObject jItem = new JSONObject(jsonStr);
            module = jItem.getString("module");
            method = jItem.getString("method");
            argsJson = jItem.getString("args");
            // Because reads stop at the first missing key, a partly valid input keeps the fields
            // read so far; parse always returns a model and never null.
            int returnTypeId = jItem.getInt("returnType");
            returnType = MSDKArgumentType.valueOf(returnTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MSDKMessageModel messageModel = new MSDKMessageModel(module, method, argsJson, returnType);
        return messageModel;
    }
}
