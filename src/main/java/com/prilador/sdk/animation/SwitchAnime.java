/*
 * Lazily creates one 500 ms TranslateAnimation that moves up from adSize's height below into
 * place, e.g. from 960 px below for size 1. The same object is returned on later calls, so their
 * adSize is ignored.
 */
package com.prilador.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.prilador.sdk.AdSize;

/**
 * 广告进入动画: 从下方移入广告高度的距离; 只创建一次, 设置的监听保持有效
 */
public class SwitchAnime {

    private Animation switchIn;

    public Animation getSwitchInAnime(int adSize) {
        if (switchIn == null) {
            switchIn = new TranslateAnimation(0, 0, AdSize.getAdHeight(adSize), 0);
            switchIn.setDuration(500);
        }
        return switchIn;
    }
}
