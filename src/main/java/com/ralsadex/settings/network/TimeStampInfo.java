/*
 * Holds the timestamp reply: status and data come from the reply, while dataBody is transient and
 * only set by the caller once data has been decrypted into a DataBody.
 */
package com.ralsadex.settings.network;

/**
 * Reply of the timestamp request: status "0" with data, the Base64 of the AES-encrypted
 * {"timestamp":<seconds>}; dataBody is filled in by the caller after decrypting.
 */
public class TimeStampInfo {
    public String status;
    public String data;
    public transient DataBody dataBody;

    public static class DataBody {
        public long timestamp;

        @Override
        public String toString() {
            return "DataBody{timestamp=" + timestamp + "}";
        }
    }
}
