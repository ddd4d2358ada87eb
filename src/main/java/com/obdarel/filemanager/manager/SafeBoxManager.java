package com.obdarel.filemanager.manager;

/**
 * State the safe-box screens share: the file category shown inside the current safe and the
 * safe's state (0 closed, 1 open).
 */
public class SafeBoxManager {

	public static int currentSafeCategory = -1;
	public static int safeBoxState = 0;
}
