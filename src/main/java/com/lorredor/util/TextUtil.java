/*
 * Treats null and whitespace-only text alike, so "  " counts as empty.
 */
package com.lorredor.util;

public class TextUtil {

	/**
	 * null、空串或只含空白都算空
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
