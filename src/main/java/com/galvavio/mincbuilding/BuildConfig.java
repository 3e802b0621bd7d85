package com.galvavio.mincbuilding;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galvavio.mincbuilding";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ads";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2";
}
