package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.activity.LoginActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.server.StubServer;
import com.braravik.salesplus.utils.ExDialog;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh stand-in server per test, StaticValues pointed at it, and the
 * steps a user takes (start a screen, type, tap, wait for the reply).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		StaticValues.SERVER_PATH = server.base();
		StaticValues.SERVER_PATH_IMG = server.base();
		StaticValues.username = "";
		StaticValues.pwd = "";
		// the app's HTTP client lives for the process: give each test a new one (and a new cookie jar)
		Field client = XutilsHttpClient.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(null, null);
	}

	@After
	public void stopServer() throws Exception {
		// requests still in flight finish first: a failure posted after this test would reach the next one
		drain();
		server.stop();
	}

	private void drain() throws Exception {
		Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
		executor.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
		long end = System.currentTimeMillis() + 30000;
		while (pool.getTaskCount() > pool.getCompletedTaskCount() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Waits until every request sent so far has come back and its reply has been handled. */
	protected void settle() throws Exception {
		drain();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies arrive from worker threads). */
	protected void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting; last toast: " + toast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		Intent i = intent == null ? new Intent() : intent;
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The activity that {@code from} started last, built and shown. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Picks the file {@code name} in the folder browser that {@code caller} opened last, and hands it back. */
	protected void pickFile(Activity caller, String name) {
		Intent browse = shadowOf(caller).getNextStartedActivityForResult().intent;
		ExDialog ex = Robolectric.buildActivity(ExDialog.class, browse).setup().get();
		ListView files = (ListView) ex.findViewById(R.id.lv_file);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (name.equals(files.getAdapter().getItem(i))) {
				files.performItemClick(null, i, i);
			}
		}
		shadowOf(caller).receiveResult(browse, shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());
	}

	/** Adds an account on the stand-in server. */
	protected void user(String phone, String pwd, String uname) {
		server.addUser(phone, pwd, uname, "演示科技有限公司");
	}

	/** Logs in through the real login screen and returns the main screen it opens. */
	protected MainActivity login(String phone, String pwd) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_pwd, pwd);
		click(login, R.id.btn_login);
		until(login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		until(() -> new java.io.File(android.os.Environment.getExternalStorageDirectory(), "contacts").exists());
		return main;
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
