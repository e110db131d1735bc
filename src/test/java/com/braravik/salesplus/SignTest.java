/*
 * Tests the sign-in feature end to end under Robolectric: a user signs in at the reported location
 * with content, receivers and optional camera photos, then the sent and received tabs, the unread
 * mark, the detail's receivers, photo and map, and the photo viewer are checked. Before each test,
 * storage is marked mounted and a content provider named MediaStore is registered under authority
 * "media" for the camera flow. openNewSign, pick, takePhoto and send drive the new sign-in screen
 * in that order. The tab fragments come from SignActivity's private fragmentList by reflection,
 * index 0 for sent and 1 for received. One test uploads attachments with the app's PalUploadThread
 * and links them through FileHandlers.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.activity.ChoiceMoreBodyActivity;
import com.braravik.salesplus.activity.DetailSignActivity;
import com.braravik.salesplus.activity.DetailSignMapActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.NewSignActivity;
import com.braravik.salesplus.activity.PhotoActivity;
import com.braravik.salesplus.activity.SignActivity;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.entity.SignMyEntity;
import com.braravik.salesplus.getpic.FormFile;
import com.braravik.salesplus.getpic.PalUploadThread;
import com.braravik.salesplus.server.FileHandlers;
import com.braravik.salesplus.utils.URLUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sign in at my location, the sent and received lists, the detail with its photo and map. */
public class SignTest extends AppCase {
	/**
	 * Phone number used as the login name of the user that each test creates.
	 */
	private static final String ME = "13911110000";

	/** The device's media store, which a camera request with a file:// output asks to scan it. */
	public static class MediaStore extends ContentProvider {
		/**
		 * For any method name, call returns a Bundle with a file Uri built from arg under
		 * EXTRA_STREAM; every other operation returns null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void device() {
		// Runs before every test, so the camera can write its file and the media call has a
		// provider to reach.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStore.class, "media");
	}

	private String id(String phone) {
		// Looks up a seeded or created user on the server by login name and returns that user's id
		// string for the picker answers.
		return server.userByUsername(phone).getString("id");
	}

	/** The work tab's 签到 entry, then ll_new: the new sign-in screen once it shows an address. */
	private NewSignActivity openNewSign(MainActivity main) {
		click(main, R.id.tv_work_sign);
		SignActivity sign = next(main, SignActivity.class);
		click(sign, R.id.ll_new);
		NewSignActivity ns = next(sign, NewSignActivity.class);
		TextView pos = ns.findViewById(R.id.tv_sign_position_);
		// The new screen fills in the position after a location fix, so the test polls until the
		// label starts with its latitude prefix.
		until(() -> pos.getText().toString().startsWith("纬度"));
		return ns;
	}

