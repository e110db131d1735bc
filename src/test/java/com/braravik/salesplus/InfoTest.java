/*
 * Walks the information centre from the work tab: the category list, a category's sub-categories
 * and articles, title search, an article's detail with posting a comment, and the knowledge
 * screen. Each test logs in a fresh user through newUser; some tests start a screen directly with
 * an intent carrying an id. The row and count helpers read rendered rows of a ListView, and count
 * treats a missing adapter as zero, so a wait can start before any data has loaded.
 */
package com.braravik.salesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.salesplus.activity.DetailInfoActivity;
import com.braravik.salesplus.activity.InfoCenterActivity;
import com.braravik.salesplus.activity.InfoKnowledgeActivity;
import com.braravik.salesplus.activity.InfoListActivity;
import com.braravik.salesplus.activity.MainActivity;

import org.junit.Test;

/** Information centre (categories, sub-categories, articles, search), article detail with comments, knowledge. */
public class InfoTest extends AppCase {

	private MainActivity newUser() {
		// The user's name later appears as the author of a posted comment.
		user("13910000001", "abc123", "钱一");
		return login("13910000001", "abc123");
	}

	private static String row(ListView lv, int pos, int id) {
		// Renders the row at pos fresh through the adapter and reads one TextView's text from it.
		View v = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int count(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	@Test
	public void categorySubCategoryArticlesAndTitleSearch() {
		MainActivity main = newUser();
		click(main, R.id.tv_work_info);
		InfoCenterActivity center = next(main, InfoCenterActivity.class);
		ListView types = (ListView) center.findViewById(R.id.lv_info);
		// Three top-level categories are listed.
		until(() -> count(types) == 3);
		assertEquals("公司新闻", row(types, 0, R.id.tv_type));
		// Tapping the first category opens its list screen, whose title is the category name
		// followed by a suffix.
		shadowOf(types).performItemClick(0);

		InfoListActivity list = next(center, InfoListActivity.class);
		assertEquals("公司新闻列表", text(list, R.id.tv_title));
		ListView subs = (ListView) list.findViewById(R.id.lv_nextinfo);
		ListView articles = (ListView) list.findViewById(R.id.lv_refresh);
		// The list screen loads its two sub-categories and two articles.
		until(() -> count(subs) == 2 && count(articles) == 2);
		assertEquals("公司年会圆满召开", row(articles, 0, R.id.tv_title));
		// trim lets the content match even with surrounding whitespace.
		assertEquals("公司年会在总部圆满召开，全体同事参加。", row(articles, 0, R.id.tv_content).trim());

		// 下一级类别“公司公告”：它的文章
		assertEquals("公司公告", row(subs, 0, R.id.tv_type));
		// Tapping a sub-category replaces the articles with that sub-category's own.
		shadowOf(subs).performItemClick(0);
		until(() -> count(articles) == 2 && row(articles, 0, R.id.tv_title).equals("春节放假安排"));

		// The search filters by title within the category being shown.
		type(list, R.id.et_search, "冠军");
		until(() -> count(articles) == 1 && row(articles, 0, R.id.tv_title).equals("季度销售冠军公告"));
		type(list, R.id.et_search, "没有这个标题");
		until(() -> list.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
		// With no match, the list container is hidden and the empty view is shown.
		assertEquals(View.GONE, list.findViewById(R.id.ll_refresh).getVisibility());
	}

	@Test
	public void openArticleAndComment() {
		newUser();
		// Started directly with the category's id and name as extras.
		InfoListActivity list = start(InfoListActivity.class, new Intent().putExtra("id", "1").putExtra("name", "公司新闻"));
		ListView articles = (ListView) list.findViewById(R.id.lv_refresh);
		until(() -> count(articles) == 2);
		shadowOf(articles).performItemClick(0);

		DetailInfoActivity detail = next(list, DetailInfoActivity.class);
		until(() -> text(detail, R.id.tv_info_title).equals("公司年会圆满召开"));
		// 类别一栏显示类别名（原来误填了标题）
		assertEquals("公司新闻", text(detail, R.id.tv_type));
		assertEquals("张经理", text(detail, R.id.tv_send));
		assertEquals("2016-12-30 10:00:00", text(detail, R.id.tv_date));
		assertEquals("公司年会在总部圆满召开，全体同事参加。", text(detail, R.id.tv_content).trim());
		// The comment bar is shown for this article.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());

		type(detail, R.id.et_pinglun, "年会办得很好");
		click(detail, R.id.btn_send);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_detaillist);
		until(() -> comments.getChildCount() == 1);
		// A successful post shows a toast, adds one row carrying the user's name and text, and
		// clears the input.
		assertEquals("评论成功", toast());
		assertEquals("钱一", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("年会办得很好", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("", text(detail, R.id.et_pinglun));
	}

	@Test
	public void knowledgeOpensFromWorkTab() {
		MainActivity main = newUser();
		click(main, R.id.tv_work_knowledge);
		InfoKnowledgeActivity knowledge = next(main, InfoKnowledgeActivity.class);
		assertEquals("知识库", text(knowledge, R.id.tv_title));
		// The ly_dressing section is hidden.
		assertEquals(View.GONE, knowledge.findViewById(R.id.ly_dressing).getVisibility());
		click(knowledge, R.id.ll_biaoshu);
		// Tapping ll_biaoshu starts no screen.
		assertNull(shadowOf(knowledge).getNextStartedActivity());
	}

	@Test
	public void articleWithoutCommentsHidesTheCommentBar() {
		newUser();
		DetailInfoActivity detail = start(DetailInfoActivity.class, new Intent().putExtra("id", "102"));
		until(() -> text(detail, R.id.tv_info_title).equals("新办公楼启用"));
		// For this article the comment bar is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
	}

	@Test
	public void blankCommentIsRefused() {
		newUser();
		DetailInfoActivity detail = start(DetailInfoActivity.class, new Intent().putExtra("id", "111"));
		until(() -> text(detail, R.id.tv_info_title).equals("春节放假安排"));
		// Whitespace alone counts as blank, so only a toast is shown and the comment list stays
		// hidden.
		type(detail, R.id.et_pinglun, "   ");
		click(detail, R.id.btn_send);
		assertEquals("评论内容不能为空", toast());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_detaillist).getVisibility());
	}
}
