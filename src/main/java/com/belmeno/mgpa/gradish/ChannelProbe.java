/*
 * Probes the device's pre-download channels for configured files on a background task, and records
 * which channels have already yielded each file so they are not probed again. startProbe runs once
 * per running flag and picks either the single-channel or the multi-channel file set from the
 * probe config. Each pass loads the saved marks from the encrypted file, rebuilds the ordered
 * prober list, probes every file, reports each hit and saves the marks once at the end. The shared
 * probeMarks map is keyed by file MD5, then by channel, with the probe time as the value.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChannelProbe {
    /**
     * Built once by the static initializer from the pre-download directory; loadProbeMarks reads
     * this file and saveProbeMarks replaces it.
     */
    public static String probeFilePath = "";


    /**
     * Static, so it is shared by every instance; startProbe's task returns at once while it is
     * true.
     */
    private static boolean running = false;


    /**
     * Rebuilt by initProbers on each pass, with the manufacturer prober first. Order matters
     * because probeSingleFile stops at the first prober that finds the file.
     */
    private final List probers = new ArrayList(3);
    // file MD5 -> (channel -> probe time); the "unInit" entry means the marks are not loaded from disk yet
    private final HashMap probeMarks = new HashMap();
    /**
     * Reference time for mark expiry in loadProbeMarks, so a mark's age is measured from when this
     * instance was created, not from when marks are loaded.
     */
    long createdTime = System.currentTimeMillis();

    static {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(SdkUtil.getPreDownloadDir());
        pathBuilder.append(File.separator);
        pathBuilder.append("fileprobe.tmp");
        probeFilePath = pathBuilder.toString();
    }

    /**
     * Chosen by initProbers from the device manufacturer; it stays null when the manufacturer
     * matches none of its cases.
     */
    private ChannelProber vendorProber;

    public ChannelProbe() {
        super();
        // The placeholder makes the first loadProbeMarks call read the file. Loading clears the
        // map, which removes the placeholder, so later calls skip reading.
        this.probeMarks.put("unInit", new HashMap());
    }

    public static boolean isRunning() {
        return ChannelProbe.running;
    }

    /**
     * Static entry that runs the multi-channel pass on the given instance.
     */
    public static void runBundleProbe(ChannelProbe channelProbe, ProbeConfig probeConfig) {
        channelProbe.probeMultiChannelFiles(probeConfig);
    }

    public void startProbe() {
        Runnable task = new Runnable() {

            public void run() {
                // A start requested while the flag is set returns here without probing.
                if(ChannelProbe.isRunning()) {
                    return;
                }

                ChannelProbe.setRunning(true);

                try {
                    ProbeManager manager = ProbeManager.getInstance();
                    // A disabled manager or a null config ends the task without touching marks or
                    // probers.
                    if(!manager.isEnabled()) {
                        return;
                    }

                    ProbeConfig config = manager.getProbeConfig();
                    if(config == null) {
                        return;
                    }

                    // An empty multi-channel map selects the single-channel files; otherwise only
                    // the multi-channel files are probed, never both in one pass.
                    if(config.multiChannelFiles.isEmpty()) {
                        ChannelProbe.probeBundle(ChannelProbe.this, config);
                    }
                    else {
                        ChannelProbe.runBundleProbe(ChannelProbe.this, config);
                    }
                }
                catch(Throwable e) {
                    // Throwable is caught, so any failure, including an Error, is logged here
                    // instead of escaping onto the executor thread.
                    LogUtil.error("[ChannelPDProbe]", e);
                }
                finally {
                    ChannelProbe.setRunning(false);
                }
            }
        };
        this.runAsync(task);
    }

    /**
     * Writes the marks as a JSON object of file MD5 to an object of channel to probe time, for
     * example {"md5":{"ch":1700000000000}}. It encrypts that JSON to Base64 with the native key
     * and replaces the file. A failure is only logged, and the in-memory marks are kept.
     */
    public void saveProbeMarks() {
        try {
            JSONObject marksJson = new JSONObject();
            for(Object fileKey : this.probeMarks.keySet()) {
                HashMap channelMarks = (HashMap) this.probeMarks.get(fileKey);
                // Entries without an inner map are skipped, so the file holds only files that have
                // channel maps.
                if(channelMarks == null) {
                    continue;
                }

                JSONObject channelJson = new JSONObject();
                for(Object channel : channelMarks.keySet()) {
                    channelJson.put(((String)channel), channelMarks.get(channel));
                }

                marksJson.put(((String)fileKey), channelJson);
            }

            // Any existing file is deleted first, then written afresh with the whole current map.
            if(FileUtil.isFileExsits(ChannelProbe.probeFilePath)) {
                FileUtil.deleteFile(ChannelProbe.probeFilePath);
            }

            FileUtil.saveFile(ChannelProbe.probeFilePath, AESUtil.encryptToBase64(marksJson.toString(), MGPANative.getKey()));
            return;
        }
        catch(Exception e) {
            LogUtil.error("[saveProbeMarks]", e);
        }
    }

    /**
     * Returns the value it stores, so callers can use it inline.
     */
    public static boolean setRunning(boolean value) {
        ChannelProbe.running = value;
        return value;
    }

    /**
     * Probes every file in every group list. Files with no channel list go through
     * probeSingleFile, where the first hit wins. Files with channels go through
     * probeSingleFileAllChannel, where every listed channel is tried. A null or empty map does
     * nothing, and marks are neither loaded nor saved.
     */
    private void probeMultiChannelFiles(ProbeConfig config) {
        HashMap fileGroups = config.multiChannelFiles;
        if(fileGroups != null && !fileGroups.isEmpty()) {
            this.loadProbeMarks();
            // Must run before probing, since the prober list is otherwise empty or left from an
            // earlier pass.
            this.initProbers(config.preDownloadConfigs);

            for(Object groupKey : fileGroups.keySet()) {
                List files = (List) fileGroups.get(groupKey);
                if(files != null && !files.isEmpty()) {
                    Iterator fileIterator = files.iterator();
                    while(fileIterator.hasNext()) {
                        ProbeConfig.SceneTransformer file = (ProbeConfig.SceneTransformer) fileIterator.next();
                        if(file == null) {
                            continue;
                        }

                        if(file.channels.isEmpty()) {
                            this.probeSingleFile(file);
                        }
                        else {
                            this.probeSingleFileAllChannel(file);
                        }
                    }
                }
            }

            // Saved once after all groups, so marks gathered during the pass are written together.
            this.saveProbeMarks();
            return;
        }

        return;
    }

    /**
     * Static entry that runs the single-channel pass on the given instance.
     */
    public static void probeBundle(ChannelProbe channelProbe, ProbeConfig probeConfig) {
        channelProbe.probeSingleChannelFiles(probeConfig);
    }

    /**
     * Same structure as the multi-channel pass, but each map value is a single file instead of a
     * list.
     */
    private void probeSingleChannelFiles(ProbeConfig config) {
        HashMap files = config.singleChannelFiles;
        if(files != null && !files.isEmpty()) {
            this.loadProbeMarks();
            this.initProbers(config.preDownloadConfigs);
            for(Object fileKey : files.keySet()) {
                ProbeConfig.SceneTransformer file = (ProbeConfig.SceneTransformer) files.get(fileKey);
                if(file == null) {
                    continue;
                }

                if(file.channels.isEmpty()) {
                    this.probeSingleFile(file);
                    continue;
                }

                this.probeSingleFileAllChannel(file);
            }

            this.saveProbeMarks();
            return;
        }

        return;
    }

    /**
     * Tries probers in list order and skips any whose channel is already marked for this MD5 or
     * that do not support pre-download. The first path returned that is neither empty nor "none"
     * is reported and marked, then the method returns. Example: with probers [vendor, mover],
     * where vendor is marked and mover returns "/x", only mover is reported.
     */
    public void probeSingleFile(ProbeConfig.SceneTransformer entity) {
        LogUtil.d("ChannelProbe", "[probeSingleFile]: " + entity.fileName + "  " + entity.fileMd5);
        try {
            // Read once before the loop; null when this file has never been marked.
            HashMap channelMarks = (HashMap) this.probeMarks.get(entity.fileMd5);
            String fileMd5 = entity.fileMd5;
            String fileName = entity.fileName;
            for(Object item : this.probers) {
                ChannelProber prober = (ChannelProber) item;
                if(channelMarks != null && channelMarks.containsKey(prober.getChannel())) {
                    LogUtil.d("ChannelProbe", "[probeSingleFile]: hadProbe\uff1a" + entity.fileName + " in " + prober.getChannel());
                }
                else if(prober.isSupportPreDownload()) {
                    String filePath = prober.probeFile(fileMd5, fileName);
                    // "none" counts as not found, the same as an empty path.
                    if(!StringUtil.isEmpty(filePath) && !"none".equals(filePath)) {
                        this.reportProbeResult(fileName, fileMd5, filePath, prober.getChannel());
                        this.markProbed(entity, prober.getChannel());
                        return;
                    }
                }
            }
        }
        catch(Exception e) {
            LogUtil.error("[probeSingleFile]", e);
        }
    }

    /**
     * Unlike probeSingleFile, this does not stop at the first hit. Each prober whose channel
     * appears in the file's channel list is tried, and every successful channel is marked. Probers
     * whose channel is not listed are skipped.
     */
    public void probeSingleFileAllChannel(ProbeConfig.SceneTransformer entity) {
        LogUtil.d("ChannelProbe", "[probeSingleFileAllChannel]: " + entity.fileName + "  " + entity.fileMd5);
        try {
            HashMap channelMarks = (HashMap) this.probeMarks.get(entity.fileMd5);
            String fileMd5 = entity.fileMd5;
            String fileName = entity.fileName;
            // A copy, so removing matched entries leaves entity.channels unchanged. Each listed
            // entry is consumed by at most one prober: with entries [A] and two probers on channel
            // A, only the first is tried.
            List remainingChannels = new ArrayList(entity.channels);
            for(Object item : this.probers) {
                ChannelProber prober = (ChannelProber) item;
                Iterator channelIterator = remainingChannels.iterator();
                while(true) {
                    if(!channelIterator.hasNext()) {
                        break;
                    }

                    Object channelEntry = channelIterator.next();
                    // Entries are matched to probers by channel string equality.
                    if(!((ProbeConfig.ChannelEntry) channelEntry).channel.equals(prober.getChannel())) {
                        continue;
                    }

                    // The entry is removed before the mark check, so it is consumed even when the
                    // channel is skipped as already probed.
                    channelIterator.remove();
                    if(channelMarks != null && channelMarks.containsKey(prober.getChannel())) {
                        LogUtil.d("ChannelProbe", "[probeSingleFileAllChannel]: hadProbe\uff1a" + entity.fileName + " in " + prober.getChannel());
                    }
                    else if(prober.isSupportPreDownload()) {
                        String filePath = prober.probeFile(fileMd5, fileName);
                        if(!StringUtil.isEmpty(filePath) && !"none".equals(filePath)) {
                            this.reportProbeResult(fileName, fileMd5, filePath, prober.getChannel());
                            this.markProbed(entity, prober.getChannel());
                        }
                    }

                    // Stops after the first matching entry, so a duplicate entry for the same
                    // channel is left for a later prober with that channel.
                    break;
                }
            }
        }
        catch(Exception e) {
            LogUtil.error("[probeSingleFileAllChannel]", e);
        }
    }

    /**
     * Stores the current time under the file MD5 and channel, creating the inner map on the first
     * mark. It locks the marks map, as loadProbeMarks does.
     */
    private void markProbed(ProbeConfig.SceneTransformer scTransformer, String channel) {
        synchronized(this.probeMarks) {
            HashMap existingMarks = (HashMap) this.probeMarks.get(scTransformer.fileMd5);
            HashMap channelMarks = existingMarks == null ? new HashMap() : existingMarks;
            channelMarks.put(channel, System.currentTimeMillis());
            this.probeMarks.put(scTransformer.fileMd5, channelMarks);
        }
    }

    /**
     * Clears and rebuilds the prober list. It adds the manufacturer prober first, then a
     * CommonFileMover for each valid config that supports pre-download. Null or invalid configs
     * are skipped.
     */
    private void initProbers(ArrayList preDownloadConfigs) {
        String manufacturer;
        this.probers.clear();
        // The manufacturer is lowercased, so matching ignores case; three manufacturer names share
        // one prober class.
        switch(manufacturer = DeviceUtil.getProductManufacture().toLowerCase()) {
            case "oneplus":
            case "realme":
            case "oppo": {
                this.vendorProber = new OppoChannelProber();
                break;
            }
            case "xiaomi": {
                vendorProber = new PreloadProvider();
                break;
            }
            case "vivo": {
                this.vendorProber = new VivoChannelProber();
                break;
            }
            case "huawei": {
                this.vendorProber = new HuaweiChannelProber();
                break;
            }
        }

        // Placed at the head of the list so it is tried before any configured mover.
        ChannelProber prober = this.vendorProber;
        if(prober != null) {
            this.probers.add(prober);
        }

        for(Object item : preDownloadConfigs) {
            ProbeConfig.PreDownloadConfig preDownloadConfig = (ProbeConfig.PreDownloadConfig) item;
            if(preDownloadConfig == null || !preDownloadConfig.isValid()) {
                continue;
            }

            // A mover is built for every valid config, but it joins the list only when it supports
            // pre-download.
            CommonFileMover mover = CommonFileMover.fromConfig(preDownloadConfig);
            if(!mover.isSupportPreDownload()) {
                continue;
            }

            this.probers.add(mover);
        }
    }

    /**
     * Runs only while the placeholder is present. It clears the map, decrypts the file with the
     * native key and rebuilds the marks. A missing or empty file leaves the map empty. A failure
     * partway is logged and keeps whatever entries were added before it.
     */
    private void loadProbeMarks() {
        try {
            if(!this.probeMarks.containsKey("unInit")) {
                return;
            }

            synchronized(this.probeMarks) {
                this.probeMarks.clear();
                String encryptedMarks = FileUtil.readFile(ChannelProbe.probeFilePath);
                if(!StringUtil.isEmpty(encryptedMarks)) {
                    JSONObject marksJson = new JSONObject(AESUtil.decryptFromBase64(encryptedMarks, MGPANative.getKey()));
                    Iterator<String> fileKeys = marksJson.keys();
                    while(fileKeys.hasNext()) {
                        String fileKey = fileKeys.next();
                        HashMap channelMarks = new HashMap();
                        JSONObject channelJson = marksJson.optJSONObject(fileKey);
                        // Values that are not JSON objects are skipped.
                        if(channelJson == null) {
                            continue;
                        }

                        Iterator<String> channels = channelJson.keys();
                        while(channels.hasNext()) {
                            String channel = channels.next();
                            // getLong throws on a non-numeric value, which aborts the rest of the
                            // load.
                            long probeTime = channelJson.getLong(channel);
                            // marks older than 14 days are dropped so the channel gets probed again
                            if(this.createdTime - probeTime > 1209600000L) {
                                // Reached for stale marks. For example, a mark 15 days before
                                // createdTime has an age of 1,296,000,000 ms, above the
                                // 1,209,600,000 limit, so it is logged and left out.
                                StringBuilder message = new StringBuilder();
                                message.append("[loadProbeMarks]: channel: ");
                                message.append(channel);
                                message.append(" \u5237\u65B0\u65F6\u95F4");
                                LogUtil.d("ChannelProbe", message.toString());
                            }
                            else {
                                channelMarks.put(channel, probeTime);
                            }
                        }

                        // A file whose marks have all expired is left out entirely, so every one
                        // of its channels is probed again.
                        if(!channelMarks.isEmpty()) {
                            this.probeMarks.put(fileKey, channelMarks);
                        }
                    }

                    return;
                }
            }

        }
        catch(Exception e) {
            LogUtil.error("[loadProbeMarks]", e);
        }
    }

    /**
     * Builds one report record. State is "2" for a "none" path and "1" otherwise. Both callers
     * pass only paths other than "none", so they always report "1".
     */
    private void reportProbeResult(String fileName, String fileMd5, String filePath, String channel) {
        String state = "none".equals(filePath) ? "2" : "1";
        HashMap report = new HashMap();
        report.put("fileName", fileName);
        report.put("fileMD5", fileMd5);
        report.put("filePath", filePath);
        report.put("action", "2");
        report.put("state", state);
        report.put("channel", channel);
        ProbeReporter.report(report);
    }

    /**
     * Every probe pass runs on the shared TaskExecutor, never on the caller's thread.
     */
    private void runAsync(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }
}
