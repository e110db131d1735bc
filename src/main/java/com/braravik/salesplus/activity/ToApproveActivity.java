/*
 * Shows an approval reply screen where the user agrees (istatus "2") or disagrees ("3"), writes a
 * reply of at most 400 characters, and optionally picks a next approver and carbon-copy recipients
 * before posting everything to the approve endpoint. Picker screens are opened with request codes
 * 100, 200 and 300, and the user ids they return are turned into display names through the
 * contacts map read from external storage. The selection fields are shared by the radio listener,
 * the click handler, the result handler and the request builder, and the radio listener resets
 * them whenever the choice switches. A successful reply sets result 1 and finishes the screen,
 * while scode "1" posts ReLogin on the event bus this activity registers with in onCreate and
 * leaves in onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的审批页面
 */
public class ToApproveActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private LinearLayout ll_back, ll_toapprove, ll_allow, ll_noallow, ll_chaosong, ll_no_chaosong;
    private LinearLayout ly_chose;
    private EditText et_content;
    private TextView tv_title, tv_shenpi, tv_chaosong, tv_no_chaosong;
    private Context context;
    private Button btn_send;
    private DialogTools dialogTools;
    private InputMethodManager imm;
    private RadioGroup group;
    private RadioButton rb_allow, rb_no;
    /**
     * Approval id read from the "id_" intent extra and sent as approval_id_.
     */
    private String id_;
    // 选择的审批人
    private String select_shenpi = "";
    private String istatus = "2"; //是否通过,2代表同意,3代表不同意
    // 抄送人
    private String str_id_chaosong = "";
    // 传入的id，选择人员时排除
    private String[] strs_id;
    /**
     * Raw comma-separated id list from the "sb_id" extra; onCreate splits it into strs_id so those
     * users are kept out of every picker.
     */
    private String sb_id;
    private String id;
    /**
     * Current carbon-copy selections, strs_chaosong for the agree branch (request 200) and
     * strs_chaosong_no for the disagree branch (request 300); each is passed back to its picker as
     * "everybody" so it opens with the same people ticked.
     */
    private String[] strs_chaosong, strs_chaosong_no;
    //通讯录
    HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the extras are read and before setListener, because it assigns
        // context and every view those steps use.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_to_approve);
        EventBus.getInstance().register(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        id_ = getIntent().getStringExtra("id_");
        sb_id = getIntent().getStringExtra("sb_id");
        // Splits the exclusion ids, e.g. "12,34" gives ["12","34"] and "12" gives ["12"]; when the
        // extra is missing or empty strs_id stays null and the pickers skip it.
        if (sb_id != null && sb_id.length() > 0) {
            if (sb_id.contains(",")) {
                strs_id = sb_id.split(",");
            } else {
                strs_id = new String[]{sb_id};
            }
        }
        ll_back.setVisibility(View.VISIBLE);
        tv_title.setText("审批");
        setListener();
        id = SPUtil.get(context, "user_id");
    }


    private void initView() {
        // Assigned first so the DialogTools calls, toasts and intents built later all share this
        // activity as their context.
        context = this;
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        dialogTools = new DialogTools();
        ll_toapprove = (LinearLayout) findViewById(R.id.ll_toapprove);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_allow);
        rb_allow = (RadioButton) findViewById(R.id.rb_allow);
        rb_no = (RadioButton) findViewById(R.id.rb_no);
        ll_allow = (LinearLayout) findViewById(R.id.ll_allow);
        ll_noallow = (LinearLayout) findViewById(R.id.ll_noallow);
        ly_chose = (LinearLayout) findViewById(R.id.ly_chose);
        tv_shenpi = (TextView) findViewById(R.id.tv_shenpi);
        tv_chaosong = (TextView) findViewById(R.id.tv_chaosong);
        tv_no_chaosong = (TextView) findViewById(R.id.tv_no_chaosong);
        ll_chaosong = (LinearLayout) findViewById(R.id.ll_chaosong);
        ll_no_chaosong = (LinearLayout) findViewById(R.id.ll_no_chaosong);
        // Each switch between agree and disagree shows that branch's panel and clears the chosen
        // approver, the agree-branch carbon copies and the comma-joined cc ids, so a stale
        // selection from the other branch is not sent.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Agree branch also clears the disagree-branch cc list and its label and resets
                // the approver label to its prompt text.
                if (rb_allow.getId() == checkedId) {
                    ll_allow.setVisibility(View.VISIBLE);
                    ll_noallow.setVisibility(View.GONE);
                    select_shenpi = "";
                    tv_shenpi.setText("选择审批人");
                    strs_chaosong = null;
                    tv_no_chaosong.setText("");
                    strs_chaosong_no = null;
                    str_id_chaosong = "";
                    istatus = "2";
                }
                // Disagree branch clears the agree-branch cc label but leaves strs_chaosong_no and
                // its label as they were.
                if (rb_no.getId() == checkedId) {
                    ll_noallow.setVisibility(View.VISIBLE);
                    ll_allow.setVisibility(View.GONE);
                    tv_chaosong.setText("");
                    select_shenpi = "";
                    strs_chaosong = null;
                    str_id_chaosong = "";
                    istatus = "3";
                }
            }
        });
    }

    private void setListener() {
        ll_toapprove.setOnClickListener(this);
        ll_chaosong.setOnClickListener(this);
        ll_no_chaosong.setOnClickListener(this);
        ly_chose.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // Stops the parent layout from intercepting the gesture so dragging inside the multi-line
        // reply field scrolls the text; returning false lets the EditText still handle the touch
        // normally.
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    //审批
    private void netGetSend() {
        // All fields go out as query parameters on a POST; cc is the comma-joined id list built in
        // onActivityResult, or "" when nobody is copied.
        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("approval_id_", id_);
        params.addQueryStringParameter("istatus", istatus + "");
        params.addQueryStringParameter("reply_content", et_content.getText().toString());
        params.addQueryStringParameter("turn_user_id", select_shenpi + "");
        params.addQueryStringParameter("cc", str_id_chaosong);
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The loading dialog is only touched while the activity is not finishing, so a
                // reply that arrives during shutdown does not show or dismiss a dialog on a
                // closing window.
                if (!isFinishing()) {
                    dialogTools.showDialog(context, "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!isFinishing()) {
                    dialogTools.dismissDialog();
                }

                PublicMethod.errorToast(context, error);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isFinishing()) {
                    dialogTools.dismissDialog();
                }
                // Any exception thrown while parsing the body or reading its fields ends in the
                // generic unknown-error toast.
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        // On success an optional server message is shown, then result code 1 tells
                        // the caller the approval went through before this screen closes.
                        if (oJsonObject.getBoolean("success")) {
                            //回执
                            if (!oJsonObject.getString("msg").equals("")) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            setResult(1);
                            finish();
                        } else {
                            // scode "1" means the session is no longer valid, so a ReLogin event
                            // is posted instead of showing the message.
                            if ("1".equals(oJsonObject.getString("scode"))) {
                                EventBus.getInstance().post(new ReLogin());
                            } else {
                                if (!"".equals(oJsonObject.getString("msg"))) {
                                    Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Sends through the shared helper with the app-wide timeout; the callback above runs once
        // the reply or an error comes back.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.approve(), params, mRequestCallBack);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 审批
            case R.id.btn_send:
                // Emoji are rejected before the length check, and an empty reply is allowed; e.g.
                // 401 characters shows the 0-400 warning and nothing is sent.
                if (FormatTools.containsEmoji(et_content.getText().toString())) {
                    T.showShort(context, "意见说明不能输入表情");
                } else {
                    if (et_content.getText().toString().length() >= 0
                            && et_content.getText().toString().length() <= 400) {
                        netGetSend();
                    } else {
                        T.showShort(context, "意见说明0-400位字符");
                    }
                }
                break;
            // 点击空白处，收起软件盘
            case R.id.ll_toapprove:
                // Tapping the page background hides the soft keyboard opened by the reply field.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
                break;
            // Single approver picker: the agree-branch carbon copies and the passed-in ids are
            // excluded, e.g. strs_chaosong ["5"] and strs_id ["1","2"] give no_bodys
            // ["5","1","2"]; the extra is omitted when the list is empty.
            case R.id.ly_chose:
                List<String> list_no_id = new ArrayList<String>();
                if (strs_chaosong != null && strs_chaosong.length > 0) {
                    for (String id : strs_chaosong) {
                        list_no_id.add(id);
                    }
                }
                if (strs_id != null && strs_id.length > 0) {
                    for (String id : strs_id) {
                        list_no_id.add(id);
                    }
                }

                String[] strs_no_id = new String[list_no_id.size()];
                for (int i = 0; i < list_no_id.size(); i++) {
                    strs_no_id[i] = list_no_id.get(i);
                }
                Intent intent = new Intent(context, ChoiceOneBodyActivity.class);
                if (strs_no_id.length > 0) {
                    intent.putExtra("no_bodys", strs_no_id);
                }
                startActivityForResult(intent, 100);

                break;
            // 抄送
            case R.id.ll_chaosong:
                List<String> list_no_id_jg = new ArrayList<String>();
                if (select_shenpi != null && select_shenpi.length() > 0) {
                    list_no_id_jg.add(select_shenpi);
                }
                if (strs_id != null && strs_id.length > 0) {
                    for (String id : strs_id) {
                        list_no_id_jg.add(id);
                    }
                }

                String[] strs_no_id_jg = new String[list_no_id_jg.size()];
                for (int i = 0; i < list_no_id_jg.size(); i++) {
                    strs_no_id_jg[i] = list_no_id_jg.get(i);
                }
                Intent intent_jg = new Intent(context, ChoiceMoreBodyActivity.class);
                if (strs_chaosong != null) {
                    intent_jg.putExtra("everybody", strs_chaosong);
                }
                if (strs_no_id_jg.length > 0) {
                    intent_jg.putExtra("no_bodys", strs_no_id_jg);
                }
                startActivityForResult(intent_jg, 200);

                break;
            // 不同意之后的抄送
            case R.id.ll_no_chaosong:
                List<String> list_no_id_no = new ArrayList<String>();
                if (select_shenpi != null && select_shenpi.length() > 0) {
                    list_no_id_no.add(select_shenpi);
                }
                if (strs_id != null && strs_id.length > 0) {
                    for (String id : strs_id) {
                        list_no_id_no.add(id);
                    }
                }

                String[] strs_no_id_no = new String[list_no_id_no.size()];
                for (int i = 0; i < list_no_id_no.size(); i++) {
                    strs_no_id_no[i] = list_no_id_no.get(i);
                }
                Intent intent_no = new Intent(context, ChoiceMoreBodyActivity.class);
                if (strs_chaosong_no != null) {
                    intent_no.putExtra("everybody", strs_chaosong_no);
                }
                if (strs_no_id_no.length > 0) {
                    intent_no.putExtra("no_bodys", strs_no_id_no);
                }
                startActivityForResult(intent_no, 300);
                break;
            default:
                break;
        }
    }

    /**
     * Required by the implemented interface; the radio group's changes are handled by the
     * anonymous listener set in initView.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; the resume and pause calls are paired in these two lifecycle
        // methods.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so only a null data intent leaves the current selection
        // unchanged.
        switch (requestCode) {
            case 100:
                if (data != null) {
                    // The picker returns the chosen user's id under "username", and that id is the
                    // key used to look up the displayed name.
                    select_shenpi = data.getStringExtra("username");
                    tv_shenpi.setText(users.get(select_shenpi).get("uname"));
                }
                break;
            // Builds matching comma lists and trims the trailing comma, e.g. ids ["7","9"] give
            // str_id_chaosong "7,9" and the label shows both names joined the same way; an empty
            // or missing array clears both.
            case 200:
                if (data != null) {
                    strs_chaosong = data.getStringArrayExtra("everybody");
                    if (strs_chaosong != null && strs_chaosong.length != 0) {
                        StringBuffer sb_name = new StringBuffer();
                        StringBuffer sb_id = new StringBuffer();
                        for (String str_id : strs_chaosong) {
                            sb_name.append(users.get(str_id).get("uname") + ",");
                            sb_id.append(str_id + ",");
                        }
                        if (sb_name != null && sb_name.length() > 0) {
                            sb_name.deleteCharAt(sb_name.length() - 1);
                        }
                        if (sb_id != null && sb_id.length() > 0) {
                            sb_id.deleteCharAt(sb_id.length() - 1);
                        }
                        tv_chaosong.setText(sb_name.toString());
                        str_id_chaosong = sb_id.toString();
                    } else {
                        tv_chaosong.setText("");
                        str_id_chaosong = "";
                    }
                }
                break;
            // Same joining for the disagree-branch list; it writes into the same str_id_chaosong,
            // so the cc ids sent are those from whichever picker returned last.
            case 300:
                if (data != null) {
                    strs_chaosong_no = data.getStringArrayExtra("everybody");
                    if (strs_chaosong_no != null && strs_chaosong_no.length != 0) {
                        StringBuffer sb_name = new StringBuffer();
                        StringBuffer sb_id = new StringBuffer();
                        for (String str_id : strs_chaosong_no) {
                            sb_name.append(users.get(str_id).get("uname") + ",");
                            sb_id.append(str_id + ",");
                        }
                        if (sb_name != null && sb_name.length() > 0) {
                            sb_name.deleteCharAt(sb_name.length() - 1);
                        }
                        if (sb_id != null && sb_id.length() > 0) {
                            sb_id.deleteCharAt(sb_id.length() - 1);
                        }
                        tv_no_chaosong.setText(sb_name.toString());
                        str_id_chaosong = sb_id.toString();
                    } else {
                        tv_no_chaosong.setText("");
                        str_id_chaosong = "";
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // dialogTools is dropped only when the activity is really finishing, and unregistering
        // matches the EventBus registration made in onCreate.
        super.onDestroy();
        if (isFinishing()) {
            dialogTools = null;
        }
        EventBus.getInstance().unregister(this);
    }

}
