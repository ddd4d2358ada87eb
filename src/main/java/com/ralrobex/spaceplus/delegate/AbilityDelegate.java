package com.ralrobex.spaceplus.delegate;

/**
 * Marks an ability (such as the file abilities for keys 100 and 101) that a host hands out
 * through its DelegateProvider.
 */
public interface AbilityDelegate {
}
