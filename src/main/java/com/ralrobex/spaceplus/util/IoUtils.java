/*
 * Lets a caller close a stream that may be null, e.g. in a finally block, without handling close
 * errors.
 */
package com.ralrobex.spaceplus.util;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IoUtils {

    /** Closes the stream if there is one, ignoring any error on close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
