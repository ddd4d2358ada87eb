/*
 * Decodes Base64 text with Android's DEFAULT flags; bad padding or characters throw
 * IllegalArgumentException.
 */
package com.net.core.unit;

import android.util.Base64;

/**
 * Base64 text of the server replies to bytes.
 */
public class Base64Utils {
    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
