package org.apache.http.client;

/**
 * Stand-in for the type of the platform's legacy Apache HTTP client (org.apache.http.legacy),
 * which Robolectric's android-all lacks. Volley's request-queue factory names it in a branch for
 * Android before API 9 that never runs; the JVM verifier still needs the type, and only the type.
 */
public interface HttpClient {
}
