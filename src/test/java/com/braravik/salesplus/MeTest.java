/*
 * Drives the Me tab and the screens it opens under Robolectric, against the stub server and the
 * helpers inherited from AppCase. Each test signs in its own phone number through me(), which also
 * waits for the profile to load. The private helpers reach what a tap opens: next() for started
 * activities, clickPopup() for popup menus, updateDialog() for the upgrade prompt and page() for
 * WebView pages. Results that activities would hand each other are replayed by hand with
 * receiveResult or onActivityResult.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.braravik.salesplus.activity.*;
import com.braravik.salesplus.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** 我的：资料、头像、静态页、反馈、公告、推送开关、更新、改密码、退出 */
public class MeTest extends AppCase {

	/** 登录并切到“我”页，等资料载入 */
	private MainActivity me(String phone, String uname) {
		// Every account made here gets the password abc123, and the login below must use the same
		// one.
		user(phone, "abc123", uname);
		MainActivity m = login(phone, "abc123");
		click(m, R.id.btn_container_me);
		// The name on the Me tab arrives after loading, so a test only starts once tv_name shows
		// uname.
		until(() -> uname.equals(text(m, R.id.tv_name)));
		return m;
	}

	/**
	 * Opens settings from the ly_set row, so m must already be on the Me tab, where me() leaves
	 * it.
	 */
	private SettingActivity settings(MainActivity m) {
		click(m, R.id.ly_set);
		return next(m, SettingActivity.class);
	}

