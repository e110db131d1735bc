/*
 * Main screen with three tabs. Tab 0 is the work panel, a plain view whose child views open
 * modules, while tabs 1 and 2 are fragments that are created on first use and found again by tag
 * after a rebuild. It starts a contacts fetch on creation and listens on the event bus for
 * ReLogin, which sends the user back to the login screen. showTab keeps the tab highlight, the
 * work panel's visibility and the fragment visibility in step.
 */
package com.braravik.salesplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.biz.ContactBiz;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.EventBus;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：工作、客户、我 三个页签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private View ll_work;
	private TextView[] tabs;
	/**
	 * Slot 0 always stays null, since the work tab is the ll_work view and not a fragment.
	 */
	private Fragment[] fragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ll_work = findViewById(R.id.ll_work);
		tabs = new TextView[] { (TextView) findViewById(R.id.btn_container_work),
				(TextView) findViewById(R.id.btn_container_client), (TextView) findViewById(R.id.btn_container_me) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// 工作页的各模块入口
		listenClicks(ll_work);
		// Registered before the fetch starts, and unregistered in onDestroy.
		EventBus.getInstance().register(this);
		// 已登录：更新通讯录（写入各界面读取的 contacts 文件）
		ContactBiz.getInstance().netGetAllContacts();
		for (int i = 1; i < fragments.length; i++) {
			// After a restart the fragment manager has already re-added the tab fragments. Looking
			// them up by tag lets showTab reuse them instead of adding duplicates.
			fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
		}
		showTab(0);
	}

	private void listenClicks(View parent) {
		// Only leaves get the listener; view groups are walked but never made clickable here.
		if (parent instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) parent;
			for (int i = 0; i < group.getChildCount(); i++) {
				listenClicks(group.getChildAt(i));
			}
		} else if (parent.getId() != View.NO_ID) {
			parent.setOnClickListener(this);
		}
	}

	// 切换页签：0 工作，1 客户，2 我
	private void showTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		ll_work.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Every existing fragment is hidden first, then at most one is added or shown, so exactly
		// one page is visible.
		for (Fragment f : fragments) {
			if (f != null) {
				ft.hide(f);
			}
		}
		if (index > 0) {
			if (fragments[index] == null) {
				fragments[index] = createFragment(index);
				if (fragments[index] != null) {
					// The tag "tab" plus the index must match the lookup in onCreate.
					ft.add(R.id.fragment_container, fragments[index], "tab" + index);
				}
			} else {
				ft.show(fragments[index]);
			}
		}
		// Allowing state loss keeps a tab switch after the state is saved from throwing.
		ft.commitAllowingStateLoss();
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 1:
			return new com.braravik.salesplus.fragment.MyClientFragment();
		case 2:
			return new com.braravik.salesplus.fragment.MyFragment();
		default:
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_container_work:
			showTab(0);
			break;
		case R.id.btn_container_client:
			showTab(1);
			break;
		case R.id.btn_container_me:
			showTab(2);
			break;
		default:
			// Any other id comes from the work panel; ids that openModule does not know open
			// nothing.
			openModule(v.getId());
			break;
		}
	}

	// 工作页入口：打开各模块
	private void openModule(int id) {
		Class<?> cls = null;
		switch (id) {
		case R.id.tv_work_report:
			cls = ReportActivity.class;
			break;
		case R.id.tv_work_approve:
			cls = ApproveActivity.class;
			break;
		case R.id.tv_work_task:
			cls = MyTaskActivity.class;
			break;
		case R.id.tv_work_schedule:
			cls = MyScheduleActivity.class;
			break;
		case R.id.tv_work_sign:// 签到
			cls = SignActivity.class;
			break;
		case R.id.tv_work_sale:
			cls = SaleRecordActivity.class;
			break;
		case R.id.tv_work_training:
			cls = TrainingActivity.class;
			break;
		case R.id.tv_work_contacts:
			cls = ContactsActivity.class;
			break;
		case R.id.tv_work_chat:
			cls = ForwardMessageActivity.class;
			break;
		case R.id.tv_work_group:
			cls = MyGroupChatListActivity.class;
			break;
		case R.id.tv_work_info:
			cls = InfoCenterActivity.class;
			break;
		case R.id.tv_work_knowledge:
			cls = InfoKnowledgeActivity.class;
			break;
		case R.id.tv_work_share:
			cls = ShareExperienceActivity.class;
			break;
		case R.id.tv_work_todo:
			cls = ToDoActivity.class;
			break;
		default:
			break;
		}
		if (cls != null) {
			startActivity(new Intent(this, cls));
		}
	}

	// 登录过期（scode 为"1"）：回到登录界面
	@Subscribe
	public void onReLogin(ReLogin event) {
		Intent intent = new Intent(this, LoginActivity.class);
		// Clearing the task removes every screen above login, so back does not return to stale,
		// logged-out screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so no ReLogin event reaches a screen that is being
		// torn down.
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}
}
