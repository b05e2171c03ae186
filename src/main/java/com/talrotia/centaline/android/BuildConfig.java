package com.talrotia.centaline.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrotia.centaline.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prdAppId";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "5.0.0.7";
  public static final String TRADE_API_VERSION = "2.8";
  public static final String UAT_BUILD_VERSION = "b9";
}