	/** WebView 页显示服务器给的内容 */
	private void page(Activity from, int row, Class<? extends Activity> cls, int wv, String words) {
		click(from, row);
		Activity a = next(from, cls);
		until(() -> {
			// Robolectric records the last loadDataWithBaseURL call. It is null until the page has
			// loaded anything, which is why it is checked before matching words.
			org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(wv)).getLastLoadDataWithBaseURL();
			return d != null && d.data.contains(words);
		});
	}

	/** 手指从 from 拖到 to 再松开（下拉刷新、上拉加载） */
	private static void drag(View v, float from, float to) {
		// All three events share one timestamp and x = 50, and only y changes. drag(pull, 400,
		// 100) presses at y 400 and lifts at y 100, a 300 px upward swipe. drag(pull, 100, 400)
		// pulls downward instead.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, from, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, to, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, to, 0));
	}

	private static void clickPopup(int id) {
		// Taps a view inside the most recently shown popup window, found through the application's
		// shadow. It fails if no popup has been shown or if id is not in its content.
		PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		p.getContentView().findViewById(id).performClick();
	}

	/** 正在显示的升级对话框（等待框除外） */
	private static AlertDialog updateDialog() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so the instanceof test alone would also return a
			// waiting spinner. The first showing match is returned, and null means no prompt is
			// up.
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void meTabShowsProfileVersionAndInvite() throws Exception {
		MainActivity m = me("13900000001", "张三");
		// Expected company and cid come from the server's own record of this user.
		JSONObject u = server.userByUsername("13900000001");
		assertEquals(u.getString("company"), text(m, R.id.tv_firm));
		assertEquals(u.getString("cid"), text(m, R.id.tv_firmId));
		assertEquals(m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionName, text(m, R.id.tv_version));
		// The invite is tapped only after the static share URL has been filled in.
		until(() -> !com.braravik.salesplus.utils.StaticValues.SHAREURLPY.equals(""));
		// This is cleared so that the next started activity read below is the share chooser and
		// not an earlier screen.
		shadowOf(m).clearNextStartedActivities();
		click(m, R.id.tv_invite);
		Intent chooser = shadowOf(m).getNextStartedActivity();
		// The chooser wraps the real send intent in EXTRA_INTENT, and its text must carry this
		// company's cid.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("invite.action?cid=" + u.getString("cid")));
	}

	@Test
	public void editProfileAndRefuseBadEmail() {
		MainActivity m = me("13900000002", "张三");
		click(m, R.id.ll_me);
		MyActivity my = next(m, MyActivity.class);
		assertEquals("13900000002", text(my, R.id.tv_userName));
		type(my, R.id.et_name, "李四");
		// A malformed email must be refused with a toast, leave the screen open and keep the saved
		// name 张三.
		type(my, R.id.et_email, "not-an-email");
		click(my, R.id.tv_save);
		assertEquals("请输入正确的邮箱", toast());
		assertFalse(my.isFinishing());
		assertEquals("张三", SPUtil.get(my, "uname"));
		// Both fields are retyped before the valid attempt. The ly_women entry in the sex popup
		// must be stored on the server as 女士.
		type(my, R.id.et_name, "李四");
		type(my, R.id.et_email, "lisi@example.com");
		click(my, R.id.ll_sex);
		clickPopup(R.id.ly_women);
		click(my, R.id.tv_save);
		until(my::isFinishing);
		JSONObject u = server.userByUsername("13900000002");
		assertEquals("lisi@example.com", u.getString("email"));
		assertEquals("女士", u.getString("sex"));
		// MyActivity was started for result. After result code 1 is replayed to the Me tab, the
		// tab must show the new name.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, 1, null);
		until(() -> "李四".equals(text(m, R.id.tv_name)));
	}

	@Test
	public void changeAvatarUploadsAndShows() throws Exception {
		MainActivity m = me("13900000003", "张三");
		click(m, R.id.ll_me);
		MyActivity my = next(m, MyActivity.class);
		click(my, R.id.ll_icon);
		clickPopup(R.id.ly_photo);
		// Choosing ly_photo opens a content picker. The test answers it with a PNG copied from
		// test resources to external storage.
		Intent pick = shadowOf(my).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(Environment.getExternalStorageDirectory(), "pick.png");
		png.getParentFile().mkdirs();
		Files.copy(MeTest.class.getResourceAsStream("/avatar.png"), png.toPath());
		shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Picking an image leads on to the crop screen, which is started here from the intent
		// MyActivity asked for.
		Intent toCut = shadowOf(my).getNextStartedActivityForResult().intent;
		CutAvatarActivity cut = start(CutAvatarActivity.class, toCut);
		click(cut, R.id.btn_ok);
		assertTrue(cut.isFinishing());
		// Flag 0 marks a confirmed crop. The same result intent is then handed back to MyActivity,
		// which must toast a successful upload.
		assertEquals("0", shadowOf(cut).getResultIntent().getStringExtra("flag"));
		shadowOf(my).receiveResult(toCut, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
		until(() -> "头像上传成功".equals(toast()));
		click(my, R.id.tv_save);
		until(my::isFinishing);
		String pic = server.userByUsername("13900000003").getString("user_pic");
		// The saved picture URL must lie under the stub server's files/ path. The Me tab must then
		// show the head image and cache that URL in preferences.
		assertTrue(pic.startsWith(server.base() + "files/"));
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, 1, null);
		until(() -> m.findViewById(R.id.iv_head).getVisibility() == View.VISIBLE
				&& pic.equals(SPUtil.get(m, "user_pic_uri")));
	}

	@Test
	public void cancelledCropUploadsNothing() {
		MainActivity m = me("13900000004", "张三");
		click(m, R.id.ll_me);
		MyActivity my = next(m, MyActivity.class);
		// The crop screen gets a file that does not exist and is left with the back key.
		Intent toCut = new Intent(my, CutAvatarActivity.class).setData(Uri.parse("file:///nowhere.png"));
		CutAvatarActivity cut = start(CutAvatarActivity.class, toCut);
		cut.onBackPressed();
		// Flag 1 marks a cancelled crop. It is delivered straight to MyActivity's onActivityResult
		// with request code 6.
		assertEquals("1", shadowOf(cut).getResultIntent().getStringExtra("flag"));
		my.onActivityResult(6, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
		click(my, R.id.tv_save);
		until(my::isFinishing);
		// Saving afterwards must not upload anything, so the server's user_pic stays blank.
		assertEquals("", server.userByUsername("13900000004").getString("user_pic"));
	}

	@Test
	public void staticPagesFromMeTabAndSettings() {
		MainActivity m = me("13900000005", "张三");
		// Two WebView pages open from the Me tab and three from settings, and each must show the
		// server's wording.
		page(m, R.id.ly_usebook, UserBookActivity.class, R.id.wv_userBook, "使用手册");
		page(m, R.id.ly_er_code, CodeActivity.class, R.id.wv_code, "二维码");
		SettingActivity s = settings(m);
		page(s, R.id.ll_about, AboutActivity.class, R.id.wv_about, "关于我们");
		page(s, R.id.ll_technology, TechnologySupportActivity.class, R.id.wv_ts, "技术支持");
		page(s, R.id.ll_contact_us, ContactUsActivity.class, R.id.wv_contactUs, "联系我们");
	}

	@Test
	public void feedbackSentAndEmptyRefused() {
		SettingActivity s = settings(me("13900000006", "张三"));
		click(s, R.id.ll_suggest);
		SuggestActivity a = next(s, SuggestActivity.class);
		// An empty message is refused by toast before anything is sent.
		click(a, R.id.btn_send);
		assertEquals("意见反馈不能为空", toast());
		type(a, R.id.et_suggest, "希望增加客户导出功能，谢谢");
		click(a, R.id.btn_send);
		until(a::isFinishing);
		assertEquals("提交成功，谢谢您的意见", toast());
	}

	@Test
	public void noticesListRefreshMoreAndDetail() {
		MainActivity m = me("13900000007", "张三");
		click(m, R.id.ll_gonggao);
		XiTongGongGaoActivity a = next(m, XiTongGongGaoActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_refresh);
		// The first page holds ten notices.
		until(() -> lv.getAdapter().getCount() == 10);
		View pull = a.findViewById(R.id.ll_refresh);
		// The list is scrolled to its last row so that the upward drag loads more, and two more
		// notices make twelve.
		lv.setSelection(9);
		until(() -> lv.getLastVisiblePosition() == 9);
		drag(pull, 400, 100);
		until(() -> lv.getAdapter().getCount() == 12);
		// Back at the top, a downward drag refreshes the list, and it returns to its first ten.
		lv.setSelection(0);
		until(() -> lv.getFirstVisiblePosition() == 0);
		drag(pull, 100, 400);
		until(() -> lv.getAdapter().getCount() == 10);
		lv.performItemClick(null, 0, 0);
		DetailGongGaoActivity d = next(a, DetailGongGaoActivity.class);
		// Row 0 must match seed entry 11, the twelfth notice in seed order.
		String first = server.seed.getJSONArray("notices").getJSONObject(11).getString("notice_name");
		until(() -> first.equals(text(d, R.id.tv_gg_title)));
	}

	@Test
	public void pushSwitchesKeepTheChoice() {
		PushManager.startWork(null, 0, "");
		MainActivity m = me("13900000008", "张三");
		// Each switch tap toggles its setting and shows a toast. Afterwards push must be disabled
		// and the sound choice saved as the string false.
		click(m, R.id.lv_pushSound);
		assertEquals("推送声音关闭", toast());
		click(m, R.id.lv_pushMessage);
		assertEquals("推送已关闭", toast());
		assertFalse(PushManager.isPushEnabled(m));
		assertEquals("false", SPUtil.get(m, "issound"));
		// A fresh MainActivity must read both choices back and show both switches unchecked.
		MainActivity again = start(MainActivity.class, null);
		click(again, R.id.btn_container_me);
		assertFalse(((CompoundButton) again.findViewById(R.id.lv_pushSound)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.lv_pushMessage)).isChecked());
	}

	@Test
	public void updateDeclinedThenDownloaded() throws Exception {
		MainActivity m = me("13900000009", "张三");
		click(m, R.id.ll_update);
		// The prompt appears only after a round trip, so the test waits for it. Declining it
		// stores show_update as false.
		until(() -> updateDialog() != null);
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> "false".equals(SPUtil.get(m, "show_update")));
		// The second time, the prompt is accepted, and the next started activity is the installer.
		click(m, R.id.ll_update);
		until(() -> updateDialog() != null);
		shadowOf(m).clearNextStartedActivities();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] install = new Intent[1];
		until(() -> (install[0] = shadowOf(m).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent's data is a file path, and the file's bytes, read as UTF-8, must be exactly
		// the expected text.
		assertEquals("SalesPlus 1.1.0 apk (stand-in body)", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void noUpdateWhenServerVersionIsNotNewer() {
		// The served version_code is dropped to 1, so a check must only toast 已是最新版本 and show no
		// prompt.
		server.seed.getJSONObject("version").put("version_code", 1);
		MainActivity m = me("13900000010", "张三");
		click(m, R.id.ll_update);
		until(() -> "已是最新版本".equals(toast()));
		assertEquals(null, updateDialog());
	}

	@Test
	public void changePasswordOldCheckedThenOnlyNewLogsIn() {
		SettingActivity s = settings(me("13900000011", "张三"));
		click(s, R.id.ll_modify_pwd);
		ModifyPwdActivity a = next(s, ModifyPwdActivity.class);
		type(a, R.id.et_oldpwd, "wrong1");
		type(a, R.id.et_newpwd, "xyz789");
		click(a, R.id.btn_login);
		// A wrong old password must be answered with 原密码错误.
		until(() -> "原密码错误".equals(toast()));
		// Only the old password is retyped. Sending again must finish the screen and open login.
		type(a, R.id.et_oldpwd, "abc123");
		click(a, R.id.btn_login);
		until(a::isFinishing);
		next(a, LoginActivity.class);
		// The saved password is cleared and the server holds xyz789, and logging in with it must
		// then succeed.
		assertEquals("", SPUtil.get(a, "pwd"));
		assertEquals("xyz789", server.userByUsername("13900000011").getString("password"));
		login("13900000011", "xyz789");
	}

	@Test
	public void logoutShowsLoginAndSplashNoLongerLogsIn() {
		MainActivity m = me("13900000012", "张三");
		SettingActivity s = settings(m);
		click(s, R.id.btn_exit);
		// Exit asks for confirmation first, and the positive button logs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(s::isFinishing);
		next(s, LoginActivity.class);
		// The user name is kept but the password is cleared, so a fresh splash must route to
		// LoginActivity.
		assertEquals("13900000012", SPUtil.get(s, "username"));
		assertEquals("", SPUtil.get(s, "pwd"));
		SplashActivity splash = start(SplashActivity.class, null);
		until(() -> {
			// peek leaves the intent queued while the check is retried until the splash has
			// started login.
			Intent i = shadowOf(splash).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
	}

	@Test
	public void secretAndUpdateInfoOpenFromSettings() {
		SettingActivity s = settings(me("13900000013", "张三"));
		click(s, R.id.ll_secret);
		SecretActivity a = next(s, SecretActivity.class);
		click(a, R.id.ly_my1);
		// The secret screen's ly_my1 row and UpDateMyInfoActivity's ly_sex row are expected to
		// toast 1 and 222.
		assertEquals("1", toast());
		click(a, R.id.ll_back);
		assertTrue(a.isFinishing());
		click(s, R.id.ll_update_info);
		UpDateMyInfoActivity b = next(s, UpDateMyInfoActivity.class);
		click(b, R.id.ly_sex);
		assertEquals("222", toast());
	}
}
