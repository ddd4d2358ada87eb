/*
 * One static helper that returns System.currentTimeMillis(); the class holds no state.
 */
package com.obdarel.filemanager.utils;

/**
 * Time helpers.
 */
public class TimeStrUtil {

    /** The current wall-clock time in milliseconds. */
    public static long getSystemTime() {
        return System.currentTimeMillis();
    }
}
