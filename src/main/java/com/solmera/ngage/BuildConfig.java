package com.solmera.ngage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solmera.ngage";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "2.2.95 (84) Release";
  public static final String BASE_URL = "https://service.example";
  public static final String HOST = "service.example";
  public static final String PORT = "443";
  public static final String SCHEME = "https";

}
