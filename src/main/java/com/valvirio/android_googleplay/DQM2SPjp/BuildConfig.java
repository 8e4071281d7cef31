package com.valvirio.android_googleplay.DQM2SPjp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valvirio.android_googleplay.DQM2SPjp";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 100600;
    public static final String VERSION_NAME = "1.0.6";
    public static final String RSA_PUBLIC_KEY = "YOUR_RSA_PUBLIC_KEY";
    public static final int ObbMainVersion = 100600;
    public static final int ObbSubVersion = 100600;
    public static final boolean SMART_BEAT_CAPTURE = false;
    public static final String SMART_BEAT_KEY = "YOUR_SMART_BEAT_KEY";
}
