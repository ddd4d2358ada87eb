package com.ralrobex.spaceplus.eventbus;

/**
 * Posted when an app is installed, replaced or removed.
 */
public class PackageEvent {
}
