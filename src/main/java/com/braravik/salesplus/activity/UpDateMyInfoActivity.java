/*
 * Shows a profile-editing screen whose rows all respond to taps through one click handler.
 * initView must run before setListener because it looks up every view that setListener registers.
 * The back row finishes the activity, and each of the other rows only shows a short toast. Umeng
 * session statistics are paired across onResume and onPause.
 */
package com.braravik.salesplus.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braravik.salesplus.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Extends plain Activity and sets up its own title bar in initView.
 */
public class UpDateMyInfoActivity extends Activity implements View.OnClickListener {

    private Context context;
    private LinearLayout ly_title;
    private LinearLayout ll_back;
    private TextView tv_title;
    private LinearLayout ll_new;
    private ImageView iv_new;

    private LinearLayout ly_icon;
    private LinearLayout ly_sex;
    private LinearLayout ly_profession;

    private LinearLayout ly_firm_my; // 所属公司
    private LinearLayout ly_position;
    private LinearLayout ly_technology_tab;
    private LinearLayout ly_my_tab; // 我的标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_date);
        initView();
        setListener();

    }

    private void setListener() {
        ll_back.setOnClickListener(this);

        ly_icon.setOnClickListener(this);
        ly_sex.setOnClickListener(this);
        ly_profession.setOnClickListener(this);
        ly_firm_my.setOnClickListener(this);
        ly_position.setOnClickListener(this);
        ly_technology_tab.setOnClickListener(this);
        ly_my_tab.setOnClickListener(this);

    }

    private void initView() {
        context = this;
        ly_title = (LinearLayout) findViewById(R.id.title);
        // tv_title is looked up inside the title bar layout rather than the whole window, so a
        // view with the same id elsewhere is not picked.
        tv_title = (TextView) ly_title.findViewById(R.id.tv_title);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        tv_title.setText("更新个人信息");

        // The icon row uses the id ly_icon2, which is the value onClick matches for it.
        ly_icon = (LinearLayout) findViewById(R.id.ly_icon2);
        ly_sex = (LinearLayout) findViewById(R.id.ly_sex);
        ly_profession = (LinearLayout) findViewById(R.id.ly_profession);
        ly_firm_my = (LinearLayout) findViewById(R.id.ly_firm_my);
        ly_position = (LinearLayout) findViewById(R.id.ly_position);
        ly_technology_tab = (LinearLayout) findViewById(R.id.ly_technology_tab);
        ly_my_tab = (LinearLayout) findViewById(R.id.ly_my_tab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.up_date, menu);
        // Returning true makes the inflated up_date menu visible.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The cases match the resource ids looked up in initView; a click from any other view does
        // nothing.
        switch (v.getId()) {
        
        case R.id.ly_icon2:  //个人头像设置   
            Toast.makeText(this, "111", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ly_sex:   //性别
            Toast.makeText(this, "222", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ly_profession:
            Toast.makeText(this, "333", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ly_firm_my:  //所属公司
            Toast.makeText(this, "444", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ly_position:
            Toast.makeText(this, "555", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ly_technology_tab:
            Toast.makeText(this, "666", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ly_my_tab: //我的标签
            Toast.makeText(this, "666", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ll_back:
         // Only the back row closes the screen.
         finish();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call here is matched by the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
