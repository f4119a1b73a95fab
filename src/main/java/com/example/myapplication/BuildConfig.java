package com.example.myapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.dn.tgxm.gg";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "out_xiaomi_pay_4W_mi_adMrbullet";
    public static final int VERSION_CODE = 3000;
    public static final String VERSION_NAME = "3.0.0";
    public static final String FLAVOR_channel = "out_xiaomi_pay_4W_mi_ad";
    public static final String FLAVOR_game = "mrbullet";
}
