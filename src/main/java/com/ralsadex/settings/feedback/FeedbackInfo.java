/*
 * Plain public fields filled from the reply. Nothing here checks status or decrypts data; the
 * caller has to do both.
 */
package com.ralsadex.settings.feedback;

/**
 * Reply of the feedback request: status 0 (number or text) with AES-encrypted Base64 data, or
 * another status with a message.
 */
public class FeedbackInfo {
    public String status;
    public String data;
    public String msg;
}
