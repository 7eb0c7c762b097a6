package com.teldenia.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.teldenia.android";
  /**
   * @deprecated
   * This constant represents the package name of the main Titanium application.
   * The actual package name of a library or aar project using this class might be different.
   * Use {@link LIBRARY_PACKAGE_NAME} instead to get the library's package name.
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.teldenia.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "6.0.0";
  // Fields from the module
  public static final String TI_MODULE_AUTHOR = "Jane Doe";
  public static final String TI_MODULE_COPYRIGHT = "Copyright (c) 2018 by Example Labs";
  public static final String TI_MODULE_DESCRIPTION = "teldenia android native module";
  public static final String TI_MODULE_ID = "com.teldenia.android";
  public static final String TI_MODULE_LICENSE = "MIT";
  public static final String TI_MODULE_NAME = "teldenia-android";
  public static final String TI_MODULE_VERSION = "6.0.0";
}
