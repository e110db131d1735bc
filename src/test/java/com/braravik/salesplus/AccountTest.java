/*
 * Drives the account screens end to end under Robolectric, against the per-test StubServer that
 * AppCase sets up. It covers splash routing, registration with the code the server keeps in its
 * codes map, login, password reset and forced re-login. Each test builds real activities, types
 * into their fields, taps, and polls with until() while HTTP replies arrive on worker threads.
 * Navigation is checked by reading the next started Intent from the activity's shadow. Accounts
 * are seeded with user(), and saved credentials are stored through SPUtil before a screen starts.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.braravik.salesplus.activity.AlertDialog;
import com.braravik.salesplus.activity.LoginActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.RegAndLoginActivity;
import com.braravik.salesplus.activity.RegisterActivity;
import com.braravik.salesplus.activity.ResetPwdActivity;
import com.braravik.salesplus.activity.SplashActivity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.server.StubServer;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start, register, log in, reset a password, log in again on an expired session. */
public class AccountTest extends AppCase {

	/**
	 * Peeks until the activity has started another one, then consumes that Intent so a later call
	 * sees the next one; peeking keeps the wait itself from removing it.
	 */
	private Intent waitStarted(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void newInstallShowsSplashThenRegAndLogin() {
		SplashActivity splash = start(SplashActivity.class, null);
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
		assertEquals(RegAndLoginActivity.class.getName(), waitStarted(splash).getComponent().getClassName());
	}

	@Test
	public void savedLoginLogsInFromSplash() throws Exception {
		// With saved username and pwd keys, the splash logs in by itself and opens MainActivity
		// instead of the register/login choice.
		user("13900000001", "abc123", "张三");
		SPUtil.set(RuntimeEnvironment.getApplication(), "username", "13900000001");
		SPUtil.set(RuntimeEnvironment.getApplication(), "pwd", "abc123");
		SplashActivity splash = start(SplashActivity.class, null);
		assertEquals(MainActivity.class.getName(), waitStarted(splash).getComponent().getClassName());
		until(splash::isFinishing);
		assertFalse(SPUtil.get(splash, "user_id").isEmpty());

		// with the server out of reach the log-in screen comes instead of staying on the splash
		StubServer down = StubServer.start(0);
		// down is stopped right after it starts, so SERVER_PATH points at an address where nothing
		// answers; the splash must then fall back to LoginActivity.
		StaticValues.SERVER_PATH = down.base();
		down.stop();
		SplashActivity offline = start(SplashActivity.class, null);
		assertEquals(LoginActivity.class.getName(), waitStarted(offline).getComponent().getClassName());
		until(offline::isFinishing);
	}

	/**
	 * Fills every register field with valid values, including the code the server stored for this
	 * phone. The commit tap is left to the caller, so a test can change one field first.
	 */
	private RegisterActivity fillRegister(String phone) {
		RegisterActivity reg = start(RegisterActivity.class, null);
		type(reg, R.id.et_phonenumber, phone);
		click(reg, R.id.tv_getcode);
		// The code request is asynchronous, so this waits for the server to record the code before
		// reading it back.
		until(() -> server.codes.get(phone) != null);
		type(reg, R.id.et_code, server.codes.get(phone));
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_comfirmpwd, "abc123");
		type(reg, R.id.et_companyname, "新公司");
		type(reg, R.id.et_realname, "李四");
		return reg;
	}

	@Test
	public void registerThenLogIn() {
		RegisterActivity reg = fillRegister("13900000002");
		click(reg, R.id.btn_commit);
		Intent next = waitStarted(reg);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		login("13900000002", "abc123");
		assertEquals("李四", SPUtil.get(reg, "uname"));
	}

