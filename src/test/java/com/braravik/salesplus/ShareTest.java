/*
 * Exercises the shared-experience screens under Robolectric: posting with a title, content, tags
 * and an optional photo, then the list's search, sort, tag filter and like toggles, and the detail
 * screen's likes, attachments and comments. post opens the new-post screen, fill waits for its
 * loading dialog, types the fields, ticks tags in the tag dialog and attaches a picture through
 * addPhoto, then send is clicked and the test waits for the screen to finish. The list screen is
 * built directly or from the main screen's launch intent, and titles reads its rows as one
 * comma-joined string so each until can compare the whole order at once.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.braravik.salesplus.activity.DetailShareEXPActivity;
import com.braravik.salesplus.activity.MainActivity;
import com.braravik.salesplus.activity.NewShareEXPActivity;
import com.braravik.salesplus.activity.ShareExperienceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Shared experience: post with tags and a photo, search/sort/tag filter, likes, detail with comments. */
public class ShareTest extends AppCase {

	/**
	 * Each test registers a fresh user through AppCase and logs in as that user, so lists start
	 * empty except for that user's own posts.
	 */
	private MainActivity newUser() {
		user("13920000001", "abc123", "孙一");
		return login("13920000001", "abc123");
	}

	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	private String titles(ListView lv) {
		// Rows are rendered through the adapter and their tv_content values joined with commas; a
		// missing or empty adapter yields "", so an until keeps polling.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(text(row(lv, i), R.id.tv_content));
		}
		return sb.toString();
	}

	/** Ticks the named labels in the tag dialog that is showing and confirms. */
	private void pickTags(String... names) {
		// The tag dialog must already be showing; the latest AlertDialog is taken as that dialog.
		AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = tags.getListView();
		for (String name : names) {
			for (int i = 0; i < items.getAdapter().getCount(); i++) {
				// Labels are matched on the list item's toString; an unknown name clicks nothing.
				if (name.equals(items.getAdapter().getItem(i).toString())) {
					items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
				}
			}
		}
		tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the confirm button, so the tag grid is
		// updated before the caller checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Fills the new-post screen: title, content, tags and (optionally) one photo from the gallery. */
	private void fill(NewShareEXPActivity n, String title, String content, boolean photo, String... tags) throws Exception {
		// The new-post screen opens with a dialog; typing before it closes could be lost, so the
		// test polls until it is hidden.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(n, R.id.et_exp_title, title);
		type(n, R.id.et_exp_content, content);
		// 用户点过标题栏：它有焦点（发表页点图片格时要收起键盘）
		shadowOf(n).setCurrentFocus(n.findViewById(R.id.et_exp_title));
		if (tags.length > 0) {
			click(n, R.id.iv_addtag);
			pickTags(tags);
		}
		if (photo) {
			addPhoto(n, R.id.ly_photo);
		}
	}

	/** Adds one picture through the plus tile, from the gallery (ly_photo) or the folder browser (ly_file). */
	private void addPhoto(NewShareEXPActivity n, int source) throws Exception {
		// Storage must read as mounted, and a real 200 by 150 PNG is written there so the app can
		// decode it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
		GridView gv = (GridView) n.findViewById(R.id.gv_fujian);
		// Position 0 of the empty attachment grid is the plus tile, which opens a popup with the
		// photo sources.
		gv.performItemClick(null, 0, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(source).performClick();
		// The folder path goes through AppCase's file browser by file name; the gallery path
		// answers the started pick with a file Uri.
		if (source == R.id.ly_file) {
			pickFile(n, png.getName());
		} else {
			Intent pick = shadowOf(n).getNextStartedActivityForResult().intent;
			shadowOf(n).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		}
		// Two entries means the added picture plus the plus tile.
		assertEquals(2, gv.getAdapter().getCount());
	}

	/** Posts through the new-post screen and waits until it closes. */
	private void post(String title, String content, boolean photo, String... tags) throws Exception {
		// A null intent starts the new-post screen with no extras.
		NewShareEXPActivity n = start(NewShareEXPActivity.class, null);
		fill(n, title, content, photo, tags);
		click(n, R.id.btn_send);
		until(n::isFinishing);
	}

	private ActivityController<ShareExperienceActivity> list(Intent intent) {
		// setup runs the list through create, start and resume, so it begins loading at once.
		return Robolectric.buildActivity(ShareExperienceActivity.class, intent).setup();
	}

	@Test
	public void fileChosenFromTheFolderBecomesAnAttachment() throws Exception {
		newUser();
		NewShareEXPActivity n = start(NewShareEXPActivity.class, null);
		// The same wait and focus steps as fill are repeated here, since fill always uses the
		// gallery source.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(n).setCurrentFocus(n.findViewById(R.id.et_exp_title));
		addPhoto(n, R.id.ly_file);
	}

	@Test
	public void postWithTagsAndPhotoShowsAtTop() throws Exception {
		MainActivity main = newUser();
		post("早期心得", "第一条分享内容", false, "客户维护");
		click(main, R.id.tv_work_share);
		// The list is built from the intent the main screen recorded for the share entry.
		ActivityController<ShareExperienceActivity> c = list(shadowOf(main).getNextStartedActivity());
		ShareExperienceActivity shares = c.get();
		ListView lv = (ListView) shares.findViewById(R.id.lv_refresh);
		until(() -> titles(lv).equals("早期心得"));

		click(shares, R.id.ll_new);
		NewShareEXPActivity n = next(shares, NewShareEXPActivity.class);
		fill(n, "拜访客户的技巧", "先了解客户需求再介绍产品", true, "销售技巧", "产品知识");
		click(n, R.id.btn_send);
		until(n::isFinishing);
		assertEquals("发布成功", toast());

		// Pausing and resuming reloads the list, which is how the new post shows up at the top.
		c.pause().resume();
		until(() -> titles(lv).equals("拜访客户的技巧,早期心得"));
		View top = row(lv, 0);
		assertEquals("孙一", text(top, R.id.tv_name));
		// The row joins the chosen tags with commas, in the order they were ticked.
		assertEquals("销售技巧,产品知识", text(top, R.id.tv_tag));
	}

	@Test
	public void postWhoseOnlyTagWasRemovedIsRefused() throws Exception {
		newUser();
		NewShareEXPActivity n = start(NewShareEXPActivity.class, null);
		fill(n, "没有标签", "这条分享没有标签", false, "销售技巧");
		GridView tags = (GridView) n.findViewById(R.id.gv_tag);
		assertEquals(1, tags.getAdapter().getCount());
		// Tapping a tag tile's rl_parent removes that tag from the grid.
		tags.getAdapter().getView(0, null, tags).findViewById(R.id.rl_parent).performClick();
		assertEquals(0, tags.getAdapter().getCount());
		click(n, R.id.btn_send);
		// With no tags left, sending is refused and the screen stays open.
		assertEquals("请添加标签", toast());
		assertFalse(n.isFinishing());
	}

	@Test
	public void searchSortByLikesAndCommentsAndFilterByTag() throws Exception {
		newUser();
		post("客户回访心得", "回访要定期进行", false, "销售技巧");
		post("谈判的技巧", "谈判前做足准备", false, "谈判经验");
		ShareExperienceActivity shares = list(null).get();
		ListView lv = (ListView) shares.findViewById(R.id.lv_refresh);
		// Newest posts come first, so the second post heads the list.
		until(() -> titles(lv).equals("谈判的技巧,客户回访心得"));

		// 赞一下较早的那条，按点赞排序（降序）它就到前面
		row(lv, 1).findViewById(R.id.ll_agree).performClick();
		until(() -> text(row(lv, 1), R.id.tv_agree).equals("1"));
		// The sort popup's view is looked up once and reused after later taps on ly_dressing; the
		// same option tapped again flips the order.
		click(shares, R.id.ly_dressing);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.ll_agree).performClick();
		until(() -> titles(lv).equals("客户回访心得,谈判的技巧"));
		// 再点一次为升序
		click(shares, R.id.ly_dressing);
		pop.findViewById(R.id.ll_agree).performClick();
		until(() -> titles(lv).equals("谈判的技巧,客户回访心得"));

		// 评论较早的那条，按评论排序（降序）它在前
		row(lv, 1).performClick();
		// The detail screen for the older post takes the comment that the comment sort relies on.
		DetailShareEXPActivity detail = next(shares, DetailShareEXPActivity.class);
		until(() -> text(detail.getWindow().getDecorView(), R.id.tv_exp_title).equals("客户回访心得"));
		type(detail, R.id.et_pinglun, "说得很对");
		click(detail, R.id.btn_send);
		until(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.tv_comment_num)));
		click(shares, R.id.ly_dressing);
		pop.findViewById(R.id.ll_comment).performClick();
		until(() -> titles(lv).equals("客户回访心得,谈判的技巧"));

		// Search filters by the typed text; emptying the field brings both posts back.
		type(shares, R.id.et_search, "谈判");
		until(() -> titles(lv).equals("谈判的技巧"));
		type(shares, R.id.et_search, "");
		until(() -> lv.getAdapter().getCount() == 2);

		click(shares, R.id.ly_dressing);
		// The tag option opens the same tag dialog that pickTags handles.
		pop.findViewById(R.id.ll_tag).performClick();
		pickTags("销售技巧");
		until(() -> titles(lv).equals("客户回访心得"));
	}

	@Test
	public void likeAndUnlikeFromListAndDetail() throws Exception {
		newUser();
		post("电话营销经验", "电话开场白要简短", true, "销售技巧");
		ShareExperienceActivity shares = list(null).get();
		ListView lv = (ListView) shares.findViewById(R.id.lv_refresh);
		until(() -> lv.getAdapter().getCount() == 1);
		// Before any like, the like count shows the word 赞 instead of a number.
		assertEquals("赞", text(row(lv, 0), R.id.tv_agree));
		row(lv, 0).findViewById(R.id.ll_agree).performClick();
		until(() -> text(row(lv, 0), R.id.tv_agree).equals("1"));
		// A second tap removes the like, and the label returns to the word.
		row(lv, 0).findViewById(R.id.ll_agree).performClick();
		until(() -> text(row(lv, 0), R.id.tv_agree).equals("赞"));

		row(lv, 0).performClick();
		DetailShareEXPActivity detail = next(shares, DetailShareEXPActivity.class);
		GridView files = (GridView) detail.findViewById(R.id.gv_file);
		// The attachment grid holds the one posted photo.
		until(() -> files.getAdapter().getCount() == 1);
		click(detail, R.id.ll_agree);
		until(() -> text(detail.getWindow().getDecorView(), R.id.tv_agree).equals("1"));
		click(detail, R.id.ll_agree);
		until(() -> text(detail.getWindow().getDecorView(), R.id.tv_agree).equals("赞"));
		// 取消点赞后附件照样能打开
		files.performItemClick(null, 0, 0);
		// After the like and unlike, tapping the attachment still shows a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void openPostAndCommentCountGrows() throws Exception {
		newUser();
		post("展会总结", "展会上收集了二十条线索", true, "客户维护", "团队管理");
		ShareExperienceActivity shares = list(null).get();
		ListView lv = (ListView) shares.findViewById(R.id.lv_refresh);
		until(() -> lv.getAdapter().getCount() == 1);
		row(lv, 0).performClick();
		DetailShareEXPActivity detail = next(shares, DetailShareEXPActivity.class);
		// Fields on the detail screen are read from the decor view, which covers the whole window.
		View page = detail.getWindow().getDecorView();
		until(() -> text(page, R.id.tv_exp_title).equals("展会总结"));
		assertEquals("展会上收集了二十条线索", text(page, R.id.tv_content));
		assertEquals("客户维护,团队管理", text(page, R.id.tv_tag));
		assertEquals("孙一", text(page, R.id.tv_name));
		GridView files = (GridView) detail.findViewById(R.id.gv_file);
		until(() -> files.getAdapter().getCount() == 1);
		// The attachment section is shown only because this post has a photo.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_file).getVisibility());
		assertEquals("0", text(page, R.id.tv_comment_num));

		type(detail, R.id.et_pinglun, "总结得很全面");
		click(detail, R.id.btn_send);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_list);
		until(() -> comments.getChildCount() == 1);
		// The comment count and the comment list both update after the server answers.
		assertEquals("1", text(page, R.id.tv_comment_num));
		assertEquals("总结得很全面", text(comments.getChildAt(0), R.id.tv_content));
		assertEquals("孙一", text(comments.getChildAt(0), R.id.tv_name));
	}
}
