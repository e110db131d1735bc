/*
 * Exercises the two colleague pickers directly from intents. They are fed either a saved contacts
 * file or, once that file is deleted, the stub server. The multi-pick screen starts with ids
 * already chosen (everybody) and ids hidden (no_bodys), and it returns its choice in the same
 * everybody extra. The single-pick screen returns one username and closes on the first tap.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.activity.ChoiceMoreBodyActivity;
import com.braravik.salesplus.activity.ChoiceOneBodyActivity;
import com.braravik.salesplus.utils.FileUtil;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Pick colleagues in the two pickers; cancelling changes nothing. */
public class PickerTest extends AppCase {

	/**
	 * Arguments alternate id and name, so an odd count throws on idNames[i + 1]. For example,
	 * contacts("11", "张三") stores 11 → {uname 张三, user_pic blank} in the contacts file on external
	 * storage.
	 */
	private void contacts(String... idNames) {
		HashMap<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (int i = 0; i < idNames.length; i += 2) {
			Map<String, String> u = new HashMap<String, String>();
			u.put("uname", idNames[i + 1]);
			u.put("user_pic", "");
			map.put(idNames[i], u);
		}
		FileUtil.saveObjectToFile(Environment.getExternalStorageDirectory().toString(), "contacts", map);
	}

	private String name(ListView lv, int i) {
		// Builds a new row through the adapter each call instead of reading an on-screen child.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString();
	}

	private void tap(ListView lv, int i) {
		// Passes that fresh row, with position and id both i, as a user tap would.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void pickColleaguesAndCancel() {
		contacts("11", "张三", "12", "李四", "13", "王五");
		// 12 starts checked and 13 is hidden, which leaves rows for 11 and 12.
		Intent in = new Intent().putExtra("everybody", new String[] { "12" }).putExtra("no_bodys", new String[] { "13" });
		ChoiceMoreBodyActivity more = start(ChoiceMoreBodyActivity.class, in);
		ListView lv = (ListView) more.findViewById(R.id.lv_body);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("张三", name(lv, 0));
		assertTrue(((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.cb_choice)).isChecked());
		// Tapping 11 and confirming must return code 200 with both ids, 11 before 12.
		tap(lv, 0);
		click(more, R.id.btn_ok);
		assertEquals(200, shadowOf(more).getResultCode());
		assertArrayEquals(new String[] { "11", "12" }, shadowOf(more).getResultIntent().getStringArrayExtra("everybody"));

		// The same intent is used again. A tap followed by back must return RESULT_CANCELED with
		// no data.
		ChoiceMoreBodyActivity cancelled = start(ChoiceMoreBodyActivity.class, in);
		tap((ListView) cancelled.findViewById(R.id.lv_body), 0);
		cancelled.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}

	@Test
	public void pickOneColleague() {
		contacts("11", "张三", "12", "李四");
		ChoiceOneBodyActivity one = start(ChoiceOneBodyActivity.class,
				new Intent().putExtra("no_bodys", new String[] { "11" }).putExtra("fuze", "fuze"));
		ListView lv = (ListView) one.findViewById(R.id.lv_body);
		assertEquals(1, lv.getAdapter().getCount());
		tap(lv, 0);
		assertTrue(one.isFinishing());
		assertEquals("12", shadowOf(one).getResultIntent().getStringExtra("username"));
	}

	@Test
	public void pickerFetchesContactsWhenTheFileIsMissing() {
		user("13900000011", "abc123", "张三");
		server.addUser("13900000012", "abc123", "李四", "演示科技有限公司");
		login("13900000011", "abc123");
		// Without the file, the picker must load colleagues from the server before any rows
		// appear.
		new File(Environment.getExternalStorageDirectory(), "contacts").delete();
		// the caller's choice stays checked once the contacts have come from the server
		String lisi = server.userByUsername("13900000012").getString("id");
		ChoiceMoreBodyActivity more = start(ChoiceMoreBodyActivity.class,
				new Intent().putExtra("everybody", new String[] { lisi }));
		ListView lv = (ListView) more.findViewById(R.id.lv_body);
		until(() -> lv.getAdapter().getCount() > 0);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(name(lv, i));
		}
		assertTrue(names.toString(), names.contains("李四"));
		click(more, R.id.btn_ok);
		// Confirming without any taps must return exactly the preselected id.
		assertArrayEquals(new String[] { lisi }, shadowOf(more).getResultIntent().getStringArrayExtra("everybody"));
	}
}
