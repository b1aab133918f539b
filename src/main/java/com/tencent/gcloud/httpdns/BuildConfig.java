package com.tencent.gcloud.httpdns;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.gcloud.httpdns";
  public static final String VERSION = "GCLOUD_VERSION_HttpDNS_1.3.04.307";
  public static final String VERSION_NAME = "1.3.04.307";
  public static final boolean FOR_ONE_SDK = true;
  public static final String REVISION = "6c7b14b4";
}
