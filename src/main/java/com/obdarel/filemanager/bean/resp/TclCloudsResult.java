/*
 * Read-only holder of a reply's status code and payload string, with no setters and no checks of
 * its own.
 */
package com.obdarel.filemanager.bean.resp;

/**
 * Envelope of the config server's replies: status 0 is success, and data then holds the payload,
 * encrypted and compressed (EncryptCompressUtils.decryptUncompress undoes it).
 */
public class TclCloudsResult {

    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
