/*
 * Reverses the server encoding in three stages: Base64 decode, AES decryption with the given key,
 * then GZIP inflation into UTF-8 text. Any failure along the way, such as bad Base64, a wrong key
 * or a corrupt GZIP stream, propagates as an exception to the caller.
 */
package com.obdarel.filemanager.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Undoes the config server's payload encoding: Base64 text of AES/ECB blocks (no padding; the
 * server fills the last block with zero bytes) over GZIP-compressed UTF-8 text. The AES key is the
 * key text's UTF-8 bytes, cut or filled with zero bytes to 16.
 */
public class EncryptCompressUtils {

    public static String decryptUncompress(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // 16 bytes selects AES-128; for example, a 20-byte key text keeps only its first 16 bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
        // With NoPadding, doFinal throws IllegalBlockSizeException unless the decoded length is a
        // multiple of 16.
        byte[] compressed = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        // The zero filler after the GZIP trailer is not another member, so reading ends there.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
