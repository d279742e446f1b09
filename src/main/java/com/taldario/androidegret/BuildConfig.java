package com.taldario.androidegret;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.qmhy.wsdjj.huawei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.9";
  public static final String CHANNEL_ID = "huawei";
}
