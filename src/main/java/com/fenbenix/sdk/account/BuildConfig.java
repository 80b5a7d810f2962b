package com.fenbenix.sdk.account;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenbenix.sdk.account";
  public static final String BUILD_TYPE = "release";
  public static final boolean XF_DISABLE = false;
  public static final String ACCOUNT_API = "https://ul.account.example/api/v1";
  public static final boolean LOG_DEBUG = false;
  public static final String ACCOUNT_DOMAIN = "ul.account.example";
  public static final int VERSION_CODE = 2017;
  public static final String VERSION_NAME = "2.0.1.7";
}
