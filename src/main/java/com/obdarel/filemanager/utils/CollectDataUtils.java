/*
 * Key strings for screen-usage analytics, plus two thin senders over AnalyticsEvents. Each screen
 * has a _uv key for the once-a-day sender and a _pv key for the every-time sender. The _time_n
 * keys bucket how long a page stayed open, but nothing here measures time: the caller picks the
 * bucket. Both methods forward the key unchanged, so any string can be sent.
 */
package com.obdarel.filemanager.utils;

import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;

/**
 * Usage counters of the file screens: visitors (UV, one count a day per key) and page views (PV,
 * one count each time), and how long the home and recents pages stayed open (TIME_1 up to 10 s,
 * TIME_2 up to 30 s, TIME_3 up to 60 s, TIME_4 longer). They go out as analytics events.
 */
public class CollectDataUtils {

	/**
	 * Only the home and recents pages also have time buckets below; the category pages have just
	 * their _uv and _pv pairs.
	 */
	public static final String HOME_UV = "home_uv";
	public static final String HOME_PV = "home_pv";
	public static final String RECENT_UV = "recent_uv";
	public static final String RECENT_PV = "recent_pv";
	public static final String PICTURE_UV = "picture_uv";
	public static final String PICTURE_PV = "picture_pv";
	public static final String VIDEO_UV = "video_uv";
	public static final String VIDEO_PV = "video_pv";
	public static final String AUDIO_UV = "audio_uv";
	public static final String AUDIO_PV = "audio_pv";
	public static final String DOWNLOAD_UV = "download_uv";
	public static final String DOWNLOAD_PV = "download_pv";
	public static final String ARCHIVE_UV = "archive_uv";
	public static final String ARCHIVE_PV = "archive_pv";
	public static final String INSTALLER_UV = "installer_uv";
	public static final String INSTALLER_PV = "installer_pv";
	public static final String BLUETOOTH_UV = "bluetooth_uv";
	public static final String BLUETOOTH_PV = "bluetooth_pv";
	public static final String DOCUMENT_UV = "document_uv";
	public static final String DOCUMENT_PV = "document_pv";
	public static final String FAVOURITE_UV = "favourite_uv";
	public static final String FAVOURITE_PV = "favourite_pv";
	public static final String SAFE_BOX_UV = "safe_box_uv";
	public static final String SAFE_BOX_PV = "safe_box_pv";
	/**
	 * The caller chooses the bucket from the elapsed time. For example, a home page open for 25 s
	 * falls past 10 s but within 30 s, so it sends HOME_TIME_2; one open for 90 s sends
	 * HOME_TIME_4.
	 */
	public static final String HOME_TIME_1 = "home_time_1";
	public static final String HOME_TIME_2 = "home_time_2";
	public static final String HOME_TIME_3 = "home_time_3";
	public static final String HOME_TIME_4 = "home_time_4";
	public static final String RECENT_TIME_1 = "recent_time_1";
	public static final String RECENT_TIME_2 = "recent_time_2";
	public static final String RECENT_TIME_3 = "recent_time_3";
	public static final String RECENT_TIME_4 = "recent_time_4";

	/** Counts key at most once in 24 hours. */
	public static void recordCountNumFor24(String key) {
		// Whatever keeps the 24-hour window lives inside AnalyticsEvents; this class stores no
		// timestamps.
		AnalyticsEvents.reportEventOncePerDay(key);
	}

	/** Counts key every time. */
	public static void recordCountNumForOne(String key) {
		AnalyticsEvents.reportEvent(key);
	}
}
