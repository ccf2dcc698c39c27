package com.lanvino.voip;

/**
 * Automatic build config properties
 */
@SuppressWarnings("WeakerAccess")
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "releaseUnsigned";
    public static final String MODULE_NAME = "sip_client";

    public static final String APPLICATION_ID = "com.vonex.voip";
    public static final int VERSION_CODE = 900;
    public static final String VERSION_NAME = "6.5.1.1";
    public static final int SVN_VERSION = 127541;
    public static final String SVN_BRANCH = "brace_ce";

    /* Product flavors */
    public static final String FLAVOR = "branded";
}
