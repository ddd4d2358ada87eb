package org.apache.http;

/**
 * Stand-in for a type of the platform's legacy Apache HTTP library (org.apache.http.legacy),
 * which Robolectric's android-all lacks; see org.apache.http.client.HttpClient.
 */
public interface StatusLine {
}
