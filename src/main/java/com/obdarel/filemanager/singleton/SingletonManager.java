/*
 * Creates one shared instance on the first getInstance call and returns that same instance
 * afterwards; the class holds no other state.
 */
package com.obdarel.filemanager.singleton;

/**
 * Holder of the file screens' shared state (app.singletonManager).
 */
public class SingletonManager {

	private static SingletonManager instance;

	private SingletonManager() {
	}

	public static synchronized SingletonManager getInstance() {
		if (instance == null) {
			instance = new SingletonManager();
		}
		return instance;
	}
}
