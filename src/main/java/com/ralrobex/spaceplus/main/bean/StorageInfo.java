/*
 * A plain holder with public, writable fields; nothing here checks that used stays within total.
 */
package com.ralrobex.spaceplus.main.bean;

/**
 * Used and total bytes of a storage volume.
 */
public class StorageInfo {
	public long used;
	public long total;
}
