package com.telridex.tjxapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telridex.tjxapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "company";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.2.3.1";
  public static final String API_BASE_URL = "https://app.coachhub.example/api/";
  public static final String BASE_URL = "https://app.coachhub.example/";
}
