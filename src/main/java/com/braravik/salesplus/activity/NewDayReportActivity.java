/*
 * Composes and sends a daily report. onCreate sets the labels and writes today's date into
 * tv_date; the TextWatcher sees that change and calls netGetInclude, which fills the three count
 * views for that day. The receiver and copy lists are picked in ChoiceMoreBodyActivity (request
 * codes 200 and 300), and each picker is told to exclude the ids already chosen for the other
 * list. onActivityResult turns the returned ids into names and a comma-joined id string. The send
 * button checks the fields in a fixed order, and netGetAdd posts them. On success the activity
 * returns result 1 and closes.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DateTimePickDialogUtil;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.RequestParamsUtil;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.ToolDateTime;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewDayReportActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_date, ll_jieshou, ll_chaosong;
    private TextView tv_title, tv_date, tv_jieshou, tv_fasong, tv_include, tv_target, tv_finNum, tv_addNum, tv_numPlay, tv_datetype;
    private EditText et_include, et_play, et_target;
    private Button btn_send, btn_no;

    private Context context;
    /**
     * Set to "0" just before the date picker opens. It is static, so one value is shared by every
     * instance and anything else that reads it.
     */
    public static String type = "";
    /**
     * Shows the progress dialog at the start of each request and hides it when the reply arrives.
     * It is set to null in onDestroy once the activity is finishing.
     */
    private DialogTools dialogTools;//自定义进度条
    private String id;
    private InputMethodManager imm;
    /**
     * Passed as the initial value each time the date picker is built.
     */
    private String initEndDateTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_newreport_day);
        // Paired with the unregister call in onDestroy, so the activity only gets events while it
        // exists.
        EventBus.getInstance().register(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        // Listeners are attached before tv_date is filled in below. Setting today's date therefore
        // fires the TextWatcher, so the counts load as soon as the screen opens.
        setLisener();

        //动态设置标题和其它文本
        ll_back.setVisibility(View.VISIBLE);
        tv_title.setText("日报");
        tv_datetype.setText("日报日期");
        id = SPUtil.get(context, "user_id");
        tv_include.setText("本日总结");
        tv_target.setText("明日计划");
        et_include.setHint(getResources().getString(R.string.task_describe2));
        et_play.setHint(getResources().getString(R.string.video_detail_next_jihua));
        et_target.setHint(getResources().getString(R.string.video_detail_week_target));
        tv_date.setText("" + ToolDateTime.formatDateTime(new Date(), "yyyy-MM-dd"));

    }

    private void initView() {
        // Every later use of context depends on this assignment, so initView must run before
        // SPUtil.get and before any request.
        context = this;
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        dialogTools = new DialogTools();
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        tv_datetype = (TextView) findViewById(R.id.tv_datetype);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_jieshou = (TextView) findViewById(R.id.tv_jieshou);
        tv_fasong = (TextView) findViewById(R.id.tv_fasong);
        tv_include = (TextView) findViewById(R.id.tv_include);
        tv_target = (TextView) findViewById(R.id.tv_target);
        tv_addNum = (TextView) findViewById(R.id.tv_addNum);
        tv_finNum = (TextView) findViewById(R.id.tv_finNum);
        tv_numPlay = (TextView) findViewById(R.id.tv_numPlay);
        ll_jieshou = (LinearLayout) findViewById(R.id.ll_jieshou);
        ll_chaosong = (LinearLayout) findViewById(R.id.ll_fasong);
        et_include = (EditText) findViewById(R.id.et_include);
        et_target = (EditText) findViewById(R.id.et_target);
        et_play = (EditText) findViewById(R.id.et_play);

        btn_no = (Button) findViewById(R.id.btn_no);
        btn_send = (Button) findViewById(R.id.btn_send);
    }

    private void setLisener() {
        ll_date.setOnClickListener(this);
        tv_date.addTextChangedListener(textWatcher);
        ll_jieshou.setOnClickListener(this);
        ll_chaosong.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    private void netGetAdd() {


        // Fields are read straight from the views at call time. The counts sent are whatever
        // netGetInclude last displayed.
        RequestParamsUtil params = new RequestParamsUtil();
        params.setPost(true);
        params.addBodyParameter("title", tv_date.getText().toString());
        params.addBodyParameter("plan", et_play.getText().toString());
        params.addBodyParameter("summary", et_include.getText().toString());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("target", et_target.getText().toString());
        // Joins the three count views with commas. With customer 5, signed 3, progress 2 and plan
        // 4 the value is "5,3,2/4", because tv_numPlay already holds "progress/plan".
        params.addBodyParameter("gather", tv_addNum.getText().toString() + "," + tv_finNum.getText().toString() + "," + tv_numPlay.getText().toString());
        // Both id strings are comma-joined lists built in onActivityResult. An empty copy list is
        // sent as an empty string.
        params.addBodyParameter("sendee", str_id_jieshou);
        params.addBodyParameter("cc", str_id_chaosong);

        // The offline check comes after the params are built but before any request. It re-enables
        // the button here because onClick disabled it before calling this method.
        if (!CommonUtils.isNetWorkConnected(context)) {
            btn_send.setClickable(true);
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            isShowToast = true;
            return;
        }
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    dialogTools.showDialog(context, "");
                }
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                if (!isFinishing()) {
                    dialogTools.dismissDialog();
                }
                PublicMethod.errorToast(context, error);
                btn_send.setClickable(true);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Re-enabled on every reply, so a failed send can be retried.
                btn_send.setClickable(true);
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        // Any exception while parsing or reading the reply lands in the catch
                        // below, which shows a generic error toast.
                        if (oJsonObject.getBoolean("success") == true) {
                            if (!isFinishing()) {
                                dialogTools.dismissDialog();
                            }
                            // A non-empty server message is shown first, then the fixed success
                            // toast, so the user may see two toasts.
                            if (!oJsonObject.getString("msg").equals("")) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            oJsonObject.getString("msg");
                            Toast.makeText(context, "发送日报成功", Toast.LENGTH_SHORT).show();
                            // Result code 1 tells the calling screen that a report was sent.
                            setResult(1);
                            finish();
                        } else {
                            if (!isFinishing()) {
                                dialogTools.dismissDialog();
                            }
                            // An scode of "1" posts ReLogin on the event bus and shows no message;
                            // any other failure shows the server's msg if it is non-empty.
                            if ("1".equals(oJsonObject.getString("scode"))) {
                                EventBus.getInstance().post(new ReLogin());
                            } else if (!"".equals(oJsonObject.getString("msg"))) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                        if (!isFinishing()) {
                            dialogTools.dismissDialog();
                        }
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    if (!isFinishing()) {
                        dialogTools.dismissDialog();
                    }
                }
            }
        };
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
                HttpRequest.HttpMethod.POST, URLUtil.addList(), params, mRequestCallBack);
    }

    private void netGetInclude() {

        RequestParams params = new RequestParams();
        // Covers the whole chosen day, for example "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59",
        // built from the text in tv_date. The values travel as query-string parameters even though
        // the call uses POST.
        params.addQueryStringParameter("startDate", tv_date.getText().toString() + " 00:00:00");
        params.addQueryStringParameter("endDate", tv_date.getText().toString() + " 23:59:59");

        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    dialogTools.showDialog(context, "");
                }
            }


            @Override
            public void onFailure(HttpException error, String arg1) {
                if (!isFinishing()) {
                    dialogTools.dismissDialog();
                }
                PublicMethod.errorToast(context, error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is hidden before parsing, so every outcome below leaves it closed.
                if (!isFinishing()) {
                    dialogTools.dismissDialog();
                }
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        if (oJsonObject != null) {
                            if (oJsonObject.getBoolean("success") == true) {
                                JSONObject oj_userCount = oJsonObject.getJSONObject("userCount");
                                // Counts change only when userCount is present and non-empty.
                                // Otherwise the views keep their previous values, and those values
                                // are what a later send will include.
                                if (oj_userCount != null && oj_userCount.size() > 0) {
                                    tv_addNum.setText(oj_userCount.getString("customer_num"));
                                    tv_finNum.setText(oj_userCount.getString("signed_num"));
                                    // Shows progress over plan; for example, 2 and 4 display as
                                    // "2/4".
                                    tv_numPlay.setText(oj_userCount.getString("progress_num") + "/" + oj_userCount.getString("plan_num"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
                HttpRequest.HttpMethod.POST, URLUtil.lookusercount(), params, mRequestCallBack);

    }

    public Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
    public Integer mapi = 0;
    public List<String> list_key = new ArrayList<String>();
    /**
     * Last selections returned by the picker. They are sent back as "everybody" so the picker
     * reopens with them preselected, and as "no_bodys" for the other list.
     */
    private String[] strs_jieshou, strs_chaosong;
    /**
     * Start empty; the send check treats an empty receiver string as no receiver chosen.
     */
    private String str_id_jieshou = "", str_id_chaosong = "";
    private static boolean isShowToast = false;

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Checks run in this order and stop at the first failure, so only one message
                // shows. The summary needs 6–400 characters and the plan 2–400, both counted on
                // the untrimmed text. The target is optional, with only an upper limit of 400.
                if (str_id_jieshou.equals("")) {
                    T.showShort(context, "接收人不能为空");
                } else if (tv_date.getText().toString().trim().equals("")) {
                    T.showShort(context, "日期不能为空");
                } else if (et_include.getText().toString().trim().equals("")) {
                    T.showShort(context, "本日总结不能为空");
                } else if (FormatTools.containsEmoji(et_include.getText().toString())) {
                    T.showShort(context, "本日总结不能输入表情");
                } else if (et_include.getText().toString().length() < 6 || et_include.getText().toString().length() > 400) {
                    T.showShort(context, "本日总结6-400位字符");

                } else if (et_play.getText().toString().equals("")) {
                    T.showShort(context, "明日计划不能为空");
                } else if (FormatTools.containsEmoji(et_play.getText().toString())) {
                    T.showShort(context, "明日计划不能输入表情");
                } else if (et_play.getText().toString().length() < 2 || et_play.getText().toString().length() > 400) {
                    T.showShort(context, "明日计划2-400位字符");

                } else if (FormatTools.containsEmoji(et_target.getText().toString())) {
                    T.showShort(context, "明日目标不能输入表情");
                } else if (et_target.getText().toString().length() > 400) {
                    T.showShort(context, "明日目标0-400位字符");
                } else {
                    //请求网络
                    btn_send.setClickable(false);
                    netGetAdd();
                }
                break;
            case R.id.btn_no:
                finish();
                break;
            case R.id.ll_jieshou://接受人
                // Collects the current copy ids so the receiver picker can exclude them.
                List<String> list_no_id_js = new ArrayList<String>();
                if (strs_chaosong != null && strs_chaosong.length > 0) {
                    for (String id : strs_chaosong) {
                        list_no_id_js.add(id);
                    }
                }
                // Copies the list into an array because the intent extra takes a String[].
                String[] strs_no_id_js = new String[list_no_id_js.size()];
                for (int j = 0; j < list_no_id_js.size(); j++) {
                    strs_no_id_js[j] = list_no_id_js.get(j);
                }
                Intent intent_jg = new Intent(context, ChoiceMoreBodyActivity.class);
                if (strs_jieshou != null) {
                    intent_jg.putExtra("everybody", strs_jieshou);
                }
                // Each extra is added only when there is something to pass; a first-time pick
                // sends neither.
                if (strs_no_id_js.length > 0) {
                    intent_jg.putExtra("no_bodys", strs_no_id_js);
                }
                // Request code 200 routes the picker's result to the receiver branch of
                // onActivityResult.
                startActivityForResult(intent_jg, 200);
                break;
            case R.id.ll_date:
                type = "0";
                // The picker writes the chosen date into tv_date, and the TextWatcher then reloads
                // the counts for that date.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, initEndDateTime);
                dateTimePicKDialog.dateTimePicKDialog(tv_date);
                break;

            case R.id.ll_fasong://抄送人
                // The copy picker mirrors the receiver picker: it excludes the current receivers
                // and uses request code 300.
                List<String> list_no_id_cs = new ArrayList<String>();
                if (strs_jieshou != null && strs_jieshou.length > 0) {
                    for (String id : strs_jieshou) {
                        list_no_id_cs.add(id);
                    }
                }
                String[] strs_no_id_cs = new String[list_no_id_cs.size()];
                for (int j = 0; j < list_no_id_cs.size(); j++) {
                    strs_no_id_cs[j] = list_no_id_cs.get(j);
                }
                Intent intent_cs = new Intent(context, ChoiceMoreBodyActivity.class);
                if (strs_chaosong != null) {
                    intent_cs.putExtra("everybody", strs_chaosong);
                }
                if (strs_no_id_cs.length > 0) {
                    intent_cs.putExtra("no_bodys", strs_no_id_cs);
                }
                startActivityForResult(intent_cs, 300);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library records when this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned data is used. A null data leaves the previous
        // selection untouched.
        StringBuffer sb_name, sb_id;
        switch (requestCode) {
            case 200:
                if (data != null) {
                    // The picker returns the full new selection, which replaces the old one rather
                    // than being merged with it.
                    strs_jieshou = data.getStringArrayExtra("everybody");
                    // An empty selection clears both the shown names and the id string. Without
                    // receivers, send is then refused.
                    if (strs_jieshou == null || strs_jieshou.length == 0) {
                        tv_jieshou.setText("");
                        str_id_jieshou = "";
                    } else {
                        sb_name = new StringBuffer();
                        sb_id = new StringBuffer();
                        // Reads a map stored on external storage under "contacts". It is keyed by
                        // user id, and each entry holds a "uname" used for display.
                        HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(android.os.Environment
                                .getExternalStorageDirectory().toString(), "contacts");
                        for (String str_id : strs_jieshou) {
                            sb_name.append(users.get(str_id).get("uname") + ",");
                            sb_id.append(str_id + ",");
                        }
                        // Drops the trailing comma: ids a and b build "a,b," and end as "a,b". The
                        // names get the same treatment.
                        if (sb_name != null && sb_name.length() > 0) {
                            sb_name.deleteCharAt(sb_name.length() - 1);
                        }
                        if (sb_id != null && sb_id.length() > 0) {
                            sb_id.deleteCharAt(sb_id.length() - 1);
                        }
                        tv_jieshou.setText(sb_name.toString());
                        // This string becomes the "sendee" field in netGetAdd.
                        str_id_jieshou = sb_id.toString();
                    }
                }
                break;
            case 300:
                if (data != null) {
                    // Same steps as the receiver branch, but the result feeds the copy list and
                    // the "cc" field.
                    strs_chaosong = data.getStringArrayExtra("everybody");
                    if (strs_chaosong == null || strs_chaosong.length == 0) {
                        tv_fasong.setText("");
                        str_id_chaosong = "";
                    } else {
                        sb_name = new StringBuffer();
                        sb_id = new StringBuffer();
                        HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(
                                android.os.Environment.getExternalStorageDirectory().toString(), "contacts");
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
                        tv_fasong.setText(sb_name.toString());
                        // This string becomes the "cc" field in netGetAdd.
                        str_id_chaosong = sb_id.toString();
                    }
                }
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Any non-empty change to tv_date starts a new count request, including the initial
            // date set in onCreate. Clearing the text triggers nothing.
            if (s.length() != 0) {
                netGetInclude();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialogTools is dropped only when the activity is really finishing. The request callbacks
        // check isFinishing() before touching the dialog, so a late reply does not use the null
        // field.
        if (isFinishing()) {
            dialogTools = null;
        }
        // Matches the register call in onCreate.
        EventBus.getInstance().unregister(this);
    }
}
