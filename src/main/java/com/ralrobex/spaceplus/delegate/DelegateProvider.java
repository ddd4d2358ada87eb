/*
 * Keys here are ints, while ModuleDelegate registers modules under string keys.
 */
package com.ralrobex.spaceplus.delegate;

/**
 * Hands out the module delegate and the ability delegate a host offers for a key.
 */
public interface DelegateProvider {

	ModuleDelegate getModuleDelegate(int key);

	AbilityDelegate getAbilityDelegate(int key);
}
