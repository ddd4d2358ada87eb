/*
 * Holds one process-wide time in milliseconds, written by markShown and read back by both getters.
 */
package com.obdarel.filemanager.dialog;

/**
 * Keeps the time the last file dialog was shown; the screens copy it into app.lastTimestamp when
 * a dialog is answered, so a tap that closed a dialog is not also taken by the list.
 */
public class DialogHelper {

    /**
     * Static, so it is shared by every dialog; it stays 0 until the first markShown.
     */
    private static long timestamp;

    /** A dialog shows now. */
    public static void markShown() {
        timestamp = System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return timestamp;
    }

    /**
     * Reads the same field as getTimestamp, so both getters return the same value.
     */
    public static long getLastTimestamp() {
        return timestamp;
    }
}
