/*
 * Turns the library's number-list string into the char array that TickerView.setCharacterList
 * takes; every call returns a new array.
 */
package com.obdarel.filemanager.viewnew.ticker;

/**
 * The project's name for the Robinhood ticker's character lists (com.robinhood.ticker 2.0.4).
 */
public class TickerUtils {

    /** The digits a number ticker scrolls through. */
    public static char[] getDefaultCharacters() {
        return com.robinhood.ticker.TickerUtils.provideNumberList().toCharArray();
    }
}
