/*
 * Shows chat details: a title, a group avatar built by PublicMethod.initFace, and three switches
 * for allowing members to be added, pinning the chat and new-message notifications. Changing a
 * switch only shows a toast that describes its new state; nothing in this class stores the choice.
 * Umeng analytics is told when the screen resumes and pauses.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.MyBitmapEntity;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 聊天详情
 */
public class DetailGroupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Context context;

    private TextView tv_title;
    private SwitchButton sb_agree, sb_top, sb_notice;
    private ImageView iv_group_face;

    private List<MyBitmapEntity> mEntityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details_);

        // 初始化界面
        initView();
        // 设置绑定事件
        setLisener();

        tv_title.setText("聊天详情");

        // Runs after initView, so iv_group_face is already bound when the avatar is drawn.
        PublicMethod.initFace(this, iv_group_face, mEntityList);
    }

    private void initView() {
        context = this;

        tv_title = (TextView) findViewById(R.id.tv_title);
        sb_agree = (SwitchButton) findViewById(R.id.sb_agree);
        sb_top = (SwitchButton) findViewById(R.id.sb_top);
        sb_notice = (SwitchButton) findViewById(R.id.sb_notice);
        iv_group_face = (ImageView) findViewById(R.id.iv_group_face);
    }

    private void setLisener() {
        // The activity is the listener for all three switches, so onCheckedChanged tells them
        // apart by comparing object references.
        sb_agree.setOnCheckedChangeListener(this);
        sb_top.setOnCheckedChangeListener(this);
        sb_notice.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reading isChecked() from the switch gives the same value as the isChecked argument. A
        // checked switch shows the "enabled" message, and an unchecked one shows the "cancelled"
        // message.
        if (buttonView == sb_agree) {
            if (!sb_agree.isChecked()) {
                Toast.makeText(context, "拉人已取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "已允许拉人", Toast.LENGTH_SHORT).show();
            }
        }
        if (buttonView == sb_top) {
            if (!sb_top.isChecked()) {
                Toast.makeText(context, "置顶已取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "已置顶该消息", Toast.LENGTH_SHORT).show();
            }
        }
        if (buttonView == sb_notice) {
            if (!sb_notice.isChecked()) {
                Toast.makeText(context, "新消息通知已关闭", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "已开启新消息通知", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics needs matching onResume and onPause calls to measure the time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
