/*
 * Activity that browses the file system. It starts at the directory in the intent data, or at
 * external storage when that is missing or not a directory, and lists entries through showDir.
 * Tapping a folder relists it in place. Tapping a file returns its file Uri and finishes. The back
 * method finishes with no result set.
 */
package com.braravik.salesplus.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择文件：列出传入目录（data）下的文件，点文件夹进入，点文件返回该文件的Uri（RESULT_OK）。
 * 标题取extra "explorer_title"。
 */
public class ExDialog extends Activity implements AdapterView.OnItemClickListener {
	private TextView tv_title;
	private ListView lv_file;
	/**
	 * Parallel to the adapter's names: position i in the list view is files.get(i), which
	 * onItemClick relies on.
	 */
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ex_dialog);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_file = (ListView) findViewById(R.id.lv_file);
		String title = getIntent().getStringExtra("explorer_title");
		tv_title.setText(title == null ? "" : title);
		File dir = getIntent().getData() == null ? null : new File(getIntent().getData().getPath());
		if (dir == null || !dir.isDirectory()) {
			dir = Environment.getExternalStorageDirectory();
		}
		lv_file.setOnItemClickListener(this);
		showDir(dir);
	}

	// 列出目录内容，文件夹在前
	private void showDir(File dir) {
		files.clear();
		// listFiles returns null for unreadable directories, and the list then stays empty.
		File[] list = dir.listFiles();
		if (list != null) {
			// Sorted once so both passes keep the same name order within folders and within files.
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory()) {
					files.add(f);
				}
			}
			for (File f : list) {
				if (f.isFile()) {
					files.add(f);
				}
			}
		}
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		lv_file.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			finish();
		}
	}

	public void back(View view) {
		finish();
	}
}
