package com.ms.sdk.adapter.max;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ms.sdk.adapter.max";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13100;
  public static final String VERSION_NAME = "13.1.0.0";
  // Fields from the variant
  public static final boolean ADS_DEV_LOG = false;
  public static final String affName= "max";
}
