/*
 * Offers init, onEvent, start and stop entry points whose bodies are empty, so calling them has no
 * effect; pendingEvent starts as "".
 */
package com.ralrobex.spaceplus.util.analytics;

import android.content.Context;

public class EventReporter {
	
    public static String pendingEvent = "";
    
    public static void init(Context context, boolean enableAlarm, boolean enableNoPrecache) {
    }
    
    public static void onEvent(String eventName) {
        
    }

    public static void start(Context context) {

    }

    public static void stop(Context context) {

    }

}
