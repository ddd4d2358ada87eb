/*
 * Computes an MD5 digest of a string and hands the raw bytes to ByteEncoder.encode for the
 * returned text. The string is turned into bytes with the platform default charset, and each call
 * takes a fresh MessageDigest, so no digest state carries over between calls.
 */
package com.ralsadex.settings.a;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static byte[] computeDigest(MessageDigest digest, byte[] data) {
        return updateDigest(digest, data).digest();
    }

    public static String md5(String str) throws IOException {
        return ByteEncoder.encode(computeDigest(md5Digest(), str.getBytes()));
    }

    public static MessageDigest md5Digest() {
        return getDigest("MD5");
    }

    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so callers of getDigest need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest updateDigest(MessageDigest digest, byte[] data) {
        digest.update(data);
        return digest;
    }
}
