/*
 * Provides a screen for writing a schedule entry. The user picks start and end times on wheel
 * pickers, optional contacts and a reminder type, types the content, and sends it to the server.
 * initView binds the widgets and the shared date format df, setListener routes every click to
 * onClick, and onClick validates the form before netGetData posts it. Picked contacts come back
 * through onActivityResult into bodys_select and str_id_contacts. The reminder choice lives in
 * tixing_tag, and checkTX tests it against the minutes left before the start time. A successful
 * response ends the activity with result code 1.
 */
package com.braravik.salesplus.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.ToolDateTime;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.view.timer.ScreenInfo;
import com.braravik.salesplus.view.timer.WheelMain;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 写日程
 */
public class NewScheduleActivity extends BaseActivity implements OnClickListener {
    private Context context;
    /**
     * Reset to the current moment each time a time picker opens and used to position its wheels;
     * month is zero-based as Calendar returns it.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private LinearLayout ll_back;
    private TextView tv_title;
    private DialogTools dialogTools;
    private LinearLayout ll_chaosong;
    private TextView tv_chaosong;
    private TextView tv_begin;
    private EditText et_content;
    private TextView tv_if_notAlarm;
    private LinearLayout ll_begin;
    private LinearLayout ll_end;
    private LinearLayout ly_if_notAlarm;
    private Button btn_send;
    /**
     * Both the builder and wheelMain are replaced each time a picker opens, and the OK handlers
     * read the wheelMain field, so they always see the wheel of the latest picker.
     */
    private AlertDialog.Builder dialog_time;
    private WheelMain wheelMain;
    private String str_content;
    /**
     * Holds -1 until send, when it is derived from the reminder label and posted as the itype
     * parameter.
     */
    private int itype;
    private String str_begin;
    private String str_end;
    /**
     * Contact ids returned by the picker, null until a pick returns; passed back to the picker
     * under the same everybody extra on the next visit.
     */
    private String[] bodys_select;

    //提醒相关
    //数据定义
    //提醒标记
    private int tixing_tag = 0;
    //以选择的通讯录人id
    private String str_id_contacts = "";
    //提醒类型
    private Builder dialog_tixing;

    /**
     * Pattern shared by the send check and checkTX; start and end labels are parsed as this
     * format, which is why pickers append seconds.
     */
    private SimpleDateFormat df;

