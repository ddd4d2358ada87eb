/*
 * Encodes each byte as two lowercase hex digits, high digit first, so the text is always twice as
 * long as the input. An empty array gives an empty string.
 */
package com.ralsadex.settings.a;

/**
 * Turns digest bytes into the lowercase hex text that signs are sent as.
 */
class ByteEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits the shift carries in. For the byte 0xA5, which is -91,
            // the shift gives -6, masking gives 10 and so 'a'; the low half gives '5', so the byte
            // becomes "a5".
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }
}
