/*
 * Delegate provider that supplies no module delegates. It maps ability keys 100 and 101 to a new
 * file ability delegate and returns null for every other key.
 */
package com.obdarel.filemanager;

import com.ralrobex.spaceplus.delegate.AbilityDelegate;
import com.ralrobex.spaceplus.delegate.DelegateProvider;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;

public class ModuleDelegateFactory implements DelegateProvider {

    @Override
    public ModuleDelegate getModuleDelegate(int key) {
        return null;
    }

    @Override
    public AbilityDelegate getAbilityDelegate(int key) {
        switch (key) {
            // Keys 100 and 101 fall through to the same return, and each call builds a fresh
            // delegate, so no instance is shared between callers.
            case 100:
            case 101:

                return new com.obdarel.filemanager.ability.FileAbilityDelegate();

            default:
                return null;
        }
    }
}
