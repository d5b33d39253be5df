package com.Renrivo.android.slitte;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean RELEASE_BUILD = true;
  public static final boolean DEBUG_BUILD = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.Renrivo.android.slitte";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.214";
  public static final int VERSION_CODE = 7214;
  public static final String FLAVOR = "standard";
  public static final boolean IS_MYCHAYNS = false;
}
