package com.quavatia.albumplayer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavatia.albumplayer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1001347;
  public static final String VERSION_NAME = "1.1.347";
}
