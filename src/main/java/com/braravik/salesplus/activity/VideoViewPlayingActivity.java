/*
 * Plays the video whose URI is the Intent data, in a VideoView with the stock MediaController and
 * a title taken from the "title" extra; playback is requested as soon as the view is set up.
 */
package com.braravik.salesplus.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.braravik.salesplus.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 播放视频：地址为Intent的data，标题为extra "title"
 */
public class VideoViewPlayingActivity extends BaseActivity {

	private VideoView video_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controllerplaying);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		video_view = (VideoView) findViewById(R.id.video_view);
		// The controller attaches to the VideoView and shows play, pause and seek controls when
		// the video is touched.
		video_view.setMediaController(new MediaController(this));
		video_view.setVideoURI(getIntent().getData());
		// VideoView records the start request and begins playback once the media has been
		// prepared.
		video_view.start();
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
