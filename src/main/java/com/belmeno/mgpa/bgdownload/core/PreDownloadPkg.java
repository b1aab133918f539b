package com.belmeno.mgpa.bgdownload.core;

/** One package of a pre-download job and its progress traces. */
public final class PreDownloadPkg {
    public enum DownloadStatus {
        START, PROGRESS, PAUSE, FAILED, COMPLETE
    }

    public final String name;
    public final String url;
    public final String fileName;
    private final long size;
    public final String md5;
    public final boolean isPatch;
    public int progress;
    public long downloadedSize;
    public int lastTraceProgress;
    public final StringBuilder progressTrace = new StringBuilder();
    public final StringBuilder stageTrace = new StringBuilder();
    private DownloadStatus downloadStatus;

    public PreDownloadPkg(String name, String url, String fileName, long size, String md5, boolean isPatch) {
        this.name = name;
        this.url = url;
        this.fileName = fileName;
        this.size = size;
        this.md5 = md5;
        this.isPatch = isPatch;
    }

    public long getSize() {
        return size;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus status) {
        downloadStatus = status;
    }
}
