/*
 * Immutable answer from click resolution: a status, a click id and a landing link, all set once by
 * the constructor.
 */
package com.prilador.sdk.entity;

/**
 * 点击解析结果: 点击 id 与落地页
 */
public class GdtEntity {

    private final String ret;
    private final String clickid;
    private final String dstlink;

    public GdtEntity(String ret, String clickid, String dstlink) {
        this.ret = ret;
        this.clickid = clickid;
        this.dstlink = dstlink;
    }

    public String getRet() {
        return ret;
    }

    public String getClickid() {
        return clickid;
    }

    /**
     * noxy 为 1 时广告保留自己的落地页, 不用解析出的链接
     */
    public String getDstlink(int noxy) {
        // For example, getDstlink(1) returns "", while getDstlink(0) or any other value returns
        // the stored link.
        return noxy == 1 ? "" : dstlink;
    }
}
