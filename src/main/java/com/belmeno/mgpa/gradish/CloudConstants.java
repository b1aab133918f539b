/*
 * Shared name fragments: a platform tag reused as the log and property prefix, plus file
 * extensions. The extension fields are not final and can be reassigned at runtime.
 */
package com.belmeno.mgpa.gradish;

public abstract class CloudConstants {
    public static final String PLATFORM_TAG = "tgpa".toUpperCase();

    public static final String APP_PREFIX = PLATFORM_TAG;

    public static String CLOUD_EXT = ".tgpacloud";

    public static String PRE_DOWNLOAD_CLOUD_EXT = ".tgpapdcloud";

    public static String SPA_EXT = ".tgpaspa";

    public static final String CLOUD_URL_PROPERTY = APP_PREFIX + "_CLOUD_URL";

    public static final String DOMAIN_PROPERTY = APP_PREFIX + ".Domain";
}
