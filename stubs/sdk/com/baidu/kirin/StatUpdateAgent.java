package com.baidu.kirin;

import android.content.Context;

/**
 * Stand-in for Baidu kirin's StatUpdateAgent (update statistics service): sends nothing, only
 * keeps the user's last answer (a KirinConfig constant).
 */
public class StatUpdateAgent {
	private static int lastChoice;

	public static void postUserChoice(Context context, int choice, PostChoiceListener listener) {
		lastChoice = choice;
	}
}
