/*
 * Holds a parsed list of popup configs plus two indexes: one by scene string and one by scene-type
 * id, with each type's list sorted by the configs' natural order. A set is built from a JSON
 * object with a "popups" array, from a bare array, or from a string. It is initialised only when
 * array parsing finishes, and the query methods return null until then. toJsonString writes the
 * object form, which the JSONObject constructor reads back, and clone copies each config and
 * rebuilds both indexes.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfigSet implements MSDKCloneable<MSDKPopupConfigSet>{

    private static final String POPUPS = "popups";
    private boolean isInited = false;
    public ArrayList<MSDKPopupConfig> popupConfigs = new ArrayList<>();
    /**
     * Values are sorted lists of the configs sharing a sceneType id.
     */
    HashMap<Integer, ArrayList<MSDKPopupConfig>> sceneTypeConfigMap;
    /**
     * When two entries share a scene, the later one wins here, while both stay in popupConfigs and
     * in the type lists.
     */
    HashMap<String, MSDKPopupConfig> sceneConfigMap;

    /**
     * Used only by clone, which fills the empty maps itself.
     */
    private MSDKPopupConfigSet() {
        sceneTypeConfigMap = new HashMap<>();
        sceneConfigMap = new HashMap<>();
    }

    /**
     * A missing or non-array "popups" key is logged and leaves isInited false.
     */
    private void initWithJson(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(POPUPS);
            initWithJson(jsonArray);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + e.toString());
        }
    }

    public MSDKPopupConfigSet(JSONObject jsonObject) {
        initWithJson(jsonObject);
    }

    /**
     * An uninitialised set reports onFail(null), and an empty list reports onSucc. Otherwise every
     * config is checked, with no early stop, and the failures are passed to onFail together. The
     * callback is optional.
     */
    public void checkLegality(Context context, ICheckPopupConfigCallback callback) {
        if (!isInited) {
            if (callback != null) {
                callback.onFail(null);
            }
            return;
        }
        if (popupConfigs == null || popupConfigs.size() <= 0) {
            if (callback != null) {
                callback.onSucc();
            }
        } else {
            ArrayList<MSDKPopupConfig> illegalityPopupConfigs =
                    new ArrayList<MSDKPopupConfig>();
            for (MSDKPopupConfig msdkPopupConfig : this.popupConfigs) {
                boolean result = msdkPopupConfig.checkLegality(context);
                if (!result) {
                    illegalityPopupConfigs.add(msdkPopupConfig);
                }
            }
            if (illegalityPopupConfigs.size() == 0) {
                if (callback != null) {
                    callback.onSucc();
                }
            } else if (callback != null) {
                callback.onFail(illegalityPopupConfigs);
            }
        }
    }

    /**
     * Returns null for an empty scene or an empty index.
     */
    public MSDKPopupConfig getPopupByScene(String scene) {
        if (!isInited) {
            return null;
        }

        if (sceneConfigMap == null || sceneConfigMap.size() <= 0
                || TextUtils.isEmpty(scene)) {
            return null;
        }
        return sceneConfigMap.get(scene);
    }

    /**
     * Rejects null and SceneType.ERROR before looking up by the type's id.
     */
    public ArrayList<MSDKPopupConfig> getPopupsBySceneType(MSDKPopupConfig.SceneType sceneType) {
        if (!isInited) {
            return null;
        }

        if (sceneTypeConfigMap == null || sceneTypeConfigMap.size() <= 0 ||
                sceneType == null || sceneType == MSDKPopupConfig.SceneType.ERROR) {
            return null;
        }
        return sceneTypeConfigMap.get(sceneType.id);
    }

    public boolean isInited() {
        return this.isInited;
    }

    /**
     * If any config serializes to null, the whole result is "", which the manager treats as
     * nothing to save.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (MSDKPopupConfig msdkPopupConfig : popupConfigs) {
                JSONObject jsonObject = msdkPopupConfig.toJSONObject();
                if (jsonObject == null) {
                    return "";
                }
                jsonArray.put(jsonObject);
            }
            object.put(POPUPS, jsonArray);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.toJsonString err: " + e.toString());
            return "";
        }
        return object.toString();
    }

    /**
     * Copies isInited as it stands, so a clone of an uninitialised set stays uninitialised.
     */
    @Override
    public MSDKPopupConfigSet clone() {
        MSDKPopupConfigSet popupConfigSet = new MSDKPopupConfigSet();
        for (MSDKPopupConfig msdkPopupConfig : popupConfigs) {
            MSDKPopupConfig config = msdkPopupConfig.clone();
            popupConfigSet.popupConfigs.add(config);
            popupConfigSet.sceneConfigMap.put(config.scene, config);
            ArrayList<MSDKPopupConfig> sceneTypeMSDKConfigs =
                    popupConfigSet.sceneTypeConfigMap.get(config.sceneType.id);
            if (sceneTypeMSDKConfigs == null) {
                sceneTypeMSDKConfigs = new ArrayList<MSDKPopupConfig>();
                popupConfigSet.sceneTypeConfigMap.put(config.sceneType.id, sceneTypeMSDKConfigs);
            }
            sceneTypeMSDKConfigs.add(config);
        }

        Iterator<Map.Entry<Integer, ArrayList<MSDKPopupConfig>>> iterator =
                popupConfigSet.sceneTypeConfigMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ArrayList<MSDKPopupConfig>> item = iterator.next();
            ArrayList<MSDKPopupConfig> value = item.getValue();
            // Sorting here matches initWithJson, so cloned type lists keep the parsed order.
            Collections.sort(value);
            item.setValue(value);
        }
        popupConfigSet.isInited = this.isInited;
        return popupConfigSet;
    }

    /**
     * Elements that are not JSON objects, or that MSDKPopupConfig.parse rejects, are skipped. An
     * empty array still yields an initialised set with no configs.
     */
    private void initWithJson(JSONArray jsonArray) {
        try {
            int len = jsonArray.length();
            sceneTypeConfigMap = new HashMap<>();
            sceneConfigMap = new HashMap<>();
            for (int i = 0; i < len; ++i) {
                Object object = jsonArray.opt(i);
                if (object != null && object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    MSDKPopupConfig popupConfig = MSDKPopupConfig.parse(jsonObject);
                    if (popupConfig != null) {
                        popupConfigs.add(popupConfig);
                        ArrayList<MSDKPopupConfig> msdkPopupConfigs =
                                sceneTypeConfigMap.get(popupConfig.sceneType.id);
                        if (msdkPopupConfigs == null) {
                            msdkPopupConfigs = new ArrayList<>();
                            sceneTypeConfigMap.put(popupConfig.sceneType.id, msdkPopupConfigs);
                        }
                        msdkPopupConfigs.add(popupConfig);

                        sceneConfigMap.put(popupConfig.scene, popupConfig);
                    }
                }
            }
            Iterator<Map.Entry<Integer, ArrayList<MSDKPopupConfig>>> iterator =
                    sceneTypeConfigMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, ArrayList<MSDKPopupConfig>> item = iterator.next();
                ArrayList<MSDKPopupConfig> value = item.getValue();
                // Lists are sorted once after all entries are added; the merge in the manager
                // appends later without re-sorting.
                Collections.sort(value);
                item.setValue(value);
            }
            isInited = true;
        } catch (IllegalArgumentException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + e.toString());
        }
    }

    public MSDKPopupConfigSet(JSONArray jsonArray) {
        initWithJson(jsonArray);
    }

    /**
     * Any exception, including invalid JSON text, is logged and leaves the set uninitialised.
     */
    public MSDKPopupConfigSet(String jsonStr) {
        try {
            initWithJson(new JSONObject(jsonStr));
        } catch (Exception e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.Constructor err: " + e.toString());
        }
    }

}
