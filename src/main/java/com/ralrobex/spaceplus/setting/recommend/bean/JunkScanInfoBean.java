package com.ralrobex.spaceplus.setting.recommend.bean;

/**
 * The result of a junk scan, handed to the junk card list; the list does not read it yet.
 */
public class JunkScanInfoBean {
}
