/*
 * Returns a new SwitchAnime on every call, whatever the type, so each caller caches its own
 * animation.
 */
package com.prilador.sdk.animation;

public class SwitchAnimeFactory {

    /**
     * type 68 (开屏使用的唯一类型): 从下方移入
     */
    public static SwitchAnime getSwitchAnimation(int type) {
        return new SwitchAnime();
    }
}
