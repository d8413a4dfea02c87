package com.selbeno.solitario;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selbeno.solitario";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.471";
  public static final int VERSION_CODE = 34;
}
