package br.com.fenrofen.rbt;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rbt.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodHuawei";
  public static final int VERSION_CODE = 1000594;
  public static final String VERSION_NAME = "HUAWEI-1.0.6";
  // Fields from product flavor: prodHuawei
  public static final String FLAVOR_ct = "huawei";
  public static final String FLAVOR_enviroment = "prod";
}
