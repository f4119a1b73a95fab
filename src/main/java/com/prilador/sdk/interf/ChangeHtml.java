/*
 * Contract for rewriting an ad's HTML string, each method returning the rewritten HTML.
 */
package com.prilador.sdk.interf;

/**
 * 替换广告 html 中的关闭时间与广告标识
 */
public interface ChangeHtml {
    String changeCloseTiem(int closeTiem, String html);

    String changeAdLogo(String adLogo, String html);
}