    AlertDialog dialog_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must follow requestWindowFeature, which cannot be requested once content is set, and
        // precede initView, whose findViewById calls need the inflated layout.
        setContentView(R.layout.activity_new_schedule);
        //初始化控件
        initView();
        //初始化点击事件
        setListener();
        //执行操作
        ll_back.setVisibility(View.VISIBLE);
        tv_title.setText("写日程");
        // Matches str_selete[0], the entry that tixing_tag's initial 0 selects, so label and
        // dialog agree on first open.
        tv_if_notAlarm.setText("不提醒");
        itype = -1;
    }



    /**
     * 初始化控件
     */
    private void initView() {
        context = this;
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        dialogTools = new DialogTools();
        // Taps on this container are routed to onClick only to hide the soft keyboard.
        findViewById(R.id.ly_schedule).setOnClickListener(this);
        ll_chaosong = (LinearLayout) findViewById(R.id.ll_chaosong);
        tv_chaosong = (TextView) findViewById(R.id.tv_chaosong);
        tv_begin = (TextView) findViewById(R.id.tv_begin);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_if_notAlarm = (TextView) findViewById(R.id.tv_if_notAlarm);
        ll_begin = (LinearLayout) findViewById(R.id.ll_begin);
        ll_end = (LinearLayout) findViewById(R.id.ll_end);
        ly_if_notAlarm = (LinearLayout) findViewById(R.id.ly_if_notAlarm);
        btn_send = (Button) findViewById(R.id.btn_send);
        tv_end = (TextView) findViewById(R.id.tv_end);
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    }

    /**
     * 初始化点击事件
     */
    private void setListener() {
        ll_chaosong.setOnClickListener(this);
        ll_begin.setOnClickListener(this);
        ll_end.setOnClickListener(this);
        ly_if_notAlarm.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    /**
     * 网络
     *
     * @param str_begin
     * @param str_end
     * @param content
     * @param tixing
     */
    private void netGetData(String str_begin, String str_end,
                            String content, String tixing) {
        // Every form value goes as a query string parameter even though the request uses POST;
        // userids is the comma-joined id list and stays empty when no contacts were picked.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userids", str_id_contacts);
        params.addQueryStringParameter("start_time", str_begin);
        params.addQueryStringParameter("end_time", str_end);
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("itype", itype + "");
        // Each callback touches the loading dialog only while the activity is not finishing, so no
        // dialog is shown on or dismissed from a window that is going away.
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // 显示加载动画
                if (!NewScheduleActivity.this.isFinishing()) {
                    dialogTools.showDialog(context, "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // 取消加载动画
                if (!NewScheduleActivity.this.isFinishing()) {
                    dialogTools.dismissDialog();

                }
                PublicMethod.errorToast(context, error);
                // Re-enables the send button that onClick disabled, so the user can retry after a
                // network failure.
                btn_send.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 取消加载动画
                btn_send.setClickable(true);
                if (!NewScheduleActivity.this.isFinishing()) {
                    dialogTools.dismissDialog();

                }
                // A missing success key unboxes null into the if below and throws, so it lands in
                // the catch and shows the unknown-error toast like malformed JSON does.
                if (null != responseInfo) {
                    Log.e("aaa", "result==" + responseInfo.result);
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        Boolean success = oJsonObject.getBoolean("success");
                        if (success) {
                            Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Result code 1 tells the starting screen that an entry was created
                            // before this one closes.
                            setResult(1);
                            finish();
                        } else {
                            // An scode of 1 opens LoginActivity while this screen stays in the
                            // back stack; other failures show the server's msg only when it is
                            // non-empty.
                            if ("1".equals(oJsonObject.getString("scode"))) {
                                // 重新登录
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);

                            } else {
                                if (!"".equals(oJsonObject.getString("msg"))) {
                                    Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                        if (!NewScheduleActivity.this.isFinishing()) {
                            dialogTools.dismissDialog();

                        }
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    if (!NewScheduleActivity.this.isFinishing()) {
                        dialogTools.dismissDialog();

                    }
                }
            }
        };
        // Sends to the schedule URL with the shared timeout; the callbacks above run when the
        // response or error arrives.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST,
                URLUtil.scheduleDayPlay(), params, mRequestCallBack);
    }

    /**
     * 点击事件触发
     */
    @Override
    public void onClick(View v) {
        // Each clickable view shares this handler, and the view id selects the action.
        switch (v.getId()) {
            case R.id.ly_schedule: // 软键盘消失
                InputMethodManager imm_ = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm_.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.ll_chaosong:// 联系人选取页面
                Intent intent = new Intent(context, ChoiceMoreBodyActivity.class);
                if (bodys_select != null) {
                    intent.putExtra("everybody", bodys_select);
                }
                // Request code 1 is the one onActivityResult checks before reading the picked ids.
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_begin: // 开始时间
                dialogStartTime(tv_begin);
                break;
            case R.id.ll_end: { //结束时间
                dialogEndTime(tv_end);
                break;
            }
            case R.id.ly_if_notAlarm:// 是否提醒
                // Only an empty start label blocks the reminder dialog, because checkTX later
                // needs the start time; the send path checks for the 请选择 text instead.
                if (tv_begin.getText().toString().trim().length() == 0) {
                    T.showShort(context, "请选择开始时间");
                } else {
                    dialogTixing();
                }

                break;
            case R.id.btn_send:// 发送
                // Checks run in order and the first failing one shows a toast and stops, so only
                // one problem is reported per tap.
                if (tv_begin.getText().toString().equals("请选择")) {
                    Log.i("wlh", tv_begin.getText().toString());
                    T.showShort(context, "请选择开始时间");
                } else if (tv_end.getText().toString().equals("请选择")) {
                    T.showShort(context, "请选择结束时间");
                } else if (et_content.getText().toString().equals("")) {
                    T.showShort(context, "备注内容不能为空!");
                } else if (FormatTools.containsEmoji(et_content.getText().toString())) {
                    T.showShort(context, "备注内容不能输入表情");
                } else if (et_content.getText().toString().length() < 2
                        || et_content.getText().toString().length() > 400) {
                    // The 2 to 400 range is measured on the untrimmed text, while the str_content
                    // actually sent is trimmed.
                    T.showShort(context, "备注内容2-400位字符");
                } else if (tv_if_notAlarm.getText().toString().equals("无")) {
                    T.showShort(context, "提醒不能为空!");

                } else {
                    //--判断开始时间与当前时间
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    // The current time is formatted and reparsed so it is compared at the same
                    // one-second precision as the start label.
                    String str = df.format(curDate);
                    boolean begin_flag = ToolDateTime.compareDate(
                            ToolDateTime.parseDate(tv_begin.getText()
                                    .toString()),
                            ToolDateTime.parseDate(str));
                    //如果开始时间小于当前时间
                    if (begin_flag) {
                        // Per the message, a true result means the start time is not later than
                        // now, and nothing is sent.
                        T.showShort(context, "开始时间应大于当前时间");
                    } else {
                        //提交服务器数据

                        itype = PublicMethod.getItypeByAlarm(tv_if_notAlarm.getText().toString());
                        // Trimmed copies are what netGetData posts and what the end-versus-start
                        // comparison below parses.
                        str_begin = tv_begin.getText().toString().trim();
                        str_end = tv_end.getText().toString().trim();
                        str_content = et_content.getText().toString().trim();
                        Log.i("wlh-begin", str_begin);
                        Log.i("wlh-end", str_end);
                        Log.i("wlh-content", str_content);
                        //判断结束时间是大开始时间
                        boolean flag = ToolDateTime.compareDate(
                                ToolDateTime.parseDate(str_end),
                                ToolDateTime.parseDate(str_begin));
                        // compareDate is called with end first, and a true result rejects the form
                        // as an end time not later than the start.
                        if (flag) {
                            T.showShort(context, "结束时间应大于开始时间");
                        } else {
                            //判断提醒时间和当前日期差
                            if (checkTX()) {
                                // Sending happens only after checkTX accepts the reminder; the
                                // button stays unclickable until a callback re-enables it, which
                                // blocks duplicate submissions.
                                netGetData(str_begin, str_end, str_content, itype + "");
                                btn_send.setClickable(false);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * End-time label, bound in initView and filled by dialogEndTime; send requires it to differ
     * from 请选择.
     */
    private TextView tv_end;

    /**
     * 选择时间弹窗
     */
    private void dialogStartTime(final TextView tv) {
        // The picker always opens at the current date and time, not at the value already in the
        // label.
        dialog_time = new Builder(context);
        dialog_time.setTitle("请选择开始时间:");
        //--用自定义的时间选择view
        View timepickerview = LayoutInflater.from(context).inflate(
                R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(NewScheduleActivity.this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH); // 0-11
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        wheelMain = new WheelMain(timepickerview, 0);
        wheelMain.screenheight = screenInfo.getHeight();
        wheelMain.initDateTimePicker(year, month, day, hour, min);
        dialog_time.setView(timepickerview);
        dialog_time.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Seconds are appended so the label text can be parsed with df's pattern
                        // in checkTX and the send checks.
                        String begin_time = wheelMain.getTime() + ":00";
                        tv.setText(begin_time);

                    }
                });
        dialog_time.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PublicMethod.closeDialog(dialog);
                    }
                });

        dialog_time.show();
    }

    /**
     * 选择时间弹窗
     */
    private void dialogEndTime(final TextView tv) {
        // Same picker as the start dialog, with its own title; cancelling leaves the label
        // unchanged because the button handler is empty.
        dialog_time = new Builder(context);
        dialog_time.setTitle("请选择结束时间:");
        //--用自定义的时间选择view
        View timepickerview = LayoutInflater.from(context).inflate(
                R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(NewScheduleActivity.this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH); // 0-11
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        wheelMain = new WheelMain(timepickerview, 0);
        wheelMain.screenheight = screenInfo.getHeight();
        wheelMain.initDateTimePicker(year, month, day, hour, min);
        dialog_time.setView(timepickerview);
        dialog_time.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String str = wheelMain.getTime() + ":00";
                        tv.setText(str);

                    }
                });
        dialog_time.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        dialog_time.show();
    }

    /**
     * 提醒类型
     */
    final String[] str_selete = {"不提醒", "准时提醒", "提前5分钟提醒", "提前10分钟提醒",
            "提前30分钟提醒", "提前1小时提醒", "提前2小时提醒", "提前6小时提醒"};

    /**
     * Shows str_selete as single-choice items with tixing_tag preselected; the order of str_selete
     * matters because tixing_tag indexes it and checkTX matches substrings of the chosen entry.
     */
    private void dialogTixing() {
        if (dialog_tixing == null) {
            // The builder is kept across openings, but title, items and buttons are set again each
            // time, so the preselection follows the latest tixing_tag.
            dialog_tixing = new Builder(this);
        }
        dialog_tixing.setTitle("请选择提醒类型:");
        dialog_tixing.setSingleChoiceItems(str_selete, tixing_tag,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //记录选中的序号
                        tixing_tag = which;

                    }
                });
        dialog_tixing.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label is what send turns into itype through getItypeByAlarm.
                        tv_if_notAlarm.setText(str_selete[tixing_tag]);

                    }
                });
        dialog_tixing.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PublicMethod.closeDialog(dialog);
                    }
                });
        dialog_ = dialog_tixing.create();
        dialog_tixing.show();
    }


    /**
     * 校验提醒时间与开始时间到当前时间的分钟差
     */

    public boolean checkTX() {
        // Computes the whole minutes from now to the start time and rejects a reminder lead that
        // is larger than that gap; reminders with no lead always pass.
        try {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = df.format(curDate);
            Date d1 = df.parse(str);
            Date d2 = df.parse(tv_begin.getText().toString().trim());
            long diff = d2.getTime() - d1.getTime();
            // Example: a start 1 day 2 hours 3 minutes 40 seconds away gives days 1, hours 2,
            // minutes 3, so time_gap is 1440 + 120 + 3 = 1563 and the leftover seconds are
            // dropped.
            long days = diff / (1000 * 60 * 60 * 24);
            String str_sTime = str_selete[tixing_tag];
            long hours = (diff - (1000 * 60 * 60 * 24) * days) / (1000 * 60 * 60);
            long minutes = (diff - (1000 * 60 * 60 * 24) * days - (1000 * 60 * 60) * hours) / (1000 * 60);
            long time_gap = days * 24 * 60 + hours * 60 + minutes;
            // The branch order decides which lead applies: 不提醒 and 准时提醒 contain none of these
            // digits and skip every branch, while the 2-hour and 6-hour entries are reached only
            // after the earlier substrings fail to match.
            if (str_sTime.contains("5")) {
                long set_time = 5;
                // A lead equal to the gap is allowed; with a 5-minute lead and a start exactly 5
                // minutes away, 5 > 5 is false and the check passes.
                if (set_time > time_gap) {
                    T.showShort(context, "提醒时间有误,请重新选择");
                    return false;
                }
            } else if (str_sTime.contains("10")) {
                long set_time = 10;
                if (set_time > time_gap) {
                    T.showShort(context, "提醒时间有误,请重新选择");
                    return false;
                }
            } else if (str_sTime.contains("30")) {
                long set_time = 30;
                if (set_time > time_gap) {
                    T.showShort(context, "提醒时间有误,请重新选择");
                    return false;
                }
            } else if (str_sTime.contains("1小时")) {
                long set_time = 60;
                if (set_time > time_gap) {
                    T.showShort(context, "提醒时间有误,请重新选择");
                    return false;
                }

            } else if (str_sTime.contains("2")) {
                long set_time = 120;
                if (set_time > time_gap) {
                    T.showShort(context, "提醒时间有误,请重新选择");
                    return false;
                }
            } else if (str_sTime.contains("6")) {
                long set_time = 360;
                if (set_time > time_gap) {
                    T.showShort(context, "提醒时间有误,请重新选择");
                    return false;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable start label rejects the send without a toast, so the user sees no
            // message.
            return false;
        }
        return true;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker's request code 1 with result 200 and a data intent updates the
        // selection; other results leave it untouched.
        if (requestCode == 1 && resultCode == 200 && data != null) {
            bodys_select = data.getStringArrayExtra("everybody");
            Log.e("WX", "bodys_select>>" + (bodys_select == null ? "null" : ("size:" + bodys_select.length)));
            // An empty or missing array clears both the names shown and the ids that will be
            // posted.
            if (bodys_select == null || bodys_select.length == 0) {
                //人员名称
                tv_chaosong.setText("");
                str_id_contacts = "";
                return;
            }
            // Names come from the contacts map cached in a file under external storage, looked up
            // by each picked id; for ids 7 and 9 the posted string becomes 7,9.
            StringBuffer sb_name = new StringBuffer();
            StringBuffer sb_id = new StringBuffer();
            //获取缓存的联系人
            HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(Environment.getExternalStorageDirectory().toString(), "contacts");
            //拼接选中人员的名称和id
            for (String str_id : bodys_select) {
                //人员名称
                sb_name.append(users.get(str_id).get("uname")).append(",");
                //id
                sb_id.append(str_id).append(",");
            }
            //去掉末尾多余符号
            if (sb_name != null && sb_name.length() > 0) {
                // Removes the trailing comma that the loop leaves after the last name and the last
                // id.
                sb_name.deleteCharAt(sb_name.length() - 1);
            }
            if (sb_id != null && sb_id.length() > 0) {
                sb_id.deleteCharAt(sb_id.length() - 1);
            }

            //人员名称
            tv_chaosong.setText(sb_name.toString());
            str_id_contacts = sb_id.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropped only when the activity is finishing; the request callbacks check isFinishing
        // before they use it.
        if (isFinishing()) {
            dialogTools = null;
        }
    }
}
