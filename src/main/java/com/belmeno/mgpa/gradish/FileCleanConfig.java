/*
 * Parses a file-cleanup rule from JSON into public fields: a version code, the root directories
 * and the file names to delete.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileCleanConfig {

    public long versionCode;
    public ArrayList dirs; //删除文件的根目录
    public ArrayList fileNames; //需要删除的文件名称

    private static final String cleanPDFKey = CloudConstants.APP_PREFIX + "_cleanPDFiles";

    /**
     * Returns false for null input, or when versionCode, dir or fileName is missing or has the
     * wrong type. versionCode is written before the arrays are read, so a missing array leaves it
     * changed while dirs and fileNames stay as they were.
     */
    public boolean parse(JSONObject json) {
        if (json == null)
            return false;
        try {
            versionCode = json.getLong("versionCode");
            JSONArray jsonDirArray = json.getJSONArray("dir");
            JSONArray jsonFileArray = json.getJSONArray("fileName");

            dirs = new ArrayList();
            fileNames = new ArrayList();

            for (int i=0; i<jsonDirArray.length(); i++) {
                String strText = jsonDirArray.getString(i);
                dirs.add(strText);
            }
            for (int i=0; i<jsonFileArray.length(); i++) {
                String strText = jsonFileArray.getString(i);
                fileNames.add(strText);
            }
            return  true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