	@Test
	public void registeredPhoneIsRefusedWithServerMessage() {
		user("13900000003", "abc123", "王五");
		RegisterActivity reg = fillRegister("13900000003");
		click(reg, R.id.btn_commit);
		// the phone has an account: the app asks to overwrite it, and the server then refuses
		Intent ask = waitStarted(reg);
		assertEquals(AlertDialog.class.getName(), ask.getComponent().getClassName());
		// Answers the confirm screen with RESULT_OK, as if the user agreed to overwrite, which
		// sends the registration on to the server.
		shadowOf(reg).receiveResult(ask, Activity.RESULT_OK, null);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertTrue(title.getText().toString().contains("已被注册"));
	}

	@Test
	public void emptyFieldIsRefusedByTheScreen() {
		RegisterActivity reg = fillRegister("13900000004");
		type(reg, R.id.et_realname, "");
		click(reg, R.id.btn_commit);
		assertEquals("真实姓名不能为空", toast());
		// A null next Intent shows the screen's own check stopped the flow before any activity
		// started.
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void logInStoresKeysAndWrongPasswordStays() {
		user("13900000005", "abc123", "赵六");
		LoginActivity bad = start(LoginActivity.class, null);
		type(bad, R.id.et_username, "13900000005");
		type(bad, R.id.et_pwd, "wrong1");
		click(bad, R.id.btn_login);
		until(() -> "用户名或密码错误".equals(toast()));
		assertFalse(bad.isFinishing());
		MainActivity main = login("13900000005", "abc123");
		assertEquals("13900000005", SPUtil.get(main, "username"));
		assertEquals("赵六", SPUtil.get(main, "uname"));
		// user_id must be an id the server knows, not merely a non-empty value.
		assertNotNull(server.userById(SPUtil.get(main, "user_id")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void resetPasswordWithPhoneCode() throws Exception {
		user("13900000006", "old123", "孙七");
		// the code and the new password travel in the body, never in the URL that logs record
		Field actions = StubServer.class.getDeclaredField("actions");
		actions.setAccessible(true);
		// The private actions map is read by reflection to keep the built-in retrieve handler. The
		// wrapper registered below records each raw query string and then delegates to that
		// handler, so replies are unchanged.
		StubServer.Action retrieve = ((Map<String, StubServer.Action>) actions.get(server)).get("xsb/user/retrive-pwd.action");
		List<String> queries = new CopyOnWriteArrayList<String>();
		server.onPublic("xsb/user/retrive-pwd.action", r -> {
			queries.add(r.exchange.getRequestURI().getRawQuery());
			return retrieve.handle(r);
		});
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_username, "13900000006");
		click(login, R.id.tv_forget_pwd);
		ResetPwdActivity reset = next(login, ResetPwdActivity.class);
		click(reset, R.id.btn_getcode);
		until(() -> server.codes.get("13900000006") != null);
		type(reset, R.id.et_code, server.codes.get("13900000006"));
		type(reset, R.id.et_newpwd, "new123");
		click(reset, R.id.btn_submit);
		// 等重置的回复到了再登录，否则它的提示可能盖过登录的提示
		until(() -> "密码已重置".equals(toast()));
		assertEquals("new123", server.userByUsername("13900000006").getString("password"));
		// Only the username appears in the query, so the code and the new password must have gone
		// in the request body.
		assertEquals(Arrays.asList("username=13900000006"), queries);
		// After the reset, the old password fails and the new one reaches the main screen.
		LoginActivity old = start(LoginActivity.class, null);
		type(old, R.id.et_username, "13900000006");
		type(old, R.id.et_pwd, "old123");
		click(old, R.id.btn_login);
		until(() -> "用户名或密码错误".equals(toast()));
		login("13900000006", "new123");
	}

	@Test
	public void expiredSessionBringsLoginBack() {
		user("13900000007", "abc123", "周八");
		MainActivity main = login("13900000007", "abc123");
		// The assertions follow the post with no wait: MainActivity must already have opened
		// LoginActivity and be finishing.
		EventBus.getInstance().post(new ReLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
