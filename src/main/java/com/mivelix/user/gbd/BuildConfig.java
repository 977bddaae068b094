package com.mivelix.user.gbd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivelix.user.gbd.colombia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "colombia";
  public static final int VERSION_CODE = 1400;
  public static final String VERSION_NAME = "Bird Data - Colombia 1400";
}
