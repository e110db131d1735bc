/*
 * Shows one training category's video list: the "name" extra is the title, and a VideoHotFragment
 * built from that same name fills fl_video.
 */
package com.braravik.salesplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.fragment.VideoHotFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 某培训类型下的视频专题列表（类型id已由TrainingActivity存入"train_type_id"）
 */
public class VideoListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		((LinearLayout) findViewById(R.id.ll_back)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
		// Added only on a fresh start; after recreation the fragment manager restores the fragment
		// already added, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_video, VideoHotFragment.newInstance(getIntent().getStringExtra("name"))).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
