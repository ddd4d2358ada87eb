/*
 * Holds a fixed list of package names and one lazily created instance whose logging methods have
 * empty bodies. Calls go through getInstance; logEvent forwards to logEventDetailed, which does
 * nothing.
 */
package com.ralrobex.spaceplus.util.analytics;

public class EventTracker {

	/**
	 * Only the array reference is final, so any caller can still overwrite individual elements.
	 */
	public static final String[] weatherAppPackages = new String[]{"com.weather.Weather", 
		"com.accuweather.android.simpleweatherlite", "pandamonium.noaaweather", 
		"com.yahoo.mobile.client.android.weather", "com.handmark.expressweather", 
		"com.acmeaom.android.myradar", "com.aws.android", 
		"com.gau.go.launcherex.gowidget.weatherwidget", "net.qihoo.launcher.widget.clockweather",
		"com.google.android.apps.genie.geniewidget"};
	
	private static boolean enabled = true;
    
	private EventTracker() {
        
        // singleton
    }
    
    /**
     * Returns the singleton object of this class.
     */
    public static EventTracker getInstance() {
    	// The holder class is initialised on first access, and the JVM guarantees that this
    	// creates exactly one instance even under concurrent calls.
    	return SingletonHolder.instance;
    }
    
    public void logEventNamed(final String category, final String action) {
    }
    
    public void logEventLabeled(final String category, final String action, final String label) {
    }
    
    public void logEventTimed(final String category, final String action, final String label) {
    }
    
    
    public void logEvent(final String category, final String action, final String label, final String value, final String label2, final String value2) {
        // Passes null as label3, so both six-argument and seven-argument calls end in the same
        // body.
        logEventDetailed(category, action, label, value, label2, value2, null);
    }
    
    public void logEventDetailed(final String category, final String action, final String label, final String value, final String label2, final String value2, final String label3) {

    	
    }

    private static class SingletonHolder {
        private static EventTracker instance = new EventTracker();
    }
}
