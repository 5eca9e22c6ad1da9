package com.david.modeani;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.david.modeani";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 73;

    public static final String VERSION_NAME = "7.3";
}
