/*
 * Holds one native ad. Image, title, ad logo and text are fixed by the constructor; icon, landing
 * page, act, the two extra images and index are filled later through setters. Only title, text and
 * index can be read here, and index stays 0 until setIndex is called.
 */
package com.prilador.sdk;

/**
 * 交给应用展示的信息流广告内容; index 用于 onDisplay / setOnClickListener
 */
public class NativeAdInfo {

    private final String image_url;
    private final String title;
    private final String adlogo;
    private final String txt;
    private String icon;
    private String lpg;
    private int act;
    private String image_url2;
    private String image_url3;
    private int index;

    public NativeAdInfo(String image_url, String title, String adlogo, String txt) {
        this.image_url = image_url;
        this.title = title;
        this.adlogo = adlogo;
        this.txt = txt;
    }

    public String getTitle() {
        return title;
    }

    public String getTxt() {
        return txt;
    }

    public int getIndex() {
        return index;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLpg(String lpg) {
        this.lpg = lpg;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public void setImage_url2(String image_url2) {
        this.image_url2 = image_url2;
    }

    public void setImage_url3(String image_url3) {
        this.image_url3 = image_url3;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
