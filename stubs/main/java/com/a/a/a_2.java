package com.a.a;

import android.util.Log;

/**
 * Stand-in for an unnamed, obfuscated SDK class (com.a.a.a) whose static a() the application
 * calls once at start as an initialiser: here it does nothing but log.
 */
public class a_2 {
	public static void a() {
		Log.i("a_2", "init");
	}
}
