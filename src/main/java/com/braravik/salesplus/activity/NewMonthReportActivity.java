/*
 * Lets the user compose and send a monthly work report. onCreate fills a spinner with "start~end"
 * ranges from ToolDateTime.getMonthFive and picks the third one. Each selection splits the range
 * and calls netGetInclude, which fills three summary views with counts for that period. The
 * receiver and cc rows open ChoiceMoreBodyActivity with request codes 200 and 300, each leaving
 * out the ids already in the other list. onActivityResult turns the returned ids into comma-joined
 * names and ids, and the send button checks the text fields, disables itself and calls netGetAdd,
 * which posts the report with those ids.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月报
 */
public class NewMonthReportActivity extends BaseActivity implements OnClickListener {
    /**
     * Assigned in initView, so initView must run before anything reads it, including the SPUtil
     * call in onCreate.
     */
    private Context context;
    private LinearLayout ll_back;
    private TextView tv_title, tv_autoInfo, tv_addNum, tv_finNum, tv_numPlay
            , tv_include, tv_target, tv_datetype , tv_jieshou , tv_fasong;
    private LinearLayout ll_jieshou, ll_chaosong; // 选择接收人、抄送人
    private Button btn_no, btn_send;
    private EditText et_include, et_target, et_play; // 本月总结、下月目标、下月计划
    private DialogTools dialogTools;
    private Spinner sp_week; // 选择日期
    private InputMethodManager imm;
    /**
     * Ids last returned by the picker; null until the first pick, and sent back under "everybody"
     * when the picker is reopened.
     */
    private String[] strs_jieshou , strs_chaosong;
    public static String type = "";
    /**
     * startTime and endTime come from the two halves of the selected spinner entry and bound the
     * statistics query.
     */
    private String id,startTime,endTime;
    private static boolean isShowToast = false;
    public Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
    public Integer mapi=0;
    public List<String> list_key=new ArrayList<String>();
    /**
     * Comma-joined ids sent as "sendee" and "cc"; an empty receiver string blocks sending in
     * onClick.
     */
    private String str_id_jieshou = "" , str_id_chaosong = "";
    /**
     * Replaced in onCreate by the ranges from ToolDateTime.getMonthFive before the adapter is
     * built.
     */
    private String[] str_weeks = new String[5];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_newreport);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Views must be looked up before setLisener attaches listeners to them and before the
        // texts below are set.
        initView();
        setLisener();
        ll_back.setVisibility(View.VISIBLE);
        tv_title.setText("月报");
        tv_datetype.setText("月报日期");
        tv_autoInfo.setText("当月工作自动汇总");
        tv_include.setText("本月总结");
        tv_target.setText("下月计划");
        et_include.setHint(getResources().getString(R.string.task_describe_month));
        et_play.setHint(getResources().getString(R.string.video_detail_next_jihua_month));
        et_target.setHint(getResources().getString(R.string.video_detail_week_target_month));
        id = SPUtil.get(context, "user_id");
        // Each entry must have the form "start~end", because the selection listener splits on "~"
        // and reads both parts.
        str_weeks = ToolDateTime.getMonthFive();
        // 给spinner控件下拉框设置数据
        ArrayAdapter<String> adapter_status = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, str_weeks);
        adapter_status.setDropDownViewResource(R.layout.item_spinner_tv);
        sp_week.setAdapter(adapter_status);
        // The listener is attached after this call, and the Spinner reports its current selection
        // once laid out, so the statistics for the third range load without any user action.
        sp_week.setSelection(2);
        sp_week.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // For an entry "A~B" the split gives ["A","B"]; an entry without "~" would make
                // arr_date[1] throw.
                String[] arr_date = sp_week.getSelectedItem().toString().split("~");
                startTime = arr_date[0];
                endTime = arr_date[1];
                // 网络请求统计数据
                netGetInclude();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void initView() {
        context = this;
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        dialogTools = new DialogTools();
        sp_week = (Spinner) this.findViewById(R.id.sp_week);
        tv_autoInfo = (TextView) this.findViewById(R.id.tv_autoInfo);
        tv_addNum = (TextView) this.findViewById(R.id.tv_addNum);
        tv_finNum = (TextView) this.findViewById(R.id.tv_finNum);
        tv_numPlay = (TextView) this.findViewById(R.id.tv_numPlay);
        tv_include = (TextView) this.findViewById(R.id.tv_include);
        tv_target = (TextView) this.findViewById(R.id.tv_target);
        tv_datetype = (TextView) this.findViewById(R.id.tv_datetype);
        tv_jieshou = (TextView) this.findViewById(R.id.tv_jieshou);
        tv_fasong = (TextView) this.findViewById(R.id.tv_fasong);
        ll_jieshou = (LinearLayout) this.findViewById(R.id.ll_jieshou);
        ll_chaosong = (LinearLayout) this.findViewById(R.id.ll_fasong);
        et_include = (EditText) this.findViewById(R.id.et_include);
        et_target = (EditText) this.findViewById(R.id.et_target);
        et_play = (EditText) this.findViewById(R.id.et_play);
        btn_no = (Button) this.findViewById(R.id.btn_no);
        btn_send = (Button) this.findViewById(R.id.btn_send);
    }

    private void setLisener() {
        ll_jieshou.setOnClickListener(this);
        ll_chaosong.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }
    
    /**
     * 提交月报
     */
    private void netGetAdd() {
        // Body fields are collected before the network check, so a missing connection only
        // discards them.
        RequestParamsUtil params = new RequestParamsUtil();
        params.setPost(true);
        // The report title is the selected "start~end" range text itself.
        params.addBodyParameter("title", sp_week.getSelectedItem().toString());
        params.addBodyParameter("plan", et_play.getText().toString());
        params.addBodyParameter("summary", et_include.getText().toString());
        params.addBodyParameter("type", "3");
        params.addBodyParameter("target", et_target.getText().toString());
        // Joins the three summary views with commas; with customer 5, signed 2, progress 3 and
        // plan 4 this sends "5,2,3/4".
        params.addBodyParameter("gather", tv_addNum.getText().toString() + "," + tv_finNum.getText().toString() + ","
                + tv_numPlay.getText().toString());
        // Both id strings may be empty for cc, but onClick already refused an empty receiver list.
        params.addBodyParameter("sendee", str_id_jieshou);
        params.addBodyParameter("cc", str_id_chaosong);
        // onClick disabled the send button before calling here, so this early return has to
        // re-enable it.
        if (!CommonUtils.isNetWorkConnected(context)) {
            btn_send.setClickable(true);
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            isShowToast=true;
            return;
        }
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The dialog is only touched while the activity is not finishing, which avoids
                // showing it on a screen that is closing.
                if(!isFinishing()){
                    dialogTools.showDialog(context, "");
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                if(!isFinishing()){
                    dialogTools.dismissDialog();
                }
                PublicMethod.errorToast(context, error);
                btn_send.setClickable(true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Re-enabled first so that every branch below, including the exception path,
                // leaves the button usable.
                btn_send.setClickable(true);
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        // getBoolean gives a Boolean; if "success" is absent, unboxing throws and
                        // the catch block shows "未知异常".
                        boolean success = oJsonObject.getBoolean("success");
                        if (!success && !isFinishing()) {
                            dialogTools.dismissDialog();
                        }
                        if (success) {
                            if(!isFinishing()){
                                dialogTools.dismissDialog();
                            }
                            // A non-empty server "msg" is shown before the fixed success toast, so
                            // both can appear.
                            if (!oJsonObject.getString("msg").equals("")) {
                                Toast.makeText(context,oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            Toast.makeText(context, "发送月报成功", Toast.LENGTH_SHORT).show();
                            // Result code 1 tells the calling screen that a report was sent, then
                            // this screen closes.
                            setResult(1);
                            finish();
                        } else if ("1".equals(oJsonObject.getString("scode"))) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        } else if (!"".equals(oJsonObject.getString("msg"))) {
                            Toast.makeText(context, oJsonObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                        if(!isFinishing()){
                            dialogTools.dismissDialog();
                        }
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    if(!isFinishing()){
                        dialogTools.dismissDialog();
                    }
                }
            }
        };
        // Sends the body as a POST to URLUtil.addList() through MHttpUtils with the shared
        // timeout.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.addList(), params, mRequestCallBack);
    }

    
    /**
     * 实时统计所选月份的工作数据
     */
    private void netGetInclude() {
        RequestParams params = new RequestParams();
        // The times stretch the range over both whole days: "A~B" queries from "A 00:00:00" to "B
        // 23:59:59".
        params.addQueryStringParameter("startDate", startTime+" 00:00:00");
        params.addQueryStringParameter("endDate", endTime+" 23:59:59");
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if(!isFinishing()){
                    dialogTools.showDialog(context, "");
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                if(!isFinishing()){
                    dialogTools.dismissDialog();
                }
                PublicMethod.errorToast(context, error);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so it closes on every success path.
                if(!isFinishing()){
                    dialogTools.dismissDialog();
                }
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject
                                .parseObject(responseInfo.result);
                        if (oJsonObject != null) {
                            boolean success = oJsonObject.getBoolean("success");
                            if (success) {
                                JSONObject oj_userCount = oJsonObject
                                        .getJSONObject("userCount");
                                // The views change only when "userCount" holds entries; otherwise
                                // the figures from the previous range stay on screen.
                                if (oj_userCount != null && oj_userCount.size() > 0) {
                                    tv_addNum.setText(oj_userCount.getString("customer_num"));
                                    tv_finNum.setText(oj_userCount.getString("signed_num"));
                                    String plan_num = oj_userCount.getString("plan_num");
                                    String s_progress_num = oj_userCount.getString("progress_num");
                                    // Shows progress over plan, e.g. progress_num 3 and plan_num 4
                                    // give "3/4", which netGetAdd later sends as the third part of
                                    // "gather".
                                    tv_numPlay.setText(s_progress_num+"/"+plan_num);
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
        // Sends the date range to URLUtil.lookusercount() through the same helper and timeout as
        // the submit request.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.lookusercount(), params, mRequestCallBack);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 发送
        case R.id.btn_send:
            // Checks run in order and the first failing one shows its toast and stops; only when
            // all pass is the button disabled and the report sent.
            if (str_id_jieshou.equals("")) {
                T.showShort(context, "接收人不能为空!");
            } else if (sp_week.getSelectedItem().toString().equals("")) {
                T.showShort(context, "日期不能为空!");
            } else if (et_include.getText().toString().trim().equals("")) {
                T.showShort(context, "本月总结不能为空");
            } else if(FormatTools.containsEmoji(et_include.getText().toString())){
                T.showShort(context, "本月总结不能输入表情");
            } else if (et_include.getText().toString().length() < 6 || et_include.getText().toString().length() > 400) {
                T.showShort(context, "本月总结6-400位字符");
            } else if (et_play.getText().toString().equals("")) {
                T.showShort(context, "下月计划不能为空");
            } else if(FormatTools.containsEmoji(et_play.getText().toString())){
                T.showShort(context, "下月计划不能输入表情");
            } else if (et_play.getText().toString().length() < 2 || et_play.getText().toString().length() > 400) {
                T.showShort(context, "下月计划0-400位字符");
            } else if (FormatTools.containsEmoji(et_target.getText().toString())) {
                T.showShort(context, "下月目标不能输入表情");
            } else if (et_target.getText().toString().length()>400) {
                T.showShort(context, "下月目标0-400位字符");
            } else {
                // Blocks a second tap while the request is pending; every path in netGetAdd
                // re-enables the button.
                btn_send.setClickable(false);
                // 网络请求添加月报
                netGetAdd();
            }
            break;
        // 取消
        case R.id.btn_no:
            finish();
            break;
        // 点击接收人，加载联系人列表
        case R.id.ll_jieshou:
            // 去掉已经选了抄送的人员
            List<String> list_no_id_js=new ArrayList<String>();
            // Current cc ids are copied into the exclusion list so the same person cannot also be
            // chosen as a receiver.
            if(strs_chaosong!=null&&strs_chaosong.length>0){
                for(String id:strs_chaosong){
                    list_no_id_js.add(id);
                }
            }
            // The list is copied to a String[] because the ids go into the Intent as a
            // string-array extra.
            String[] strs_no_id_js=new String[list_no_id_js.size()];
            for(int i=0;i<list_no_id_js.size();i++){
                strs_no_id_js[i]=list_no_id_js.get(i);
            }
            Intent intent_jg = new Intent(context, ChoiceMoreBodyActivity.class);
            // The current receivers go back under "everybody", the same key onActivityResult reads
            // from the picker's reply.
            if(strs_jieshou!=null){
                intent_jg.putExtra("everybody",strs_jieshou);
            }
            // "no_bodys" is only added when there is something to exclude.
            if(strs_no_id_js.length>0){
                intent_jg.putExtra("no_bodys",strs_no_id_js);
            }
            // Request code 200 routes the reply to the receiver branch of onActivityResult.
            startActivityForResult(intent_jg, 200);
            break;
        // 点击抄送人，加载联系人列表
        case R.id.ll_fasong:
            // 去掉已经选了接受的人员
            List<String> list_no_id_cs=new ArrayList<String>();
            // Mirrors the receiver case: current receiver ids are excluded from the cc picker.
            if(strs_jieshou!=null&&strs_jieshou.length>0){
                for(String id:strs_jieshou){
                    list_no_id_cs.add(id);
                }
            }
            String[] strs_no_id_cs=new String[list_no_id_cs.size()];
            for(int i=0;i<list_no_id_cs.size();i++){
                strs_no_id_cs[i]=list_no_id_cs.get(i);
            }
            Intent intent_cs = new Intent(context, ChoiceMoreBodyActivity.class);
            if(strs_chaosong!=null){
                intent_cs.putExtra("everybody",strs_chaosong);
            }
            if(strs_no_id_cs.length>0){
                intent_cs.putExtra("no_bodys",strs_no_id_cs);
            }
            // Request code 300 routes the reply to the cc branch of onActivityResult.
            startActivityForResult(intent_cs, 300);
            break;
        default:
            break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; this call pairs with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; any reply that carries data replaces the stored selection.
        switch (requestCode) {
        case 200:
            if (data != null) {
                // A null or empty array clears both the shown names and the ids that would be
                // sent.
                strs_jieshou = data.getStringArrayExtra("everybody");
                if (strs_jieshou == null || strs_jieshou.length == 0) {
                    tv_jieshou.setText("");
                    str_id_jieshou = "";
                } else {
                    // 根据id获取名称
                    StringBuffer sb_name = new StringBuffer();
                    StringBuffer sb_id = new StringBuffer();
                    // Loads the contacts map stored in a file named "contacts" at the external
                    // storage root, keyed by user id, with each entry holding a "uname".
                    HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil
                            .getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
                    for(String str_id: strs_jieshou){
                        // For ids ["7","9"] with names N7 and N9 the buffers become "N7,N9," and
                        // "7,9," before the trailing commas are removed.
                        sb_name.append(users.get(str_id).get("uname")+",");
                        sb_id.append(str_id+",");
                    }
                    // Drops the trailing comma added after the last element, leaving "N7,N9" and
                    // "7,9".
                    if(sb_name!=null&&sb_name.length()>0){
                        sb_name.deleteCharAt(sb_name.length() - 1);
                    }
                    if(sb_id!=null&&sb_id.length()>0){
                        sb_id.deleteCharAt(sb_id.length() - 1);
                    }
                    tv_jieshou.setText(sb_name.toString());
                    str_id_jieshou = sb_id.toString();
                }
            }
            break;
        case 300:
            if (data != null) {
                // Same conversion as the receiver branch, but it fills the cc display and
                // str_id_chaosong.
                strs_chaosong = data.getStringArrayExtra("everybody");
                if (strs_chaosong == null || strs_chaosong.length == 0) {
                    tv_fasong.setText("");
                    str_id_chaosong = "";
                } else {
                    // 根据id获取名称
                    StringBuffer sb_name = new StringBuffer();
                    StringBuffer sb_id = new StringBuffer();
                    HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil
                            .getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
                    for(String str_id: strs_chaosong){
                        sb_name.append(users.get(str_id).get("uname")+",");
                        sb_id.append(str_id+",");
                    }
                    if(sb_name!=null&&sb_name.length()>0){
                        sb_name.deleteCharAt(sb_name.length() - 1);
                    }
                    if(sb_id!=null&&sb_id.length()>0){
                        sb_id.deleteCharAt(sb_id.length() - 1);
                    }
                    tv_fasong.setText(sb_name.toString());
                    str_id_chaosong = sb_id.toString();
                }
            }
            break;
        default:
            break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog helper is released only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing()) {
            dialogTools = null;
        }
    }

}
