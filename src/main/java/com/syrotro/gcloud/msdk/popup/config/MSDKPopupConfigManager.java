/*
 * Keeps the active popup configuration set and refreshes it from disk, bundled assets and the
 * network. loadPopupConfig builds a set from the encrypted file saved under the app's files
 * directory, merged with the set bundled in assets, and falls back to the asset set alone.
 * startUpdateConfigSet then runs on a worker thread. It first re-downloads content for invalid
 * HTML entries of the current set, then fetches the remote list, merges it with the assets,
 * encrypts and saves it, and publishes it. Both paths publish through popupConfigSetHolder, which
 * getPopupConfigSet reads, so loadPopupConfig should run first or the refresh pass has nothing to
 * work on.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfigManager {

    /**
     * Directory under context.getFilesDir() that holds the saved remote configuration file.
     */
    private static final String POPUP_CONFIG_DIR = "popup";

    private static final String POPUP_CONFIG_FILENAME = "MSDKPopup.config";
    /**
     * Asset path of the bundled configuration, read as plain JSON with no decryption.
     */
    private static final String LOCAL_POPUP_CONFIG = "popup/MSDKPopupLocal.config";
    private Context context;

    /**
     * Published set, written by loadPopupConfig on the caller's thread and by the update thread,
     * and read by getPopupConfigSet.
     */
    private MSDKModelHolder<MSDKPopupConfigSet> popupConfigSetHolder;
    /**
     * Cached bundled set; loadLocalConfigSet always reloads it, and checkAndUpdateConfigSet fills
     * it only when it is still null.
     */
    private MSDKPopupConfigSet assetsPopupConfigSet;

    public MSDKPopupConfigManager(Context context) {
        this.context = context;

        popupConfigSetHolder = new MSDKModelHolder<>();
    }

    /**
     * Returns null when the request result is missing, its code is not 0, its popups string is
     * empty, the JSON fails to parse, or the parsed set is not initialised. A set that fails to
     * encrypt or serialize is still returned, only not saved.
     */
    private MSDKPopupConfigSet checkAndUpdateConfigSet() {
        PopupsInfoRet popupsInfoRet = MSDKPopupHttpUtils.getInfo();
        if (popupsInfoRet != null && popupsInfoRet.code == 0 && !TextUtils.isEmpty(popupsInfoRet.popupsStr)) {
            try {
                JSONArray jsonArray = new JSONArray(popupsInfoRet.popupsStr);
                MSDKPopupConfigSet msdkPopupConfigSet = new MSDKPopupConfigSet(jsonArray);
                if (msdkPopupConfigSet.isInited()) {
                    if (assetsPopupConfigSet == null) {
                        assetsPopupConfigSet = loadAssetsConfigSet();
                    }
                    // Merging and pruning happen before serializing, so the saved file already
                    // holds the asset entries and later loads see the same merged set.
                    checkEffectivenessAndMerge(msdkPopupConfigSet, assetsPopupConfigSet);
                    deleteRedundancyOneTimeRecords(msdkPopupConfigSet, assetsPopupConfigSet);
                    String contentStr = msdkPopupConfigSet.toJsonString();
                    if (!TextUtils.isEmpty(contentStr)) {
                        String encryptContent = MSDKCryptUtils.encrypt(context, contentStr);
                        if (!TextUtils.isEmpty(encryptContent)) {
                            // Overwrites any earlier saved file; an empty encryption result leaves
                            // the old file in place.
                            FileUtils.write(getMSDKPopupConfigFile().getAbsolutePath(), encryptContent.getBytes());

                        } else {
                            MSDKPopupLog.e("encryptContent of remote popupConfigs is empty");
                        }
                    } else {
                        MSDKPopupLog.e("content of remote popupConfigs is empty");
                    }
                    // Runs after saving; entries that fail the check have their content downloaded
                    // by CheckPopupConfigCallback on this same thread.
                    msdkPopupConfigSet.checkLegality(context, new CheckPopupConfigCallback(context));
                    return msdkPopupConfigSet;
                }
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * Mutates and returns popupConfigSet. An asset scene missing from it is cloned and added to
     * the list and both indexes, appended to the end of its scene-type list. An existing scene is
     * overwritten only when the asset copy is strictly newer: publishTime 100 against an asset 200
     * is replaced, while 200 against 200 keeps the remote entry.
     */
    private MSDKPopupConfigSet checkEffectivenessAndMerge(MSDKPopupConfigSet popupConfigSet,
                                                          MSDKPopupConfigSet assetsPopupConfigSet) {
        if (popupConfigSet == null || assetsPopupConfigSet == null || !popupConfigSet.isInited() || !assetsPopupConfigSet.isInited()) {
            return popupConfigSet;
        }
        for (MSDKPopupConfig assetsPopupConfig : assetsPopupConfigSet.popupConfigs) {
            MSDKPopupConfig msdkPopupConfig = popupConfigSet.sceneConfigMap.get(assetsPopupConfig.scene);
            if (msdkPopupConfig == null) {
                // Cloning keeps later changes to the merged set from reaching the cached asset
                // set.
                MSDKPopupConfig config = assetsPopupConfig.clone();
                popupConfigSet.popupConfigs.add(config);
                popupConfigSet.sceneConfigMap.put(assetsPopupConfig.scene, config);
                ArrayList<MSDKPopupConfig> sceneTypeMSDKConfigs =
                        popupConfigSet.sceneTypeConfigMap.get(assetsPopupConfig.sceneType.id);
                if (sceneTypeMSDKConfigs == null) {
                    sceneTypeMSDKConfigs = new ArrayList<MSDKPopupConfig>();
                    popupConfigSet.sceneTypeConfigMap.put(assetsPopupConfig.sceneType.id, sceneTypeMSDKConfigs);
                }
                sceneTypeMSDKConfigs.add(config);
            } else {
                if (msdkPopupConfig.publishTime < assetsPopupConfig.publishTime) {
                    msdkPopupConfig.copy(assetsPopupConfig);
                }
            }
        }
        return popupConfigSet;
    }

    /**
     * Deletes every file in the HTML directory whose absolute path is not the popup file path of a
     * non-asset config. An empty or null list returns early, so nothing is deleted then.
     */
    private void deleteNoUseConfigFile(ArrayList<MSDKPopupConfig> popupConfigs) {
        if (popupConfigs == null || popupConfigs.size() <= 0) {
            return;
        }

        File file = MSDKPopupConfig.getHtmlFileDir(context);
        if (file.exists() && file.isDirectory()) {
            HashSet<String> useFilePaths = new HashSet<>(popupConfigs.size());
            for (MSDKPopupConfig popupConfig : popupConfigs) {
                if (popupConfig.isAssetsConfig()) {
                    continue;
                }
                useFilePaths.add(popupConfig.getPopupFilePath(context));
            }
            // listFiles returns null when the directory cannot be read, and the loop is then
            // skipped.
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File f : childFiles) {
                    if (!useFilePaths.contains(f.getAbsolutePath())) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Collects the sig of every ONCE-frequency config in both sets. The "MSDKPopupFrequencyOnce"
     * store then drops all other items, so shown-once records survive only for popups still
     * configured.
     */
    private void deleteRedundancyOneTimeRecords(MSDKPopupConfigSet msdkPopupConfigSet,
                                                MSDKPopupConfigSet assetsPopupConfigSet) {
        MSDKPopupLog.d("deleteRedundancyOneTimeRecords");
        HashSet<String> sigSet = new HashSet<>();
        for (MSDKPopupConfig msdkPopupConfig : msdkPopupConfigSet.popupConfigs) {
            if (msdkPopupConfig.frequency == MSDKPopupConfig.Frequency.ONCE) {
                if (!sigSet.contains(msdkPopupConfig.sig)) {
                    sigSet.add(msdkPopupConfig.sig);
                }
            }
        }

        // The asset set may be null here when the bundled file is absent or invalid.
        if (assetsPopupConfigSet != null) {
            for (MSDKPopupConfig msdkPopupConfig : assetsPopupConfigSet.popupConfigs) {
                if (msdkPopupConfig.frequency == MSDKPopupConfig.Frequency.ONCE) {
                    if (!sigSet.contains(msdkPopupConfig.sig)) {
                        sigSet.add(msdkPopupConfig.sig);
                    }
                }
            }
        }
        MSDKPopupSpUtils.deleteAllItemsWithout(context, "MSDKPopupFrequencyOnce", sigSet);
    }

    private File getMSDKPopupConfigFile() {
        File file = new File(context.getFilesDir(), MSDKPopupConfigManager.POPUP_CONFIG_DIR + File.separator +
                MSDKPopupConfigManager.POPUP_CONFIG_FILENAME);
        return file;
    }

    /**
     * Returns null for a missing or empty asset, invalid JSON, or an uninitialised set. Legality
     * is checked with no callback, so failures only update each config's own state.
     */
    private MSDKPopupConfigSet loadAssetsConfigSet() {
        byte[] bytes = FileUtils.readAssets(context, MSDKPopupConfigManager.LOCAL_POPUP_CONFIG);
        if (bytes != null && bytes.length > 0) {
            try {
                JSONObject jsonObject = new JSONObject(new String(bytes));
                MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(jsonObject);
                if (configSet.isInited()) {
                    configSet.checkLegality(context, null);
                    return configSet;
                }
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * Decrypts the saved file. If decrypt calls onUpdate, the content is re-encrypted and written
     * back to the same path. The set is returned even when it is not initialised, so callers check
     * isInited.
     */
    private MSDKPopupConfigSet loadConfigSetFromFile(final File file) {
        if (file.exists()) {
            byte[] bytes = FileUtils.read(file);
            if (bytes != null && bytes.length > 0) {

                String json = MSDKCryptUtils.decrypt(context, bytes, new MSDKCryptUtils.OnUpdateEncryptionListener() {
                    @Override
                    public void onUpdate(byte[] content) {
                        String encryptContent = MSDKCryptUtils.encrypt(context, content);
                        if (!TextUtils.isEmpty(encryptContent)) {
                            FileUtils.write(file.getAbsolutePath(), encryptContent.getBytes());
                        }
                    }
                });

                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(jsonObject);
                        return configSet;
                    } catch (JSONException e) {
                        MSDKPopupLog.e(e.toString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prefers the saved file when it yields an initialised set, merging assets into it and pruning
     * only when assets exist. Otherwise it returns the asset set, which may be null.
     */
    private MSDKPopupConfigSet loadLocalConfigSet() {
        assetsPopupConfigSet = loadAssetsConfigSet();
        File file = getMSDKPopupConfigFile();
        if (file.exists()) {
            MSDKPopupConfigSet configSet = loadConfigSetFromFile(file);
            if (configSet != null && configSet.isInited()) {
                if (assetsPopupConfigSet != null) {
                    checkEffectivenessAndMerge(configSet, assetsPopupConfigSet);
                    deleteRedundancyOneTimeRecords(configSet, assetsPopupConfigSet);
                }
                // Pruning of downloaded files happens only on this load path, against the merged
                // list.
                deleteNoUseConfigFile(configSet.popupConfigs);
                configSet.checkLegality(context, null);
                return configSet;
            }
        }
        return assetsPopupConfigSet;
    }

    public MSDKPopupConfigSet getPopupConfigSet() {
        return popupConfigSetHolder.get();
    }

    /**
     * A null result leaves any previously published set in the holder.
     */
    public void loadPopupConfig() {
        MSDKPopupConfigSet msdkPopupConfigSet = loadLocalConfigSet();
        if (msdkPopupConfigSet != null) {
            popupConfigSetHolder.set(msdkPopupConfigSet);
        }
    }

    /**
     * Only entries that are not valid, have HTML content and did not come from assets are
     * refetched. Their response body is encrypted and written to the entry's popup file, and the
     * entry is then rechecked.
     */
    public void startUpdateConfigSet() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MSDKPopupConfigSet configSetCopy =
                        popupConfigSetHolder.get();
                if (configSetCopy != null) {
                    for (MSDKPopupConfig msdkPopupConfig : configSetCopy.popupConfigs) {
                        if (msdkPopupConfig.isValid()) {
                            continue;
                        }
                        if (msdkPopupConfig.contentType == MSDKPopupConfig.ContentType.HTML &&
                                !msdkPopupConfig.isAssetsConfig()) {
                            HttpUtils.Response response =
                                    MSDKPopupHttpUtils.doGet(Uri.parse(msdkPopupConfig.uri));
                            if (response != null && response.status == 200 &&
                                    !TextUtils.isEmpty(response.content)) {

                                String encryptHtmlFileContent =
                                        MSDKCryptUtils.encrypt(context, response.content);

                                if (!TextUtils.isEmpty(encryptHtmlFileContent)) {
                                    FileUtils.write(msdkPopupConfig.getPopupFilePath(context),
                                            encryptHtmlFileContent.getBytes());
                                }
                            }
                            // Rechecked even when the download failed, so the entry's state
                            // reflects whatever file is now on disk.
                            msdkPopupConfig.checkLegality(context);
                        }
                    }
                    // Republishes the set after its entries were updated through this reference.
                    popupConfigSetHolder.set(configSetCopy);
                }

                // A successful remote fetch replaces the set published above; a failure keeps it.
                MSDKPopupConfigSet popupConfigSet = checkAndUpdateConfigSet();
                if (popupConfigSet != null) {
                    popupConfigSetHolder.set(popupConfigSet);
                }

            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }




    /**
     * Callback given to remote sets. onSucc does nothing. onFail downloads content for failing
     * RICH_TEXT, HTML and PLUGIN entries, then rechecks each of them.
     */
    public static class CheckPopupConfigCallback implements ICheckPopupConfigCallback {

        private Context context;

        public CheckPopupConfigCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSucc() {

        }

        @Override
        public void onFail(ArrayList<MSDKPopupConfig> remotePopupConfigs) {
            for (MSDKPopupConfig msdkPopupConfig : remotePopupConfigs) {
                MSDKPopupConfig.ContentType contentType = msdkPopupConfig.contentType;
                if (contentType == MSDKPopupConfig.ContentType.RICH_TEXT || contentType == MSDKPopupConfig.ContentType.HTML
                        || contentType == MSDKPopupConfig.ContentType.PLUGIN) {
                    HttpUtils.Response response =
                            MSDKPopupHttpUtils.doGet(Uri.parse(msdkPopupConfig.uri));
                    // Only a 200 response with a non-empty body is stored; anything else leaves
                    // the existing file untouched.
                    if (response != null && response.status == 200 &&
                            !TextUtils.isEmpty(response.content)) {
                        String encryptHtmlFileContent = MSDKCryptUtils.encrypt(context, response.content);
                        if (!TextUtils.isEmpty(encryptHtmlFileContent)) {
                            FileUtils.write(msdkPopupConfig.getPopupFilePath(context),
                                    encryptHtmlFileContent.getBytes());
                        }
                    }
                    msdkPopupConfig.checkLegality(context);
                }
            }
        }
    }
}
