/*
 * Chainable toast contract: setters return a Toaster, then show or cancel.
 */
package com.ralsadex.settings.b;

public interface Toaster {
    Toaster setGravity(int gravity, int xOffset, int yOffset);
    Toaster setDuration(long duration);
    void show();
    void cancel();
}
