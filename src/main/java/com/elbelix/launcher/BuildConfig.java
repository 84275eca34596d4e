package com.elbelix.launcher;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "lemon.slice.launcher.theme";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "lemonslice";

  public static final int VERSION_CODE = 8;

  public static final String VERSION_NAME = "2.0.3";
}
