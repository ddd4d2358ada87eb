/*
 * Native ad contract that reports its cache lifetime in milliseconds, which AdInfo uses for
 * expiry.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

public interface CleanerNativeAd {

	public long getCacheDuration();

	public enum AdType {
		DATA_DEFAULT,
		DATA_INSTALL,
		DATA_CONTENT,
		DATA_FACEBOOK,
		DATA_HAWK,
		DATA_MOPUB,
        DATA_GLISPA,
        DATA_ZHIKESDK,
        DATA_HAWKZHIKE,
		DATA_ETAPNATIVE,
		DATA_BAIDU,
    }
}
