package com.obmerel.wootap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.obmerel.wootap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "offical";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3.0";
  public static final String umengkey = "YOUR_UMENG_APP_KEY";
}
