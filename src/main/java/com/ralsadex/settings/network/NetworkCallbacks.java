package com.ralsadex.settings.network;

public class NetworkCallbacks {

    /**
     * Single-method callback asking the implementer to set up its content view.
     */
    public interface Callback2 {
        void initContentView();
    }

}
