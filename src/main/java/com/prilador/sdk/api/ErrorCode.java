/*
 * Each constant carries one string: a five-digit code followed by a short reason, e.g.
 * AD_NOT_FOUND gives "10006 ad not found". getCode returns the whole string.
 */
package com.prilador.sdk.api;

/**
 * 广告失败原因, getCode() 交给 onAdFailed / onSplashAdFailed
 */
public enum ErrorCode {
    NOT_SEND_REQUEST_ONEHOUS_LIMIT("10001 request limit after repeated failures"),
    PARAMETER_ERR_LIMIT("10002 parameter error"),
    PKG_RULE_LIMIT("10003 package rule limit"),
    FOUND_AD_ERR("10004 ad error"),
    APP_FREQUENCY_LIMIT("10005 request frequency limit"),
    AD_NOT_FOUND("10006 ad not found");

    private final String code;

    ErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
