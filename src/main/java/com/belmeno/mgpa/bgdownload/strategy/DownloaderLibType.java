/*
 * Maps each downloader library variant to a short lowercase tag and back, so getTag and
 * convertFromTag are inverses for the five listed tags.
 */
package com.belmeno.mgpa.bgdownload.strategy;

/**
 * 更新库类型
 */
public enum DownloaderLibType {
    KOG("kog"),
    KOG_V2("kog_v2"),
    PEACE("peace"),
    OWN("own"),
    GCLOUD("gcloud");

    /**
     * 标识
     */
    private final String tag;

    DownloaderLibType(String tag) {
        this.tag = tag;
    }

    /**
     * 根据字符串获取对应的枚举类型
     * @param tag 字符串标识
     * @return 枚举类型。适配失败返回null.
     */
    public static DownloaderLibType convertFromTag(String tag) {
        // Matching is exact and case-sensitive, and any unknown tag yields null; a null tag throws
        // NullPointerException because a String switch dereferences it.
        switch (tag) {
            case "kog":
                return KOG;
            case "kog_v2":
                return KOG_V2;
            case "peace":
                return PEACE;
            case "own":
                return OWN;
            case "gcloud":
                return GCLOUD;
            default:
                return null;
        }
    }

    public String getTag() {
        return tag;
    }
}
