/*
 * Builds RecommendDisplayBean cards with fixed card ids. Value cards take an already formatted
 * figure as a string, and flag cards carry null. The two ad-slot appenders add a bean with its
 * condition and slot directly to the caller's list. adSlot is the only place that fills
 * cardCondition and slot in addition to the id.
 */
package com.ralrobex.spaceplus.setting.recommend.bean;

import java.util.ArrayList;

/**
 * Makes the cards of the recommendation lists, one method per card id.
 */
public class DisplayFactory {

    /** More than 500 MB of junk; value in MB. */
    public static RecommendDisplayBean resultCardBean1002(String junkMb) {
        // The value is stored as given, with no unit and no check, so toString shows it as
        // 1002(value), e.g. 1002(620).
        return new RecommendDisplayBean("1002", junkMb);
    }

    /** Storage use below 20%; value in percent. */
    public static RecommendDisplayBean resultCardBean1003(String percent) {
        return new RecommendDisplayBean("1003", percent);
    }

    /** Not cleaned for 7 days or more; value in days. */
    public static RecommendDisplayBean resultCardBean1004(String days) {
        return new RecommendDisplayBean("1004", days);
    }

    /** Storage use below 5%; value in percent. */
    public static RecommendDisplayBean resultCardBean1005(String percent) {
        return new RecommendDisplayBean("1005", percent);
    }

    /** Memory can be boosted; value is the headroom in points. */
    public static RecommendDisplayBean resultCardBean3002(String points) {
        return new RecommendDisplayBean("3002", points);
    }

    /** Not boosted for more than 7 days; value in days. */
    public static RecommendDisplayBean resultCardBean3003(String days) {
        return new RecommendDisplayBean("3003", days);
    }

    /** Threats found; value is the count. */
    public static RecommendDisplayBean resultCardBean7002(String count) {
        return new RecommendDisplayBean("7002", count);
    }

    /** CPU above 50 degrees; value in degrees. */
    public static RecommendDisplayBean resultCardBean8002(String degrees) {
        return new RecommendDisplayBean("8002", degrees);
    }

    /** Lock screen (smart charge) is off. */
    public static RecommendDisplayBean resultCardBean2001() {
        // A null value makes toString print just the id, 2001.
        return new RecommendDisplayBean("2001", null);
    }

    public static RecommendDisplayBean resultCardBean9001() {
        return new RecommendDisplayBean("9001", null);
    }

    /** The app lacks its permission. */
    public static RecommendDisplayBean resultCardBean11001() {
        return new RecommendDisplayBean("11001", null);
    }

    public static RecommendDisplayBean resultCardBeanRate() {
        return new RecommendDisplayBean("Rate", null);
    }

    /**
     * The card is appended rather than returned, so it lands at the end of the list the caller is
     * building. The list must not be null.
     */
    public static void appendResultCardBean0006(ArrayList<RecommendDisplayBean> list, int cardCondition, int slot) {
        list.add(adSlot("0006", cardCondition, slot));
    }

    public static void appendResultCardBean0002(ArrayList<RecommendDisplayBean> list, int cardCondition, int slot) {
        list.add(adSlot("0002", cardCondition, slot));
    }

    /**
     * Both appenders share this method. The value stays null, so toString prints only the id. The
     * two ad fields are set after construction because the constructor has no parameters for them.
     */
    private static RecommendDisplayBean adSlot(String cardId, int cardCondition, int slot) {
        RecommendDisplayBean bean = new RecommendDisplayBean(cardId, null);
        bean.cardCondition = cardCondition;
        bean.slot = slot;
        return bean;
    }
}
