/*
 * Lets callers cancel an animator that may not have been created yet, without their own null
 * check.
 */
package com.ralrobex.spaceplus.util;

import android.animation.Animator;

/**
 * Animator helpers that accept null.
 */
public class AnimatorUtils {

	public static void cancel(Animator animator) {
		if (animator != null) {
			animator.cancel();
		}
	}
}
