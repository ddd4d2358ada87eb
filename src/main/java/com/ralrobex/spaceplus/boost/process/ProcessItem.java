/*
 * An immutable value built by BoostScanTask and read by BoostActivity and ProcessHelper.kill. The
 * packages array is stored as passed, not copied.
 */
package com.ralrobex.spaceplus.boost.process;

/**
 * One running background process the boost screen can free: its name, the packages running
 * in it, a label to show and the memory it holds in bytes (0 when the system does not say).
 */
public class ProcessItem {

	public final String processName;
	public final String[] packages;
	public final String label;
	public final long memory;

	public ProcessItem(String processName, String[] packages, String label, long memory) {
		this.processName = processName;
		this.packages = packages;
		this.label = label;
		this.memory = memory;
	}
}
