/*
 * A compile-time constant with no runtime switch, so changing it needs a rebuild.
 */
package com.ralrobex.spaceplus.config;

/**
 * Whether the app sends analytics events and starts push; on in this build.
 */
public class AnalyticsConfig {
    private static final boolean ENABLED = true;

    public static boolean isEnabled() {
        return ENABLED;
    }
}
