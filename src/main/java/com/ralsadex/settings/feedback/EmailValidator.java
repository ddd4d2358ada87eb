/*
 * Accepts only non-null text that the platform's EMAIL_ADDRESS pattern matches as a whole, so null
 * and empty input are rejected.
 */
package com.ralsadex.settings.feedback;

import android.util.Patterns;

/**
 * Checks the contact field of the feedback form.
 */
public class EmailValidator {
    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
