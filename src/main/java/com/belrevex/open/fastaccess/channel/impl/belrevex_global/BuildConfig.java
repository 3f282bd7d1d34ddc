package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.belrevex.open.fastaccess.channel.impl.belrevex_global";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
