/*
 * Plain holder of string fields that describe one card report.
 */
package com.obdarel.filemanager.card;

public class CardReport {
	// Report Info
	public String mReportPage;
	public String mReportAction;
	public String mCardNumber;
	public String mReportContent;
	public String mReportContent1;
	public String mCardType;
}
