/*
 * Walks the app from its launcher screen. It starts SplashActivity and prints the class and
 * visible texts of each screen. It then builds the next activity from the intent that screen
 * recorded, and repeats until a screen starts nothing within eight seconds. The test server's base
 * address is printed first.
 */
package com.braravik.salesplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravik.salesplus.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): the stand-in server, then the launcher activity in Robolectric, following
 * the screens it opens and printing each one's class and visible texts.
 * Run with: mvn -B test -Dtest=Start
 */
public class Start extends AppCase {

	@Test
	public void run() throws Exception {
		System.out.println("stand-in server at " + server.base());
		Activity screen = start(SplashActivity.class, null);
		while (screen != null) {
			print(screen);
			Activity from = screen;
			// The deadline makes the until condition true after 8000 ms even if nothing was
			// started, so a screen that never moves on ends the walk instead of hanging it.
			long end = System.currentTimeMillis() + 8000;
			until(() -> shadowOf(from).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
			// getNextStartedActivity removes the intent it returns, and null here means the
			// deadline passed, which ends the loop.
			Intent next = shadowOf(from).getNextStartedActivity();
			screen = next == null ? null
					: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	private void collect(View view, StringBuilder texts) {
		// A hidden view is skipped along with its whole subtree, so texts from invisible branches
		// never show up. Shown non-empty texts are appended depth first, each as " [text]".
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
