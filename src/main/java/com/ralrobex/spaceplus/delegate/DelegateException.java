/*
 * A checked exception, so every caller of startModule and invoke must handle a missing or failing
 * module. The second constructor keeps the underlying cause.
 */
package com.ralrobex.spaceplus.delegate;

/**
 * Thrown by ModuleDelegate when no module is registered under a key, or when a module cannot
 * answer the op it was asked for.
 */
public class DelegateException extends Exception {

	public DelegateException(String message) {
		super(message);
	}

	public DelegateException(String message, Throwable cause) {
		super(message, cause);
	}
}
