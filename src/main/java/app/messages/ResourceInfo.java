/*
 * Describes a resource by id, version, size, checksum, task and file paths, and converts it to and
 * from a string-keyed map. fromMap and toMap use the same eight keys, so a map made by toMap reads
 * back to the same field values. ResponseCodec relies on both directions.
 */
package app.messages;

import java.util.HashMap;
import java.util.Map;

public final class ResourceInfo {
    public String resId;
    public Long resVersion;
    public Long resSize;
    public String resMd5;
    public String taskId;
    public String localPath;
    public String originLocalPath;
    public String fileExtra;

    public static ResourceInfo fromMap(Map map) {
        ResourceInfo result = new ResourceInfo();
        result.resId = (String)map.get("resId");
        Object resVersion = map.get("resVersion");
        // The codec may decode small numbers as Integer, so they are widened: a version of 3
        // arriving as Integer 3 is stored as 3L. A non-null value that is neither Integer nor Long
        // throws ClassCastException.
        result.resVersion = resVersion == null ? null : (resVersion instanceof Integer ? ((Integer)(int)resVersion).longValue() : (long)resVersion);
        Object resSize = map.get("resSize");
        result.resSize = resSize == null ? null : (resSize instanceof Integer ? ((Integer)(int)resSize).longValue() : (long)resSize);
        result.resMd5 = (String)map.get("resMd5");
        result.taskId = (String)map.get("taskId");
        result.localPath = (String)map.get("localPath");
        result.originLocalPath = (String)map.get("originLocalPath");
        result.fileExtra = (String)map.get("fileExtra");
        return result;
    }

    public final HashMap<String, Object> toMap() {
        HashMap<String, Object> toMapResult = new HashMap<>();
        toMapResult.put("resId", resId);
        toMapResult.put("resVersion", resVersion);
        toMapResult.put("resSize", resSize);
        toMapResult.put("resMd5", resMd5);
        toMapResult.put("taskId", taskId);
        toMapResult.put("localPath", localPath);
        toMapResult.put("originLocalPath", originLocalPath);
        toMapResult.put("fileExtra", fileExtra);
        return toMapResult;
    }
}
