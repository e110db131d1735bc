/*
 * Hosts a two-page ViewPager, own clients then team clients, with two label pairs that switch
 * pages and a button that opens NewClientActivity. Page swipes and label taps both call
 * selectFirst or selectSecond, which pass all four labels to PublicMethod to mark the active tab.
 * The view is built only on the first onCreateView and cached, so the pager, its adapter and the
 * two child fragments are created once per fragment instance.
 */
package com.braravik.salesplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.NewClientActivity;
import com.braravik.salesplus.adapter.MyFragmentPagerAdapter;
import com.braravik.salesplus.utils.PublicMethod;

import java.util.ArrayList;

/**
 * 我的客户主界面
 */
public class MyClientFragment extends Fragment implements View.OnClickListener
{
	Context context;
	private TextView tv_myClient;
	private TextView tv_myClient_;
	private TextView tv_teamClient;
	private TextView tv_teamClient_;
	
	private LinearLayout ll_new;
	private ImageView iv_new;
	private LinearLayout ll_back;
	private View view;
	

	private ViewPager pager;
	private ArrayList<Fragment> fragmentList;
	private MyClientMsgFragment myClientMsgFragment;
	private TeamClientFragment teamClientFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Later calls return the cached view without rebuilding pages or listeners.
		if (view == null)
		{
			view = inflater.inflate(R.layout.activity_client, container, false);
			initView();
			initListener();
			
			// This host hides the back button and shows an add icon on the new-client button.
			ll_back.setVisibility(View.GONE);
			iv_new.setImageResource(R.drawable.icon_news_add);

			fragmentList = new ArrayList<Fragment>();
			
			myClientMsgFragment = new MyClientMsgFragment();
			teamClientFragment = new TeamClientFragment();
			
			fragmentList.add(myClientMsgFragment);
			fragmentList.add(teamClientFragment);
			
			// Uses the child fragment manager because the pages are nested inside this fragment.
			pager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
			
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{				
				@Override
				public void onPageSelected(int position)
				{
					// Only positions 0 and 1 exist; each updates the labels to match the shown
					// page.
					if(position == 0){
						selectFirst();
					}else if(position == 1){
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
			
			// A limit of 4 exceeds the two pages, so both stay in memory once created.
			pager.setOffscreenPageLimit(4);
			
			// Sets the labels for page 0, which the pager shows first, since onPageSelected does
			// not fire for the initial page.
			selectFirst();
		}
		return view;
	}
	
	private void initView()
	{
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		tv_myClient = (TextView) view.findViewById(R.id.tv_myClient);
		tv_teamClient = (TextView) view.findViewById(R.id.tv_teamClient);
		tv_myClient_ = (TextView) view.findViewById(R.id.tv_myClient_);
		tv_teamClient_ = (TextView) view.findViewById(R.id.tv_teamClient_);
		ll_new = (LinearLayout) view.findViewById(R.id.ll_new);
		iv_new = (ImageView) view.findViewById(R.id.iv_new);

		pager = (ViewPager) view.findViewById(R.id.pager2);

	}

	private void initListener()
	{
		tv_myClient.setOnClickListener(this);
		tv_teamClient.setOnClickListener(this);
		tv_myClient_.setOnClickListener(this);
		tv_teamClient_.setOnClickListener(this);
		ll_new.setOnClickListener(this);

	}

	private void selectFirst()
	{
		// Both helpers receive the four labels in the same order; PublicMethod decides how they
		// look when selected.
		PublicMethod.selectFirst(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}
	
	private void selectSecond()
	{
		PublicMethod.selectSecond(tv_myClient, tv_myClient_, tv_teamClient, tv_teamClient_);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// Either label of a pair picks its page; the labels are set here and again by
		// onPageSelected when the page actually changes.
		case R.id.tv_myClient:
			selectFirst();
			pager.setCurrentItem(0);
			break;
		case R.id.tv_myClient_:
			selectFirst();
			pager.setCurrentItem(0);
			break;
		case R.id.tv_teamClient:
			selectSecond();
			pager.setCurrentItem(1);
			break;
		case R.id.tv_teamClient_:
			selectSecond();
			pager.setCurrentItem(1);
			break;
		case R.id.ll_new:
			startActivity(new Intent(getActivity(), NewClientActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

}
