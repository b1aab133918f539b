package com.ixtelor.gvoice_flutter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixtelor.gvoice_flutter";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_GLOBAL_EDITION = false;
}
