/*
 * Maps a size number to a width and height in SIZES: 0 is the interstitial size 600x500 and 1 is
 * the splash size 640x960. Any other number throws ArrayIndexOutOfBoundsException.
 */
package com.prilador.sdk;

/**
 * 广告尺寸编号及其宽高
 */
public class AdSize {

    private static final int[][] SIZES = {{600, 500}, {640, 960}};

    public static int getFixInterstitial() {
        return 0;
    }

    public static int getFixSplash() {
        return 1;
    }

    public static int getAdWidth(int adSize) {
        return SIZES[adSize][0];
    }

    public static int getAdHeight(int adSize) {
        return SIZES[adSize][1];
    }
}
