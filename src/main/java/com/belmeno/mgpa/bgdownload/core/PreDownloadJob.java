/*
 * A pre-download job: its packages, sizes and stage, and the JSON summary queryTask returns.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PreDownloadJob {
    private final LinkedHashMap<String, PreDownloadPkg> pkgMap = new LinkedHashMap<>();
    private volatile PreDownloadJobStatus status = PreDownloadJobStatus.JOB_CREATE;
    private EndReason endReason = EndReason.NONE;
    private boolean valid;
    private int mode;
    private long totalSize;

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void addPkg(PreDownloadPkg pkg) {
        pkgMap.put(pkg.name, pkg);
    }

    public Map<String, PreDownloadPkg> getPkgMap() {
        return pkgMap;
    }

    public boolean hasTasks() {
        return !pkgMap.isEmpty();
    }

    public PreDownloadJobStatus getStatus() {
        return status;
    }

    public void setStatus(PreDownloadJobStatus status) {
        this.status = status;
    }

    public void setEndReason(EndReason reason) {
        endReason = reason;
    }

    /** True when some package is not already in the given status. */
    public boolean needsStatusUpdate(PreDownloadPkg.DownloadStatus s) {
        for (PreDownloadPkg pkg : pkgMap.values()) {
            if (pkg.getDownloadStatus() != s) {
                return true;
            }
        }
        return false;
    }

    public String getTaskInfo() {
        try {
            JSONArray pkgs = new JSONArray();
            for (PreDownloadPkg pkg : pkgMap.values()) {
                pkgs.put(new JSONObject().put("name", pkg.name).put("size", pkg.getSize())
                        .put("progress", pkg.progress).put("status", String.valueOf(pkg.getDownloadStatus())));
            }
            return new JSONObject().put("valid", valid).put("mode", mode).put("totalSize", totalSize)
                    .put("status", status.name()).put("endReason", endReason.name()).put("pkgs", pkgs).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
