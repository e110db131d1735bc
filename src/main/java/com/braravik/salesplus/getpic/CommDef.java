package com.braravik.salesplus.getpic;

/**
 * 上传返回内容的处理
 */
public class CommDef {

	/**
	 * 把文本里的\\uXXXX转成对应的字符，null原样返回
	 */
	public static String parseUnicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// 不是\\u转义，原样保留
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
