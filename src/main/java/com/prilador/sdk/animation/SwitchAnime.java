package com.prilador.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.prilador.sdk.AdSize;

/**
 * 广告进入动画: 从下方移入广告高度的距离; 只创建一次, 设置的监听保持有效
 */
public class SwitchAnime {

    private Animation swichIn;

    public Animation getSwichInAnime(int adSize) {
        if (swichIn == null) {
            swichIn = new TranslateAnimation(0, 0, AdSize.getAdHeight(adSize), 0);
            swichIn.setDuration(500);
        }
        return swichIn;
    }
}
