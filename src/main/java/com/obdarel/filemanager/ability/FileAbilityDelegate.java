package com.obdarel.filemanager.ability;

import com.ralrobex.spaceplus.delegate.AbilityDelegate;

/**
 * The file abilities (keys 100 and 101) that ModuleDelegateFactory hands out.
 */
public class FileAbilityDelegate implements AbilityDelegate {
}
