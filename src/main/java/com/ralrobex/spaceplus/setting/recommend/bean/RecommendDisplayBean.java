/*
 * Holds a final card id and value plus two mutable ad-slot fields, and toString renders them as
 * id(value), or just the id.
 */
package com.ralrobex.spaceplus.setting.recommend.bean;

/**
 * One card of a recommendation list: the card id ("1002".."11001", "Rate", or "0006"/"0002" for
 * an ad slot) and the value the card shows (a percent, megabytes, days, a count), if any.
 */
public class RecommendDisplayBean {
    public final String cardId;
    public final String value;
    /** For ad slots: the list's card condition and the slot number. */
    public int cardCondition;
    public int slot;

    public RecommendDisplayBean(String cardId, String value) {
        this.cardId = cardId;
        this.value = value;
    }

    @Override
    public String toString() {
        // For example, id 1003 with value 15 gives 1003(15), and an ad slot with a null value
        // gives 0006.
        return value == null ? cardId : cardId + "(" + value + ")";
    }
}
