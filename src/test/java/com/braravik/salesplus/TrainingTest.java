/*
 * Walks the training screens as a newly registered user. It covers the type grid and its search, a
 * type's topic list, a topic's detail with its chapter pager, and playing a chapter. Data comes
 * from the server's seeded training entries, and obj reads chapter addresses straight from that
 * seed to check the play intents. The last test sets VideoDetailChaptersFragment's static fields
 * directly to open PlayVideoActivity on a chapter the server does not know.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.PlayVideoActivity;
import com.braravik.salesplus.activity.TrainingActivity;
import com.braravik.salesplus.activity.VideoDetailActivity;
import com.braravik.salesplus.activity.VideoListActivity;
import com.braravik.salesplus.activity.VideoViewPlayingActivity;
import com.braravik.salesplus.entity.TrainTypeEntity;
import com.braravik.salesplus.fragment.VideoDetailChaptersFragment;

import org.junit.Test;

/** Training types and search, topics, topic detail with chapters, playing a chapter. */
public class TrainingTest extends AppCase {

	private void tap(AdapterView<?> list, int i) {
		// A freshly inflated row view is passed, and the position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private void search(TrainingActivity t, String text) {
		((EditText) t.findViewById(R.id.et_search)).setText(text);
		((EditText) t.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The seed chapter's address, as the stand-in serves it. */
	private String obj(String chapterId) {
		// Linear scan of the seed's training.chapters by id, returning null when no chapter has
		// that id.
		for (Object c : server.seed.getJSONObject("training").getJSONArray("chapters")) {
			if (((JSONObject) c).getString("id").equals(chapterId)) {
				return ((JSONObject) c).getString("obj");
			}
		}
		return null;
	}

	private TrainingActivity openTraining() {
		// The user is registered before every login, so each test starts from the same new
		// account.
		user("13900000021", "abc123", "新学员");
		MainActivity main = login("13900000021", "abc123");
		click(main, R.id.tv_work_training);
		return next(main, TrainingActivity.class);
	}

	@Test
	public void typesAndSearch() {
		TrainingActivity t = openTraining();
		AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.gv_list);
		until(() -> grid.getAdapter().getCount() == 3);
		assertEquals("销售技巧", ((TrainTypeEntity) grid.getAdapter().getItem(0)).getIname());
		search(t, "产品");
		until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("产品知识", ((TrainTypeEntity) grid.getAdapter().getItem(0)).getIname());
		// a topic's name finds its type; the results replace the grid
		search(t, "拜访");
		until(() -> grid.getAdapter().getCount() == 1 && "销售技巧".equals(((TrainTypeEntity) grid.getAdapter().getItem(0)).getIname()));
		search(t, "");
		until(() -> grid.getAdapter().getCount() == 3);
	}

	@Test
	public void topicsDetailAndChapters() {
		TrainingActivity t = openTraining();
		AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.gv_list);
		until(() -> grid.getAdapter().getCount() == 3);
		tap(grid, 0);
		VideoListActivity list = next(t, VideoListActivity.class);
		assertEquals("销售技巧", text(list, R.id.tv_title));
		AdapterView<?> topics = (AdapterView<?>) list.findViewById(R.id.lv);
		until(() -> topics.getAdapter().getCount() == 2);
		tap(topics, 0);
		VideoDetailActivity detail = next(list, VideoDetailActivity.class);
		assertEquals("电话销售入门", text(detail, R.id.tv_title));
		// The detail's name and chapter-count views sit inside its pager, so findViewById can
		// return null at first. The condition checks for null before reading the text.
		until(() -> detail.findViewById(R.id.tv_name) != null && text(detail, R.id.tv_name).equals("电话销售入门"));
		assertEquals("销售技巧", text(detail, R.id.tv_type));
		assertEquals("刘老师", text(detail, R.id.tv_yanbo));
		assertEquals("3", text(detail, R.id.tv_jinum));
		until(() -> detail.findViewById(R.id.tv_total_chapters) != null && text(detail, R.id.tv_total_chapters).equals("共3章"));
		AdapterView<?> chapters = (AdapterView<?>) detail.findViewById(R.id.lv_detail);
		assertEquals(3, chapters.getAdapter().getCount());
		click(detail, R.id.tv_list);
		// Tapping tv_list moves the pager to page 1, the chapter page.
		assertEquals(1, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.vp)).getCurrentItem());
	}

	@Test
	public void playChapterAndSwitch() {
		TrainingActivity t = openTraining();
		AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.gv_list);
		until(() -> grid.getAdapter().getCount() == 3);
		tap(grid, 0);
		VideoListActivity list = next(t, VideoListActivity.class);
		AdapterView<?> topics = (AdapterView<?>) list.findViewById(R.id.lv);
		until(() -> topics.getAdapter().getCount() == 2);
		tap(topics, 0);
		VideoDetailActivity detail = next(list, VideoDetailActivity.class);
		until(() -> detail.findViewById(R.id.lv_detail) != null
				&& ((AdapterView<?>) detail.findViewById(R.id.lv_detail)).getAdapter().getCount() == 3);
		tap((AdapterView<?>) detail.findViewById(R.id.lv_detail), 0);
		PlayVideoActivity play = next(detail, PlayVideoActivity.class);
		// The play title joins the topic name and the episode number.
		assertEquals("电话销售入门 第1集", text(play, R.id.tv_title));
		LinearLayout others = (LinearLayout) play.findViewById(R.id.ll_otherList);
		// The other-chapters list shows all three chapters. Opening the first one counted one play
		// for it, and it is listed first.
		until(() -> others.getChildCount() == 3);
		// this opening counted one play of the chapter, listed first
		assertEquals("1", ((TextView) others.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
		assertEquals("第2集 挖掘需求", ((TextView) others.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

		click(play, R.id.iv_video);
		VideoViewPlayingActivity player = next(play, VideoViewPlayingActivity.class);
		assertEquals(obj("1"), player.getIntent().getDataString());
		assertEquals("video/*", player.getIntent().getType());
		assertEquals("电话销售入门 第1集", text(player, R.id.tv_title));
		assertEquals(obj("1"), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

		// Tapping the second chapter starts a play intent carrying its address and title. The list
		// then reorders so that chapter comes first.
		others.getChildAt(1).performClick();
		Intent second = shadowOf(play).getNextStartedActivity();
		assertEquals(obj("2"), second.getDataString());
		assertEquals("第2集 挖掘需求", second.getStringExtra("title"));
		until(() -> others.getChildCount() == 3
				&& "第2集 挖掘需求".equals(((TextView) others.getChildAt(0).findViewById(R.id.tv_title)).getText().toString()));
	}

	@Test
	public void unknownChapterToastsTheServersMessage() {
		openTraining();
		// PlayVideoActivity is started with a null intent, so the chapter is set through these
		// static fields. Id 999 is expected to match no chapter on the server, so the server's
		// message is toasted and no other chapters are listed.
		VideoDetailChaptersFragment.id = "999";
		VideoDetailChaptersFragment.episode = "1";
		VideoDetailChaptersFragment.video_topic_id_ = "1";
		VideoDetailChaptersFragment.obj = "";
		VideoDetailChaptersFragment.videotitle = "无";
		PlayVideoActivity play = start(PlayVideoActivity.class, null);
		until(() -> "视频不存在".equals(toast()));
		assertEquals(0, ((LinearLayout) play.findViewById(R.id.ll_otherList)).getChildCount());
		// with no address the sample plays
		click(play, R.id.iv_video);
		// With the chapter's address empty, the started player still gets an http address as its
		// data.
		assertTrue(shadowOf(play).getNextStartedActivity().getDataString().startsWith("http"));
	}
}
