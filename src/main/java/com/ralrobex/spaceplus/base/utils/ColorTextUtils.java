/*
 * Wraps text in a SpannableString with one foreground colour span over its whole length. The
 * colour is resolved through StringResUtils.
 */
package com.ralrobex.spaceplus.base.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ralrobex.spaceplus.util.StringResUtils;

/**
 * Colours text with a colour resource for TextView.setText.
 */
public class ColorTextUtils {

	/** The whole text in the colour of colorResId. */
	public static CharSequence colorText(String text, int colorResId) {
		SpannableString span = new SpannableString(text);
		// EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its ends. Empty
		// text gets a zero-length span.
		span.setSpan(new ForegroundColorSpan(StringResUtils.getColor(colorResId)), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
