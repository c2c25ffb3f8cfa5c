/*
 * Wraps a string in a SpannableString with one foreground-colour span over every character.
 */
package com.velravik.video.pad.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** 给字符串设置颜色 */
public class ColorString {
	/** 设置颜色
	 * @param color 要设置的颜色
	 * @param str 要设置颜色的字符串
	 * @return 返回新的字串
	 */
	public static SpannableString getString(int color, String str) {

		SpannableString spanString = new SpannableString(str);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		// The span is exclusive at both ends, so text inserted before or after it stays
		// uncoloured. str must not be null.
		spanString.setSpan(span, 0, str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

}
