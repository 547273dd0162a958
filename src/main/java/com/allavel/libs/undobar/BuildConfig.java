package com.allavel.libs.undobar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.allavel.libs.undobar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "api15";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  @Deprecated
  public static final String PACKAGE_NAME = "com.allavel.libs.undobar";
}
