/*
 * Decrypts data with AES in a single doFinal call, taking the key as text.
 */
package com.net.core.unit;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES as the launcher API uses it: ECB with no padding, so a decrypted block keeps the filler
 * bytes the server appended to reach 16-byte blocks (callers cut them off).
 */
public class AESUtil {
    /** The 16-byte key shared with the server (a placeholder for the redacted secret). */
    public static final String AES_DECRYPT_KEY = "LAUNCHER_API_KEY";

    public static byte[] decrypt2(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // The key's UTF-8 bytes are the AES key, so the string must encode to 16, 24 or 32 bytes
        // or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // The input must be a whole number of 16-byte blocks, otherwise doFinal throws
        // IllegalBlockSizeException; the output is as long as the input.
        return cipher.doFinal(data);
    }
}
