package com.belmeno.mgpa.bgdownload.core;

import java.net.URI;

/** URL helpers for downloads. */
public final class UrlUtils {
    /** location resolved against base; null when location is null or unusable. */
    public static String resolve(String base, String location) {
        if (location == null) {
            return null;
        }
        try {
            return URI.create(base).resolve(location).toString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
