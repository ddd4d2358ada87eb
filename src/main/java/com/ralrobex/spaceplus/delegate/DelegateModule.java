package com.ralrobex.spaceplus.delegate;

import android.content.Context;
import android.os.Bundle;

/**
 * A module that registers with ModuleDelegate under its key: it opens its pages for an op code
 * and answers op codes with a result Bundle.
 */
public interface DelegateModule {

	/** Opens the module's page for the given op; data carries flags and extras for the start. */
	void startModule(int action, Bundle data, Context context) throws DelegateException;

	/** Answers the op with a result Bundle; args may be null. */
	Bundle invoke(int action, Bundle args) throws DelegateException;
}
