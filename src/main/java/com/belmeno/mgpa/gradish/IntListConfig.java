/*
 * Parses a JSON array of integer ids and answers whether a given id is in it.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class IntListConfig {

    public IntListConfig() {
    }

    private List ids;

    public boolean parseIds(JSONArray keyArray) {
        // Null or empty input leaves ids unchanged and returns false. optInt stores 0 for any
        // element that is not a number.
        if (keyArray == null || keyArray.length() <= 0) {
            return false;
        }

        ids = new ArrayList();

        for (int i = 0; i < keyArray.length(); ++i) {
            ids.add(keyArray.optInt(i));
        }

        return true;
    }

    public boolean containsId(int id) {
        // Returns false until a parse has succeeded.
        return ids != null && ids.contains(id);
    }
}
