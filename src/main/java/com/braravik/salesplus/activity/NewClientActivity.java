/*
 * Collects a new client's details in a form, checks them field by field, and posts them to the
 * client-creation endpoint. On create it sets the owner to the stored user id and name, then
 * fetches the full user list into list, which the owner-choice dialog later reads. Type and status
 * are picked from popup lists; the chosen row positions are kept in TYPE and STATE and sent
 * one-based. The save button validates the form and then calls netGetData. The save-and-new button
 * sets saveAndNew around a nested save click, so a success closes this screen and opens a blank
 * one. The EventBus registration made in onCreate is removed in onDestroy, and a token-expired
 * reply posts a ReLogin event on that bus.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.UserEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: every view registered in initListener is routed to
 * onClick, which switches on the view id.
 */
public class NewClientActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Set to this in initView and used for dialogs, toasts, adapters and the HTTP helper.
     */
    private Context context;
    private DialogTools dialogTools;// 网络加载等待框工具类
    // 控件
    private LinearLayout ll_back;// 返回
    private TextView tv_title;// 标题
    private EditText et_name;// 客户名称
    private EditText et_contact;// 联系人
    private EditText et_phone;// 手机号码
    private EditText et_tel;// 座机号
    private TextView tv_belong;// 归属人
    private ImageView iv_belong;// 归属人选择按钮
    private LinearLayout ll_addInfo;// 收缩开关
    private View ll_more;// 收缩布局
    private EditText et_quancheng;// 公司全称
    private EditText et_number;//客户编号
    private EditText et_jieshao;// 公司介绍
    private TextView tv_type;//公司类型
    private LinearLayout ly_type;//公司类型布局
    private TextView tv_state;//客户状态
    private LinearLayout ly_status;//客户状态布局
    private EditText et_address;// 地址
    private EditText et_website;// 公司网址
    private ImageView iv_addInfo;// 展开收缩开关
    private EditText et_beizhu;//备注
    private Button btn_save;// 保存
    private Button btn_save_new;//保存并新建
    /**
     * True only while the nested save click from btn_save_new runs; netGetData copies it at that
     * moment, before the request starts.
     */
    private boolean saveAndNew = false;// 保存成功后是否打开新的空白表单

    private AlertDialog.Builder dialog_belong;// 选择归属人的dialog
    /**
     * Starts empty in initView and is appended to by netGetContacts; dialogCircle reads names and
     * ids from it by position.
     */
    private List<UserEntity> list;// 用户列表
    /**
     * Row highlighted in the owner dialog and read by its 确定 button; dialogCircle moves it to the
     * logged-in user's row whenever that user is in list.
     */
    private int int_belong = 0;// 记录归属人位置
    /**
     * Defaults to the stored user id in onCreate; the save checks reject an empty value.
     */
    private String id_belong = "";// 归属人id

    /**
     * Labels from R.array.clienttype; the same array backs adapter_type and supplies the text
     * copied into tv_type on a tap.
     */
    private String[] items_types;
    private ArrayAdapter<String> adapter_type;
    private ListView lv_type;
    private View type_pop;
    /**
     * Built on the first showTypeWindow call and reused for later openings.
     */
    private PopupWindow tPopupwinow = null;
    /**
     * Zero-based position of the chosen type, sent as TYPE+1. It is 0 before any pick, but the
     * save check stops while tv_type still reads 请选择.
     */
    private int TYPE;

    private String[] items_status;
    private ArrayAdapter<String> adapter_status;
    private ListView lv_status;
    private View status_pop;
    private PopupWindow sPopupwinow = null;
    /**
     * Zero-based position of the chosen status, sent as STATE+1; guarded the same way by the 请选择
     * check on tv_state.
     */
    private int STATE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        setContentView(R.layout.activity_new_client);
        // Paired with the unregister in onDestroy.
        EventBus.getInstance().register(this);
        initView();// 初始化控件
        initListener();// 初始化监听器
        // 填充公共标题
        ll_back.setVisibility(View.VISIBLE);
        tv_title.setText("新建客户");
        // The adapters need context, which initView sets, so they are built after initView.
        items_types = getResources().getStringArray(R.array.clienttype);
        adapter_type = new ArrayAdapter<String>(context,
                R.layout.item_client, items_types);
        items_status = getResources().getStringArray(R.array.clientstatus);
        adapter_status = new ArrayAdapter<String>(context,
                R.layout.item_client, items_status);
        // The form starts with the logged-in user as owner, so a save without opening the owner
        // dialog still sends belong_user.
        id_belong = SPUtil.get(context, "user_id");
        tv_belong.setText(SPUtil.get(context, "uname"));
        // Runs asynchronously; until a successful reply fills list, tapping iv_belong shows the
        // no-owner toast instead of the dialog.
        netGetContacts();
    }

    private void initView() {
        context = this;
        // onDestroy sets this to null, and the request callbacks check for that before dismissing.
        dialogTools = new DialogTools();

        // 初始化控件
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_contact = (EditText) findViewById(R.id.et_contact);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_tel = (EditText) findViewById(R.id.et_tel);
        tv_belong = (TextView) findViewById(R.id.tv_belong);
        iv_belong = (ImageView) findViewById(R.id.iv_belong);
        ll_addInfo = (LinearLayout) findViewById(R.id.ll_addInfo);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        et_quancheng = (EditText) findViewById(R.id.et_quancheng);
        et_number = (EditText) findViewById(R.id.et_number);
        et_jieshao = (EditText) findViewById(R.id.et_jieshao);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_state = (TextView) findViewById(R.id.tv_state);
        ly_type = (LinearLayout) findViewById(R.id.ly_type);
        ly_status = (LinearLayout) findViewById(R.id.ly_status);
        et_address = (EditText) findViewById(R.id.et_address);
        et_website = (EditText) findViewById(R.id.et_website);
        iv_addInfo = (ImageView) findViewById(R.id.iv_addInfo);
        et_beizhu = (EditText) findViewById(R.id.et_beizhu);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save_new = (Button) findViewById(R.id.btn_save_new);
        // Created here so dialogCircle and the user-list callback never see a null list.
        list = new ArrayList<>();
    }

    private void initListener() {
        context = this;

        // All six registered views point at this activity, so each id needs a case in onClick.
        iv_belong.setOnClickListener(this);// 归属人选择
        ll_addInfo.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_save_new.setOnClickListener(this);
        ly_type.setOnClickListener(this);
        ly_status.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void initTypePopwindow() {
        // Inflated with a null parent, hence the InflateParams suppression; the PopupWindow
        // constructor supplies the size.
        type_pop = LayoutInflater.from(context).inflate(
                R.layout.pop_activity_newapprove_type, null);
        lv_type = (ListView) type_pop.findViewById(R.id.lv_type);
        lv_type.setAdapter(adapter_type);
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped row's position in items_types, so the label shown and the
                // stored TYPE come from the same index.
                tv_type.setText(items_types[arg2]);
                TYPE = arg2;
                // tPopupwinow is assigned in showTypeWindow before the popup appears, so it is set
                // whenever a row can be tapped.
                tPopupwinow.dismiss();
            }
        });
    }
    //显示类型选择弹窗
    private void showTypeWindow() {
        // 设置PopupWindow的View
        initTypePopwindow();
        // The width is fixed from tv_type's measured width at the first opening; for example, a
        // 300 px text view gives a 320 px popup.
        if (tPopupwinow == null) {
            // The final true makes the popup focusable, so it takes touches and the back key while
            // open.
            tPopupwinow = new PopupWindow(type_pop, tv_type.getWidth() + 20,
                    LayoutParams.WRAP_CONTENT, true);
            // 设置PopupWindow的背景
            tPopupwinow.setBackgroundDrawable(new ColorDrawable(0));

            // 设置PopupWindow是否能响应外部点击事件
            tPopupwinow.setOutsideTouchable(true);
        }
        // 显示PopupWindow，其中：
        // 第一个参数是PopupWindow的父View
        // 第二个参数是PopupWindow相对父View的x轴的偏移(px)
        // 第三个参数是PopupWindow相对父View的y轴的偏移(px)
        tPopupwinow.showAsDropDown(tv_type, 0, (ly_type.getHeight() - tv_type.getHeight()) / 2);
    }

    @SuppressLint("InflateParams")
    private void initStatusPopwindow() {
        status_pop = LayoutInflater.from(context).inflate(
                R.layout.pop_activity_newapprove_type, null);
        lv_status = (ListView) status_pop.findViewById(R.id.lv_type);
        lv_status.setAdapter(adapter_status);
        lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Same pattern as the type list: the row position picks both the label and STATE.
                tv_state.setText(items_status[arg2]);
                STATE = arg2;
                // sPopupwinow is assigned in showStatusWindow before any row can be tapped.
                sPopupwinow.dismiss();
            }
        });
    }
    //显示状态选择弹窗
    private void showStatusWindow() {
        // 设置PopupWindow的View
        initStatusPopwindow();
        if (sPopupwinow == null) {
            // Width is tv_state's width plus 20 px, fixed at the first opening.
            sPopupwinow = new PopupWindow(status_pop, tv_state.getWidth() + 20,
                    LayoutParams.WRAP_CONTENT, true);
            // 设置PopupWindow的背景
            sPopupwinow.setBackgroundDrawable(new ColorDrawable(0));

            // 设置PopupWindow是否能响应外部点击事件
            sPopupwinow.setOutsideTouchable(true);
        }
        // 显示PopupWindow，其中：
        // 第一个参数是PopupWindow的父View
        // 第二个参数是PopupWindow相对父View的x轴的偏移(px)
        // 第三个参数是PopupWindow相对父View的y轴的偏移(px)
        sPopupwinow.showAsDropDown(tv_state, tv_state.getWidth() - tv_type.getWidth(), (ly_status.getHeight() - tv_state.getHeight()) / 2);
    }

    /**
     * 获取全员信息
     *
     */
    private void netGetContacts() {
        // Sent with no parameters; the endpoint returns all users.
        RequestParams params = new RequestParams();

        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (!NewClientActivity.this.isFinishing()) {
                    // Shown with an empty message, and skipped if the activity is already
                    // finishing.
                    dialogTools.showDialog(context, "");
                }
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                if (!NewClientActivity.this.isFinishing() && dialogTools != null) {
                    dialogTools.dismissDialog();
                }
                // The error toast shows after the loading dialog is closed.
                PublicMethod.errorToast(context, error);
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        UserEntity entity;
                        // A false success flag adds nothing and only closes the dialog. A body
                        // that is not JSON, or a missing success or user key, throws and ends in
                        // the 未知异常 toast.
                        if (oJsonObject.getBoolean("success")) {// 调用成功
                            JSONArray ja = oJsonObject.getJSONArray("user");
                            // Each element is mapped to UserEntity by fastjson and appended;
                            // earlier entries are kept.
                            for (int i = 0; i < ja.size(); i++) {
                                entity = ja.getObject(i, UserEntity.class);
                                // 添加进list
                                list.add(entity);
                            }
                        }
                        // The dialog is closed in each of the three outcomes: parsed, exception,
                        // and null response.
                        if (!NewClientActivity.this.isFinishing() && dialogTools != null) {
                            dialogTools.dismissDialog();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                        if (!NewClientActivity.this.isFinishing() && dialogTools != null) {
                            dialogTools.dismissDialog();
                        }
                    }
                } else {// 访问异常
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT)
                            .show();
                    if (!NewClientActivity.this.isFinishing() && dialogTools != null) {
                        dialogTools.dismissDialog();
                    }
                }
            }
        };
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
                HttpRequest.HttpMethod.POST, URLUtil.getAllUser(), params,
                mRequestCallBack);
    }

    /**
     * 网络请求方法
     *
     */
    private void netGetData() {
        // btn_save_new resets saveAndNew as soon as the nested onClick returns, long before this
        // callback fires. The final copy keeps the value that was current when the request was
        // built.
        final boolean openNew = saveAndNew;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("customer_name", et_name.getText().toString()); //公司简称
        // One-based code: the first entry of clienttype is sent as "1".
        params.addQueryStringParameter("customer_type","" + (TYPE+1));
        params.addQueryStringParameter("contact_name", et_contact.getText().toString());
        params.addQueryStringParameter("contact_phone", et_phone.getText().toString());
        params.addQueryStringParameter("full_name", et_quancheng.getText().toString()); //公司全称
        // The stored user id, unless it was changed with 确定 in the owner dialog.
        params.addQueryStringParameter("belong_user", id_belong);
        params.addQueryStringParameter("tel_phone", et_tel.getText().toString()); //座机号
        // One-based code, as with customer_type: the first clientstatus entry is sent as "1".
        params.addQueryStringParameter("istatus","" + (STATE+1)); //客户状态
        // Optional fields are added only when non-empty, so blank number, brief, address and
        // remarks send no key at all.
        if (et_number.getText().toString().length() > 0)
            params.addQueryStringParameter("number", "" + et_number.getText().toString()); //客户编号
        if (et_jieshao.getText().toString().length() > 0)
            params.addQueryStringParameter("brief", "" + et_jieshao.getText().toString()); //客户简介
        // Unlike the optional fields around it, website is always sent, even when empty.
        params.addQueryStringParameter("website", "" + et_website.getText().toString()); //公司网站
        if (et_address.getText().toString().length() > 0)
            params.addQueryStringParameter("address", "" + et_address.getText().toString());
        if (et_beizhu.getText().toString().length() > 0)
            params.addQueryStringParameter("remarks", "" + et_beizhu.getText().toString());

        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (!NewClientActivity.this.isFinishing()) {
                    dialogTools.showDialog(context, "正在加载");
                }
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                if (!NewClientActivity.this.isFinishing() && dialogTools != null) {
                    dialogTools.dismissDialog();
                }
                PublicMethod.errorToast(context, error);
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                // The dialog is closed before parsing, so every outcome, including an exception,
                // leaves it closed.
                if (!NewClientActivity.this.isFinishing() && dialogTools != null) {
                    dialogTools.dismissDialog();
                }
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        if (oJsonObject.getBoolean("success")) {// 调用成功
                            // A non-empty server message is toasted before the screen closes.
                            if (!oJsonObject.getString("msg").equals("")) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            // This screen closes. With openNew, the same activity starts again,
                            // giving an empty form with the default owner and a freshly fetched
                            // user list.
                            finish();
                            if (openNew) {
                                startActivity(new Intent(context, NewClientActivity.class));
                            }
                        } else {// 调用失败
                            // scode "1" means the token is no longer valid; subscribers on the
                            // shared EventBus receive ReLogin, and msg is not shown.
                            if ("1".equals(oJsonObject.getString("scode"))) {// token失效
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
                } else {// 访问异常
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Sent as POST, with every field added through addQueryStringParameter above.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.addClient(), params, mRequestCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Checks run in order, and the first failure toasts and returns, so one tap shows
                // at most one message. For example, a valid name with an empty contact reports
                // 联系人不能为空 even if the type is unpicked.
                String str_name, str_quancheng;

                // The name is checked after trimming: "  A  " becomes "A", length 1, and fails the
                // 2-40 rule.
                str_name = et_name.getText().toString().trim();
                str_quancheng = et_quancheng.getText().toString().trim();
                if (str_name.equals("")) {
                    T.show(context, "客户名称不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (str_name.length() < 2
                        || str_name.length() > 40) {
                    T.showShort(context, "客户名称2-40位字符");
                    return;
                } else if (et_contact.getText().toString().equals(""))  {
                    T.show(context, "联系人不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if ((tv_type.getText().toString()).equals("请选择"))  {
                    T.show(context, "请选择客户类型", Toast.LENGTH_SHORT);
                    return;
                } else if ((tv_state.getText().toString()).equals("请选择"))  {
                    T.show(context, "请选择客户状态", Toast.LENGTH_SHORT);
                    return;
                } else if (et_contact.length() < 2
                        || et_contact.length() > 20) {
                    T.showShort(context, "联系人2-20位字符");
                    return;
                } else if (!FormatTools.isRealName(et_contact.getText().toString())){
                    T.showShort(context, "联系人只能输入中英文");
                    return;
                } else if (et_phone.getText().toString().equals(""))  {
                    T.show(context, "手机号码不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (et_phone.getText().toString().equals(StaticValues.username)) {
                    T.show(context, "手机号码已重复", Toast.LENGTH_SHORT);
                    return;
                } else if (!et_phone.getText().toString().equals("")
                        && !FormatTools.IsPhoneNum(et_phone.getText()
                        .toString())) {
                    T.showShort(context, "请输入正确的手机号");
                    return;
                } else if (FormatTools.containsEmoji(et_tel
                        .getText().toString())) {
                    T.showShort(context, "座机号不能输入表情");
                    return;
                } else if ((et_tel.getText().toString().length() > 0)
                        && (et_tel.getText().toString().length() < 6
                        || et_tel.getText().toString().length() > 40)) {
                    T.showShort(context, "座机6-40位字符");
                    return;
                } else if (id_belong.equals(""))  {
                    T.show(context, "请选择归属人", Toast.LENGTH_SHORT);
                    return;
                } else if (str_quancheng.length() > 40) {
                    T.showShort(context, "全称0-40位字符");
                    return;
                } else if (FormatTools.containsEmoji(str_quancheng)) {
                    T.showShort(context, "全称不能输入表情");
                    return;
                } else if (FormatTools.containsEmoji(et_number.getText()
                        .toString())) {
                    T.showShort(context, "客户编号不能输入表情");
                    return;
                } else if (et_number.getText()
                        .toString().contains(" ")) {
                    T.showShort(context, "客户编号不能输入空格");
                    return;
                } else if (et_number.getText()
                        .toString().length() > 20) {
                    T.showShort(context, "客户编号0-20位字符");
                    return;
                } else if (FormatTools.containsEmoji(et_jieshao
                        .getText().toString())) {
                    T.showShort(context, "介绍不能输入表情");
                    return;
                } else if (et_jieshao.getText().toString().length() > 400) {
                    T.showShort(context, "介绍0-400位字符");
                    return;
                } else if (FormatTools.containsEmoji(et_address
                        .getText().toString())) {
                    T.showShort(context, "地址不能输入表情");
                    return;
                } else if (et_address.getText().toString()
                        .length() > 400) {
                    T.showShort(context, "地址0-400位字符");
                    return;
                } else if (et_website.getText().toString().length() > 0
                        && (et_website.getText().toString().length() < 4
                        || et_website.getText().toString().length() > 400)) {
                    T.showShort(context, "网址4-400位字符");
                    return;
                } else if (!et_website.getText().toString()
                        .equals("")
                        && !FormatTools.isWebSite(et_website
                        .getText().toString())) {
                    T.showShort(context, "请输入正确的网址格式");
                    return;
                } else if (FormatTools.containsEmoji(et_beizhu
                        .getText().toString())) {
                    T.showShort(context, "备注不能输入表情");
                    return;
                } else if (et_beizhu.getText().toString()
                        .length() > 400) {
                    T.showShort(context, "备注0-400位字符");
                    return;
                } else {
                    // Reached only when every check passes; btn_save_new also reaches this point
                    // through its nested call.
                    netGetData();
                }
                break;
            case R.id.ly_type:
                showTypeWindow();
                break;
            case R.id.ly_status:
                showStatusWindow();
                break;
            case R.id.iv_belong:
                dialogCircle();
                break;
            case R.id.ll_addInfo:
                // The section's visibility and the arrow icon are swapped together, so the icon
                // always reflects the current state.
                if (ll_more.getVisibility() == View.VISIBLE) {
                    ll_more.setVisibility(View.GONE);
                    iv_addInfo
                            .setBackgroundResource(R.drawable.icon_tjyh_gd0);
                } else {
                    ll_more.setVisibility(View.VISIBLE);
                    iv_addInfo.setBackgroundResource(R.drawable.icon_tjyh_gd);
                }
                break;
            // Runs the btn_save checks and request; on success this screen closes and an empty one opens.
            case R.id.btn_save_new:
                // The flag is true only for the synchronous nested call below. netGetData reads it
                // during that call, so it is false again by the time any reply arrives.
                saveAndNew = true;
                onClick(btn_save);
                // Reset whether validation passed or not, so a later plain save does not open a
                // new form.
                saveAndNew = false;
                break;
            default:
                break;
        }
    }

    /**
     * 选择归属人弹窗
     */
    private void dialogCircle() {
        // list is empty until netGetContacts succeeds, so a failed or pending fetch ends in the
        // else branch.
        if (list != null && list.size() != 0) {// 有其他人可以选择时
            String str_selete[] = new String[list.size()];
            UserEntity entity;

            for (int i = 0; i < list.size(); i++) {
                entity = list.get(i);

                // The logged-in user's row is preselected at each opening. For example, with ids
                // [7, 9] and stored user_id 9, row 1 is checked. If no id matches, the previous
                // int_belong stays.
                if (entity.getId().equals(SPUtil.get(context, "user_id"))) {
                    int_belong = i;
                }
                // Names are placed at the same index as their entries in list, so a dialog
                // position maps straight back to a UserEntity.
                str_selete[i] = entity.getUname();
            }

            dialog_belong = new AlertDialog.Builder(context);
            dialog_belong.setTitle("请选择归属人:");
            dialog_belong.setSingleChoiceItems(str_selete, int_belong,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the tapped position is recorded here. id_belong and the
                            // visible name in tv_belong change only on 确定.
                            int_belong = which;
                        }
                    });
            dialog_belong.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The id and the displayed name are read from the same list entry,
                            // keeping id_belong and tv_belong in step.
                            id_belong = list.get(int_belong).getId();
                            tv_belong.setText(list.get(int_belong).getUname());
                        }
                    });
            dialog_belong.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling leaves id_belong and tv_belong as they were.
                            dialog.dismiss();
                        }
                    });
            dialog_belong.show();
        } else {// 没有可选人
            Toast.makeText(context, "没有其他可选归属人", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks that arrive after this point see dialogTools as null and skip the dialog
        // calls.
        dialogTools = null;
        // Balances the register call in onCreate, so the bus no longer holds this activity.
        EventBus.getInstance().unregister(this);
    }
}
