/*
 * A fixed switch answers, for each condition and ad type, whether the list shows that card.
 */
package com.ralrobex.spaceplus.card;

/**
 * Which ad cards the result list of each card condition carries: every list (1 main, 2 junk,
 * 3 boost, 4 antivirus, 5 clean, 8 and 9 file manager) opens with a 0006 ad slot, and the clean
 * list also ends with a 0002 slot.
 */
public class CardCondition {

	public static final int AD_CARD_0006 = 6;
	public static final int AD_CARD_0002 = 2;

	public boolean hasAdCard(int cardCondition, int adType) {
		switch (cardCondition) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				return adType == AD_CARD_0006;
			case 5:
				return adType == AD_CARD_0006 || adType == AD_CARD_0002;
			// Any other condition, such as 6 or 7, and any unknown ad type get no ad card.
			default:
				return false;
		}
	}
}