	/** Takes a photo with the camera stand-in: the add tile, 拍照, a picture written where asked. */
	private void takePhoto(NewSignActivity ns, int width) throws Exception {
		// Focus is set on the content field before the grid is tapped, mirroring a user who typed
		// there first.
		shadowOf(ns).setCurrentFocus(ns.findViewById(R.id.tv_sign_content_));
		AdapterView<?> gv = ns.findViewById(R.id.gv);
		// The add tile is the grid's last position, so count - 1 stays correct after photos are
		// added.
		gv.performItemClick(null, gv.getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ly_takephoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(ns).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app names the output file; the test writes a JPEG of the given width and height 30
		// at that path.
		Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream fos = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		// The result carries no data intent, so the app has to read the photo from the output file
		// it chose.
		shadowOf(ns).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Taps 接收人 and answers the picker with these user ids. */
	private void pick(NewSignActivity ns, String... ids) {
		click(ns, R.id.ll_jieshou);
		// Skips the picker screen: the result code 200 and the "everybody" array of ids are what
		// the new screen reads as the chosen receivers.
		shadowOf(ns).receiveResult(shadowOf(ns).getNextStartedActivityForResult().intent, 200, new Intent().putExtra("everybody", ids));
	}

	/** Sends a sign-in from the new sign-in screen, the picker answered with these receivers. */
	private void send(MainActivity main, String content, boolean photo, String... receivers) throws Exception {
		NewSignActivity ns = openNewSign(main);
		type(ns, R.id.tv_sign_content_, content);
		pick(ns, receivers);
		if (photo) {
			takePhoto(ns, 40);
		}
		click(ns, R.id.btn_send);
		until(ns::isFinishing);
	}

	@SuppressWarnings("unchecked")
	private Fragment tab(SignActivity sign, int index) {
		try {
			// fragmentList is private, so reflection reads it; any reflection failure is rethrown
			// unchecked so the test fails.
			Field f = SignActivity.class.getDeclaredField("fragmentList");
			f.setAccessible(true);
			return ((List<Fragment>) f.get(sign)).get(index);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private ListView list(SignActivity sign, int index) {
		// The fragment's view exists only after SignActivity has been set up; before that getView
		// is null.
		return tab(sign, index).getView().findViewById(R.id.lv_refresh);
	}

	@Test
	public void signInWithReceiversAndPhoto() throws Exception {
		user(ME, "abc123", "王五");
		MainActivity main = login(ME, "abc123");
		NewSignActivity ns = openNewSign(main);
		// The position label reports the fixed coordinates that the detail and map tests also
		// assert.
		assertEquals("纬度31.2304,经度121.4737附近", ((TextView) ns.findViewById(R.id.tv_sign_position_)).getText().toString());
		type(ns, R.id.tv_sign_content_, "拜访客户");
		click(ns, R.id.ll_jieshou);
		ShadowActivity.IntentForResult ask = shadowOf(ns).getNextStartedActivityForResult();
		ChoiceMoreBodyActivity picker = Robolectric.buildActivity(ChoiceMoreBodyActivity.class, ask.intent).setup().get();
		ListView lv = picker.findViewById(R.id.lv_body);
		// The real picker is used here, ticking rows by name instead of answering with ids.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
			if (name.equals("张经理") || name.equals("李娜")) {
				lv.performItemClick(row, i, i);
			}
		}
		click(picker, R.id.btn_ok);
		shadowOf(ns).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String names = ((TextView) ns.findViewById(R.id.tv_jieshou)).getText().toString();
		assertTrue(names, names.contains("张经理") && names.contains("李娜"));
		takePhoto(ns, 40);
		click(ns, R.id.btn_send);
		until(ns::isFinishing);
		assertEquals("发起签到成功", toast());

		SignActivity sign = start(SignActivity.class, null);
		ListView mine = list(sign, 0);
		until(() -> mine.getAdapter().getCount() == 1);
		SignMyEntity row = (SignMyEntity) mine.getAdapter().getItem(0);
		assertEquals("拜访客户", row.getSign_context());
		assertEquals("纬度31.2304,经度121.4737附近", row.getPosition());
		// FileHandlers lists the files stored for key "3" and the sign-in's id; the one photo is
		// recorded with the image type.
		JSONArray files = FileHandlers.of(server).files("3", row.getId());
		assertEquals(1, files.size());
		assertEquals("图片", files.getJSONObject(0).getString("itype"));
	}

	/** A photo tile opens PhotoActivity with that tile's picture. */
	@Test
	public void photoTileShowsItsPicture() throws Exception {
		user(ME, "abc123", "王五");
		NewSignActivity ns = openNewSign(login(ME, "abc123"));
		// 照片按拍摄的秒命名，按1/8读入
		takePhoto(ns, 80);
		// The next photo must land in a different second from the first, so the test waits for the
		// clock's second to change.
		long second = System.currentTimeMillis() / 1000;
		until(() -> System.currentTimeMillis() / 1000 != second);
		takePhoto(ns, 160);
		AdapterView<?> gv = ns.findViewById(R.id.gv);
		for (int i = 0; i < 2; i++) {
			gv.performItemClick(null, i, i);
			PhotoActivity photo = next(ns, PhotoActivity.class);
			Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
			// Widths 80 and 160 read at one eighth give the 10 and 20 the loop expects, which
			// shows each tile opened its own picture.
			assertEquals(i == 0 ? 10 : 20, shown.getWidth());
		}
	}

	@Test
	public void emptyContentIsRefused() throws Exception {
		user(ME, "abc123", "王五");
		NewSignActivity ns = openNewSign(login(ME, "abc123"));
		// A receiver is picked so that empty content is the only reason for the refusal.
		pick(ns, id("13800000001"));
		click(ns, R.id.btn_send);
		assertEquals("签到内容不能为空！", toast());
		assertFalse(ns.isFinishing());
	}

	@Test
	public void cancellingThePickerKeepsTheReceivers() {
		user(ME, "abc123", "王五");
		// 选过接收人后再打开选人并返回：接收人不变
		NewSignActivity ns = openNewSign(login(ME, "abc123"));
		pick(ns, id("13800000001"));
		TextView names = ns.findViewById(R.id.tv_jieshou);
		assertEquals("张经理", names.getText().toString());
		click(ns, R.id.ll_jieshou);
		ShadowActivity.IntentForResult ask = shadowOf(ns).getNextStartedActivityForResult();
		ChoiceMoreBodyActivity picker = Robolectric.buildActivity(ChoiceMoreBodyActivity.class, ask.intent).setup().get();
		// Going back leaves the picker without confirming, and that result is still handed to the
		// new screen.
		picker.onBackPressed();
		shadowOf(ns).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The label keeps the receiver picked earlier instead of being cleared.
		assertEquals("张经理", names.getText().toString());
	}

	@Test
	public void sentAndReceivedListsWithRefresh() throws Exception {
		user(ME, "abc123", "王五");
		send(login(ME, "abc123"), "晨会签到", false, id("13800000001"));

		// 接收人登录：收到的签到有未读标记，发起的为空
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.tv_work_sign);
		SignActivity sign = next(main, SignActivity.class);
		// Tab 1 lists the sign-ins this user received; the unread mark is visible before the
		// detail is opened.
		ListView rec = list(sign, 1);
		until(() -> rec.getAdapter().getCount() == 1);
		View row = rec.getAdapter().getView(0, null, rec);
		assertEquals("晨会签到", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("王五", ((TextView) row.findViewById(R.id.tv_faqiren)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_msgnum).getVisibility());
		// The receiver sent nothing, so the sent tab shows its empty view.
		until(() -> tab(sign, 0).getView().findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);

		// 看过详情后下拉刷新：未读标记消失
		rec.performItemClick(row, 0, 0);
		DetailSignActivity detail = next(sign, DetailSignActivity.class);
		until(() -> ((TextView) detail.findViewById(R.id.tv_content)).getText().length() > 0);
		((PullToRefreshLayout.OnRefreshListener) tab(sign, 1)).onRefresh(tab(sign, 1).getView().findViewById(R.id.ll_refresh));
		// After the detail was viewed, the reloaded row no longer shows the unread mark.
		until(() -> rec.getAdapter().getView(0, null, rec).findViewById(R.id.tv_msgnum).getVisibility() == View.GONE);
	}

	@Test
	public void detailShowsReceiversPhotoAndMap() throws Exception {
		user(ME, "abc123", "王五");
		MainActivity main = login(ME, "abc123");
		send(main, "拜访客户", true, id("13800000001"), id("13800000002"));
		SignActivity sign = start(SignActivity.class, null);
		ListView mine = list(sign, 0);
		until(() -> mine.getAdapter().getCount() == 1);
		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		DetailSignActivity detail = next(sign, DetailSignActivity.class);
		AdapterView<?> gv = detail.findViewById(R.id.gv_file);
		// The grid holds the one photo taken during send.
		until(() -> gv.getAdapter().getCount() == 1);
		assertEquals("拜访客户", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("纬度31.2304,经度121.4737附近", ((TextView) detail.findViewById(R.id.tv_nowloc)).getText().toString());
		assertFalse(((TextView) detail.findViewById(R.id.tv_date)).getText().toString().isEmpty());
		ViewGroup men = detail.findViewById(R.id.ll_receivemen);
		// Both receivers are listed, in the order their ids were passed.
		assertEquals(2, men.getChildCount());
		assertEquals("张经理", ((TextView) men.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		gv.performItemClick(null, 0, 0);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo != null && photo.isShowing());

		click(detail, R.id.tv_nowloc);
		DetailSignMapActivity map = next(detail, DetailSignMapActivity.class);
		// The map screen gets the coordinates as the "dou_la" and "dou_lon" extras, compared to
		// 1e-4.
		assertEquals(31.2304, map.getIntent().getDoubleExtra("dou_la", 0), 1e-4);
		assertEquals(121.4737, map.getIntent().getDoubleExtra("dou_lon", 0), 1e-4);
	}

	/** DetailSignActivity:342-348: a tapped photo after a document opens that photo, not the next. */
	@Test
	public void tappedPhotoAfterDocumentOpensThatPhoto() throws Exception {
		user(ME, "abc123", "王五");
		send(login(ME, "abc123"), "拜访客户", false, id("13800000001"));
		SignActivity sign = start(SignActivity.class, null);
		ListView mine = list(sign, 0);
		until(() -> mine.getAdapter().getCount() == 1);
		String signId = ((SignMyEntity) mine.getAdapter().getItem(0)).getId();

		// 附件：文档、照片1、照片2，用应用的上传线程传上去再挂到这条签到
		ArrayList<FormFile> forms = new ArrayList<FormFile>();
		// The three attachments are a document followed by two photos; each file's bytes are just
		// its own name.
		for (String name : new String[] { "a.pdf", "b.jpg", "c.jpg" }) {
			forms.add(new FormFile(name, name.getBytes(), "file", "application/octet-stream"));
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", ME);
		params.put("pwd", "abc123");
		String[] ret = new String[1];
		// run() is called directly, so the upload happens on the test thread; the handler on the
		// main looper stores the server's reply once the looper delivers it.
		new PalUploadThread(sign, new Handler(Looper.getMainLooper(), m -> {
			ret[0] = m.getData().getString("strRet");
			return true;
		}), params, forms, URLUtil.upload()).run();
		until(() -> ret[0] != null);
		StringBuilder names = new StringBuilder();
		// The reply's "list" entries give the stored file names, joined with commas for addFiles.
		for (Object o : JSONObject.parseObject(ret[0]).getJSONArray("list")) {
			names.append(names.length() == 0 ? "" : ",").append(((JSONObject) o).getString("filename"));
		}
		// addFiles links the three uploaded files to this sign-in and returns how many it added.
		assertEquals(3, FileHandlers.of(server).addFiles("3", signId, names.toString(), null));

		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		DetailSignActivity detail = next(sign, DetailSignActivity.class);
		AdapterView<?> gv = detail.findViewById(R.id.gv_file);
		until(() -> gv.getAdapter().getCount() == 3);
		// Position 1 is the first photo after the document.
		gv.performItemClick(null, 1, 1);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertNotNull(photo);
		ViewPager pager = findPager(photo.getWindow().getDecorView());
		assertEquals(0, pager.getCurrentItem());
		// The viewer pages through the two photos only, and opens on the first one, which is the
		// one tapped.
		assertEquals(2, pager.getAdapter().getCount());
	}

	private static ViewPager findPager(View v) {
		// Searches depth first and returns the first ViewPager found, or null when the tree has
		// none.
		if (v instanceof ViewPager) {
			return (ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
