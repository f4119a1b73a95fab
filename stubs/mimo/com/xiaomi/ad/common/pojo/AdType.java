// A plain stand-in for the MiMo ad SDK (an ad service), not the real SDK.
package com.xiaomi.ad.common.pojo;

public enum AdType {
	AD_INTERSTITIAL, AD_BANNER, AD_REWARDED_VIDEO
}
