package com.peldatix.admin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.peldatix.admin";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 14;

  public static final String VERSION_NAME = "2.9.0";

  public static final String API_BASE_URL = "https://api.shop.example/";

  public static final String WS_BASE_URL = "https://ws.shop.example/";

  public static final String DOMAIN_URL = "https://shop.example";

  public static final String ADMIN_DASHBOARD_URL = "https://admin.shop.example/dashboard";
}
