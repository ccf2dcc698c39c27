package com.lanvino.common;

/**
 * Fields from the variant that was assembled by this library module artifact.
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.lanvino.common";
  public static final String BUILD_TYPE = "releaseUnsigned";
  public static final String FLAVOR = "branded";
  public static final String MODULE_NAME = "common";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final int SVN_VERSION = 127541;
  public static final String SVN_BRANCH = "brace_ce";
  public static final boolean DEBUG = false;
}
