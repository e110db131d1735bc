package com.baidu.kirin;

/**
 * Stand-in for Baidu kirin's KirinConfig: the user's answers to an update prompt.
 */
public class KirinConfig {
	public static final int CONFIRM_UPDATE = 1;
	public static final int LATER_UPDATE = 2;
}
