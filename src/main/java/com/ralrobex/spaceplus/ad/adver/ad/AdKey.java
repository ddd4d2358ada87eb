/*
 * Enumerates ad placements. Each constant carries an id string passed to the constructor and
 * overrides getKey() to return the unit string that the cache and lookups use. Static helpers map
 * a page type code, with an optional position, to its placements, and fromKey maps a unit string
 * back to a constant. The public-space placement reads its cache size from a feature switch when
 * it is built, and AdCheckUtil treats it as a fallback for any placement.
 */
package com.ralrobex.spaceplus.ad.adver.ad;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import java.util.HashSet;
import java.util.Set;

public enum AdKey {
	/** 垃圾清理完成页 **/
	JUNK_RESULT_AD_KEY_POSITION1("junk_ad_key_1") {
		// The id given to the constructor and the string from getKey() are separate values, and
		// toString shows both.
		@Override
		public String getKey() {
			return "YOUR_JUNK_AD_UNIT_ID";
		};
	},
	/** 加速 **/
	BOOST_RESULT_AD_KEY_POSITION1("boost_ad_key_1") {
		@Override
		public String getKey() {
			return "YOUR_BOOST_AD_UNIT_ID";
		};
	},
	/** CPU **/
	CPU_RESULT_AD_KEY_POSITION1("cpu_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 安全 **/
	ANTIVIRUS_RESULT_AD_KEY_POSITION1("antivirus_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 屏保**/
	SCREEN_RESULT_AD_KEY_POSITION1("screen_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 通知 **/
	NOTIFY_RESULT_AD_KEY_POSITION1("notify_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},

	/**
	 * These five second-position placements are the ones getKeyForType returns when sort is above
	 * 1, and getKeysForType pairs each with its first position.
	 */
	JUNK_RESULT_AD_KEY_POSITION2("junk_ad_key_2") {
		@Override
		public String getKey() {
			return "";
		};
	},
	BOOST_RESULT_AD_KEY_POSITION2("boost_ad_key_2") {
		@Override
		public String getKey() {
			return "";
		};
	},
	CPU_RESULT_AD_KEY_POSITION2("cpu_ad_key_2") {
		@Override
		public String getKey() {
			return "";
		};
	},
	ANTIVIRUS_RESULT_AD_KEY_POSITION2("antivirus_ad_key_2") {
		@Override
		public String getKey() {
			return "";
		};
	},
	NOTIFY_RESULT_AD_KEY_POSITION2("notify_ad_key_2") {
		@Override
		public String getKey() {
			return "";
		};
	},
	SAVEPOWER_RESULT_AD_KEY_POSITION1("savepower_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	DEEPSAVEPOWER_RESULT_AD_KEY_POSITION1("deepsavepower_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},

	/**
	 * Its id matches the check in the constructor, so only this constant reads adCount from the
	 * filemanager_public_cache_size switch, with a default of 2. getPublicSpaceKeys returns it
	 * alone, and the expiry check in AdManager scans it.
	 */
	PUBLIC_SPACE_RESULT_AD_KEY_POSITION1("publicspace_ad_key_1") {
		@Override
		public String getKey() {
			return "YOUR_PUBLIC_SPACE_AD_UNIT_ID";
		};
	},

	APPLOCK_RESULT_AD_KEY_POSITION1("applock_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 首页 **/
	MAINPAGE_RESULT_AD_KEY_POSITION1("mainpage_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	SPLASH_RESULT_AD_KEY_POSITION1("splash_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	WELCOME_AD_KEY_POSITION1("interstital_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 病毒 */
	INTERSTITIAL_RESULT_AD_KEY_ANTIVIRUS("interstital_antivirus_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 垃圾   */
	INTERSTITIAL_RESULT_AD_KEY_JUNK_FILES("interstital_junk_files_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 加速   */
	INTERSTITIAL_RESULT_AD_KEY_BOOST("interstital_boost_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},

	/** 天气 **/
	WEATHER_RESULT_AD_KEY_POSITION1("weather_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 底部 */
	BOTTOM_RESULT_AD_KEY_POSITION1("bottom_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 搜索页 **/
	SEARCH_AD_KEY_POSITION1("search_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},

	/** 手电筒 **/
	FLASH_LIGHT_RESULT_AD_KEY_POSITION1("flashlight_ad_key_1") {
		@Override
		public String getKey() {
			return "YOUR_FLASH_LIGHT_AD_UNIT_ID";
		};
	},
	/** 压缩/解压 **/
	COMPRESS_EXTRACT_RESULT_AD_KEY_POSITION1("compress_extract_ad_key_1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 首页 **/
	MAINPAGE_RESULT_AD_KEY_POSITION2("mainpage_result_ad_key_position2") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** appwall **/
	APPWALL_AD_KEY_POSITION1("appwall_ad_key_position1") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 知客sdk信息流 **/
	ZHIKE_AD_KEY_POSITION1("zhike_ad_key_position1") {
		// hasAnyAdForKey counts both Zhike placements as fallbacks, alongside the public-space
		// one.
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 知客sdk信息流缓存 **/
	ZHIKE_AD_KEY_CACHE("zhike_ad_key_cache") {
		@Override
		public String getKey() {
			return "";
		};
	},
	APPWALL_AD_KEY_POSITION2("appwall_ad_key_position2") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/** 文件管理 **/
	Files_KP_INTERSTITIAL("files_kp_Interstitial") {
		@Override
		public String getKey() {
			return "";
		};
	},
	/**
	 * Ends the constant list. values() returns the constants in the order above, and getAllKeys
	 * and fromKey follow that order.
	 */
	;

	public static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * Page type codes for getKeysForType and getKeyForType. No code 7 is defined, so both methods
	 * return null for it.
	 */
	public static final int TYPE_CPU = 1;
	public static final int TYPE_JUNK = 2;
	public static final int TYPE_BOOST = 3;
	public static final int TYPE_ANTIVIRUS = 4;
	public static final int TYPE_NOTIFY = 5;
	public static final int TYPE_SCREEN = 6;
	public static final int TYPE_SAVE_POWER=8;
	public static final int TYPE_DEEP_SAVE_POWER=9;
	/* 首页 */
	public static final int TYPE_MAIN_PAGE = 10;
	/*搜索页*/
	public static final int TYPE_SEARCH_PAGE = 11;

	/**
	 * 广告缓存数量
	 */
	public int adCount = 1;
	/**
	 * Placement id from the constructor. The lookups here compare getKey() instead, so changing an
	 * id does not change which queue a constant uses.
	 */
	public String id;
	private int adPreCacheNum = 0;
	private int adCardAnimation = 0;

	/**
	 * Field initializers run before this body, so adCount is 1 for every constant except the
	 * public-space one. That constant's value is read from FeatureSwitch once, when the enum class
	 * initializes, and stays fixed unless code writes the public field.
	 */
	private AdKey(String id) {
		this.id = id;
		if (id.equals("publicspace_ad_key_1")) {
			adCount = FeatureSwitch.getInt(SpaceApplication.getInstance(), "filemanager_public_cache_size", 2);
		}
	}

	/**
	 * Returns each constant's getKey() in declaration order, one entry per constant, so equal
	 * strings appear more than once; AdCache keeps one queue per distinct string.
	 */
	public static String[] getAllKeys() {
		String[] keys = new String[values().length];
		for (int i = 0; i < keys.length; i++) {
			// values() returns a new copy on each call, so this loop copies the constant array
			// once per iteration.
			keys[i] = values()[i].getKey();
		}
		return keys;
	}


	/**
	 * 公共广告位
	 */
	public static  AdKey[]  getPublicSpaceKeys() {
		// Builds a new one-element array on each call, so callers may change it without affecting
		// the enum.
		AdKey[] keys = new AdKey[1];
		keys[0] = PUBLIC_SPACE_RESULT_AD_KEY_POSITION1;
		return keys;
	}

	/**
	 * 按类型获取广告位，未知类型返回 null
	 */
	public static AdKey[] getKeysForType(int types) {
		// Screen, save-power, deep-save-power, main page and search give one placement each. CPU,
		// junk, boost, antivirus and notify give two each.
		AdKey[] keys = null;
		switch (types) {
			case TYPE_CPU:
				keys = new AdKey[] { CPU_RESULT_AD_KEY_POSITION1, CPU_RESULT_AD_KEY_POSITION2 };
				break;
			case TYPE_JUNK:
				keys = new AdKey[] { JUNK_RESULT_AD_KEY_POSITION1, JUNK_RESULT_AD_KEY_POSITION2 };
				break;
			case TYPE_BOOST:
				keys = new AdKey[] { BOOST_RESULT_AD_KEY_POSITION1, BOOST_RESULT_AD_KEY_POSITION2 };
				break;
			case TYPE_ANTIVIRUS:
				keys = new AdKey[] { ANTIVIRUS_RESULT_AD_KEY_POSITION1, ANTIVIRUS_RESULT_AD_KEY_POSITION2 };
				break;
			case TYPE_NOTIFY:
				keys = new AdKey[] { NOTIFY_RESULT_AD_KEY_POSITION1, NOTIFY_RESULT_AD_KEY_POSITION2 };
				break;
			case TYPE_SCREEN:
				keys = new AdKey[] { SCREEN_RESULT_AD_KEY_POSITION1 };
				break;
			case TYPE_SAVE_POWER:
				keys = new AdKey[] { AdKey.SAVEPOWER_RESULT_AD_KEY_POSITION1};
				break;
			case TYPE_DEEP_SAVE_POWER:
				keys = new AdKey[] {DEEPSAVEPOWER_RESULT_AD_KEY_POSITION1};
				break;
			case TYPE_MAIN_PAGE:
				keys = new AdKey[] {MAINPAGE_RESULT_AD_KEY_POSITION1 };
				break;
			case TYPE_SEARCH_PAGE:
				keys = new AdKey[] {SEARCH_AD_KEY_POSITION1 };
				break;
			default:
				break;
		}
		return keys;
	}

	public abstract String getKey();
	/**
	 * Scans in declaration order. If several constants return the same getKey() string, the first
	 * one wins; a null or unmatched key returns null.
	 */
	public static AdKey fromKey(String key) {
		for (AdKey value : values()) {
			if (value.getKey().equals(key)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * 按类型和位置返回广告位，sort 大于 1 为第二广告位，否则为第一广告位
	 */
	public static AdKey getKeyForType(int type, int sort) {
		// Example: getKeyForType(TYPE_JUNK, 2) returns JUNK_RESULT_AD_KEY_POSITION2, while
		// getKeyForType(TYPE_SCREEN, 2) returns null because screen has no second placement. A
		// sort of 0 or below counts as the first position.
		AdKey key = null;
		/*
		 * 根据广告属于第几位sort来选择类型
		 */
		if (sort > 1) {
			switch (type) {
			case TYPE_CPU:
				key = CPU_RESULT_AD_KEY_POSITION2;
				break;
			case TYPE_JUNK:
				key = JUNK_RESULT_AD_KEY_POSITION2;
				break;
			case TYPE_BOOST:
				key = BOOST_RESULT_AD_KEY_POSITION2;
				break;
			case TYPE_ANTIVIRUS:
				key = ANTIVIRUS_RESULT_AD_KEY_POSITION2;
				break;
			case TYPE_NOTIFY:
				key = NOTIFY_RESULT_AD_KEY_POSITION2;
				break;

			default:

				break;
			}
		} else if (sort <= 1) {
			switch (type) {
			case TYPE_CPU:
				key = CPU_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_JUNK:
				key = JUNK_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_BOOST:
				key = BOOST_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_ANTIVIRUS:
				key = ANTIVIRUS_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_NOTIFY:
				key = NOTIFY_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_SCREEN:
				key = SCREEN_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_SAVE_POWER:
				key=SAVEPOWER_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_DEEP_SAVE_POWER:
				key=DEEPSAVEPOWER_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_MAIN_PAGE:
				key=MAINPAGE_RESULT_AD_KEY_POSITION1;
				break;
			case TYPE_SEARCH_PAGE:
				key=SEARCH_AD_KEY_POSITION1;
				break;
			default:
				break;
			}
		}
		return key;

	}

	@Override
	public String toString() {
		// Prints the constant name, then the id in parentheses, then "key:" followed by the unit
		// string.
		return name() + "(" + id + ")" + "key:" + getKey();
	}

	//屏保广告位集合
	public static Set<String> getScreenKeySet() {
		// Builds a fresh set on each call, holding only the screen placement's unit string.
		Set<String> mSet = new HashSet<String>();
		mSet.add(SCREEN_RESULT_AD_KEY_POSITION1.getKey());
		return mSet;
	}
}
