/*
 * A subclass of the library ticker that adds an adapter from a char array to the string form
 * setCharacterLists expects; it keeps no state.
 */
package com.obdarel.filemanager.viewnew.ticker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's name for the Robinhood ticker view (com.robinhood.ticker 2.0.4), with the 1.x
 * setCharacterList(char[]) the home page calls.
 */
public class TickerView extends com.robinhood.ticker.TickerView {

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The characters the columns scroll through. */
    public void setCharacterList(char[] characters) {
        // The whole array becomes a single character list, in the given order.
        setCharacterLists(new String(characters));
    }
}
