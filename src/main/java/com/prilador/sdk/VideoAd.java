package com.prilador.sdk;

/**
 * 视频广告; AdNative.getInstance() 以此类作同步锁
 */
public class VideoAd {
}
