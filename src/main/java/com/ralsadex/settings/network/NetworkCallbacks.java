package com.ralsadex.settings.network;

public class NetworkCallbacks {

    /**
     * Single-method listener told when a network request has finished.
     */
    public interface FinishListener {
        void onFinished();
    }

}
