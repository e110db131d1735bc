/*
 * Hosts a two-page report screen: page 0 holds MyReportFragment and page 1 ReceivedReportFragment,
 * switched by swiping or by tapping either of two views per tab. Swipes go through the page-change
 * listener and taps through onClick, and both call selectFirst or selectSecond so the tab views
 * follow the visible page. Tapping ll_new opens a drop-down popup with day, week and month
 * entries, each starting its own new-report activity for a result. When that result comes back
 * with code 1, both fragments are rebuilt and set on a new adapter so their lists load again.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.MyFragmentPagerAdapter;
import com.braravik.salesplus.fragment.MyReportFragment;
import com.braravik.salesplus.fragment.ReceivedReportFragment;
import com.braravik.salesplus.utils.PublicMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each tab has two views, such as tv_myClient and tv_myClient_, and onClick treats both views
     * of a tab the same.
     */
    private TextView tv_myClient, tv_teamClient, tv_myClient_, tv_teamClient_;
    private LinearLayout ll_new;
    private ViewPager pager;
    Context context;
    /**
     * All three new-report screens are started with REQUESTCODE1, and onActivityResult reacts to
     * that code alone.
     */
    private static final int REQUESTCODE1 = 1;
    private static final int REQUESTCODE2 = 2;
    private static final int REQUESTCODE3 = 3;
    private ArrayList<Fragment> fragmentList;
    private View pop_week_monthActivity;
    /**
     * Built on the first showPopwindow call and reused after that.
     */
    private PopupWindow mPopupwinow = null;
    private MyReportFragment myReportFragment;
    private ReceivedReportFragment receivedReportFragment;
    private TextView tv_day_report;
    private TextView tv_week_report;
    private TextView tv_month_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        initView();
        initListener();

        // The order of this list sets the page indexes: 0 is my reports and 1 is received reports,
        // the same numbers used by onPageSelected and setCurrentItem.
        fragmentList = new ArrayList<Fragment>();
        myReportFragment = new MyReportFragment();
        receivedReportFragment = new ReceivedReportFragment();
        fragmentList.add(myReportFragment);
        fragmentList.add(receivedReportFragment);

        pager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList));
        // Keeps the tab views in step when the user swipes between pages rather than tapping a
        // tab.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectFirst();
                } else if (position == 1) {
                    selectSecond();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Marks the first tab at startup so it matches page 0 before the user swipes or taps.
        selectFirst();
    }

    /**
     * Reuses the activity_client layout and relabels its two tabs. The popup content is inflated
     * here with no parent so its three entries exist, and can get listeners in initListener,
     * before any PopupWindow is built.
     */
    private void initView() {
        context = this;
        tv_myClient = (TextView) findViewById(R.id.tv_myClient);
        tv_myClient.setText("我的报告");
        tv_teamClient = (TextView) findViewById(R.id.tv_teamClient);
        tv_teamClient.setText("已收报告");
        tv_myClient_ = (TextView) findViewById(R.id.tv_myClient_);
        tv_teamClient_ = (TextView) findViewById(R.id.tv_teamClient_);
        ll_new = (LinearLayout) findViewById(R.id.ll_new);
        pager = (ViewPager) findViewById(R.id.pager2);
        pop_week_monthActivity = LayoutInflater.from(context).inflate(R.layout.pop_week_monthactivity, null);
        tv_day_report = (TextView) pop_week_monthActivity.findViewById(R.id.tv_day_report);
        tv_week_report = (TextView) pop_week_monthActivity.findViewById(R.id.tv_week_report);
        tv_month_report = (TextView) pop_week_monthActivity.findViewById(R.id.tv_month_report);
    }

    /**
     * Must run after initView, because every view it touches, including the popup entries, is
     * looked up there.
     */
    private void initListener() {
        tv_myClient.setOnClickListener(this);
        tv_teamClient.setOnClickListener(this);
        tv_myClient_.setOnClickListener(this);
        tv_teamClient_.setOnClickListener(this);
        ll_new.setOnClickListener(this);
        tv_day_report.setOnClickListener(this);
        tv_week_report.setOnClickListener(this);
        tv_month_report.setOnClickListener(this);
    }

    /**
     * Passes all four tab views to PublicMethod; taps and swipes both land here for page 0.
     */
    private void selectFirst() {
        PublicMethod.selectFirst(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
    }

    private void selectSecond() {
        PublicMethod.selectSecond(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
    }

    /**
     * Builds the popup once as focusable and wrap-content, then shows it on every call.
     */
    private void showPopwindow() {
        if (mPopupwinow == null) {
            mPopupwinow = new PopupWindow(pop_week_monthActivity, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // The transparent background together with outside touch lets a tap outside the popup
            // close it.
            mPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupwinow.setOutsideTouchable(true);
        }
        // Anchored directly below ll_new, with no x or y offset.
        mPopupwinow.showAsDropDown(ll_new, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_myClient:
            case R.id.tv_myClient_:
                selectFirst();
                pager.setCurrentItem(0);
                break;
            case R.id.tv_teamClient:
            case R.id.tv_teamClient_:
                selectSecond();
                pager.setCurrentItem(1);
                break;
            case R.id.ll_new:
                showPopwindow();
                break;
            // The popup already exists at this point, because these entries can only be tapped
            // after showPopwindow has built and shown it.
            case R.id.tv_day_report:
                Intent intent = new Intent(context, NewDayReportActivity.class);
                startActivityForResult(intent, REQUESTCODE1);
                mPopupwinow.dismiss();
                break;
            case R.id.tv_week_report:
                Intent intent1 = new Intent(context, NewWeekReportActivity.class);
                startActivityForResult(intent1, REQUESTCODE1);
                mPopupwinow.dismiss();
                break;
            case R.id.tv_month_report:
                Intent intent2 = new Intent(context, NewMonthReportActivity.class);
                startActivityForResult(intent2, REQUESTCODE1);
                mPopupwinow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE1:
                // Only a result code of exactly 1 rebuilds the pages; for example, RESULT_CANCELED
                // (0) and RESULT_OK (-1) both skip it.
                if (resultCode == REQUESTCODE1) {
                    // Rebuild the pages so the lists reload after a new report
                    fragmentList = new ArrayList<Fragment>();
                    myReportFragment = new MyReportFragment();
                    receivedReportFragment = new ReceivedReportFragment();
                    fragmentList.add(myReportFragment);
                    fragmentList.add(receivedReportFragment);

                    pager.setAdapter(new MyFragmentPagerAdapter(
                            getSupportFragmentManager(), fragmentList));
                    // Marks the first tab again after the new adapter is set.
                    selectFirst();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics pairs this call with the onPause call below to time each visit.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
