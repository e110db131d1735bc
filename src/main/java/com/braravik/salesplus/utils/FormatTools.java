/*
 * Validates user input against regular expressions; every regex check returns false for null and
 * must match the whole string.
 */
package com.braravik.salesplus.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class FormatTools {

	private static boolean matches(String regex, String str) {
		return str != null && Pattern.compile(regex).matcher(str).matches();
	}

	// 是否含有表情（增补平面字符或常见表情符号区）
	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A surrogate marks a character beyond the Basic Multilingual Plane; 0x2600–0x27BF is
			// the miscellaneous symbols and dingbats area.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}

	// 是否不含表情
	public static boolean notMood(String str) {
		return !containsEmoji(str);
	}

	// 手机号：1开头11位数字
	public static boolean IsPhoneNum(String str) {
		// The second digit is 3–9, followed by nine more digits, eleven in total.
		return matches("^1[3-9]\\d{9}$", str);
	}

	// 数字、符号、字母
	public static boolean isPwd(String str) {
		// Printable ASCII from '!' to '~', so spaces are rejected.
		return matches("^[\\x21-\\x7e]+$", str);
	}

	// 中英文
	public static boolean isRealName(String str) {
		return matches("^[\\u4e00-\\u9fa5a-zA-Z]+$", str);
	}

	// 客户名称：中英文（可为空，职务选填）
	public static boolean isClientName(String str) {
		return matches("^[\\u4e00-\\u9fa5a-zA-Z]*$", str);
	}

	public static boolean isEmail(String str) {
		return matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	public static boolean IsQQNum(String str) {
		return matches("^[1-9]\\d{4,10}$", str);
	}

	public static boolean IsWeixinNum(String str) {
		// A leading letter followed by 5–19 word characters or hyphens, 6–20 characters in all.
		return matches("^[a-zA-Z][\\w-]{5,19}$", str);
	}

	public static boolean isWebSite(String str) {
		return matches("^(https?://)?[\\w-]+(\\.[\\w-]+)+(/\\S*)?$", str);
	}

	public static boolean isNumeric(String str) {
		return matches("^\\d+$", str);
	}

	// 是否含有符号（中英文、数字、空白以外的字符）
	public static boolean isContent(String str) {
		// True when any character falls outside CJK, letters, digits and whitespace; an empty
		// string gives false.
		return str != null && !matches("^[\\u4e00-\\u9fa5a-zA-Z0-9\\s]*$", str);
	}

	// 名称只含中英文、数字
	public static boolean isGroupName(String str) {
		return matches("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$", str);
	}
}
