/*
 * Decides whether an item name is allowed under a configuration key, using per-key string lists
 * that parseRules loads from JSON. Until parseRules has succeeded, every query returns false.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitKeyFilter {
    private static final String TAG = CloudConstants.APP_PREFIX + "_limitKey";
    private HashMap  rules;

    /**
     *
     * @param key   配置项
     * @param itemName 单项名
     */
    public boolean isAllowed(String key, String itemName){
        if(rules == null || !rules.containsKey(key)){
            return false;
        }
        ArrayList arrayList =  (ArrayList)rules.get(key);
        if( arrayList!=null && arrayList.size() >  0) {
            // The first list entry sets the mode. "all" allows any item, "filter" turns the list
            // into a deny list, and any other first entry makes the whole list an allow list. For
            // example, ["filter","a"] rejects "a" and allows "b", while ["a","b"] allows only
            // those two.
            if(((String)arrayList.get(0)).equals("all")){
                return true;
            }
            if(((String)arrayList.get(0)).equals("filter")) {
                boolean isfilter = arrayList.contains(itemName);
                return !isfilter;
            }
            return arrayList.contains(itemName);
        }
        return false;
    }

    /**
     * Fills the rules map from the given JSON object, mapping each key to its
     * non-empty array of strings.
     *
     * return true if no exception happens
     * **/
    public boolean parseRules(JSONObject jo){
        if(jo!=null){
            try {
                // The map is replaced before parsing starts, so the previous rules are lost even
                // if a later key throws and false is returned.
                rules = new HashMap();
                Iterator<String> iterator = jo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONArray array = jo.getJSONArray(key);
                    // Keys with empty arrays are left out, so isAllowed returns false for them.
                    if(array.length() > 0 ){
                        ArrayList list = new ArrayList();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getString(i));
                        }
                        rules.put(key,list);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


}
