/*
 * Shows one contact person's details. The id from the launching intent is posted to the
 * look-contact-person endpoint, and the JSON reply fills the name, job, phone, telephone, email,
 * QQ and WeChat fields. Tapping ll_new opens ModifyClientContactActivity for the same id, and the
 * details are fetched again when that screen returns result code 1 for request 1. A DialogTools
 * loading dialog is shown while each request runs, and onDestroy nulls it so that late replies
 * skip dismissing it. The activity stays registered with the app's EventBus for its whole lifetime
 * and reports resume and pause to Umeng analytics.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 联系人详情
 */
public class DetailClientContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initView and set to null in onDestroy; both HTTP callbacks test for null before
     * dismissing the dialog.
     */
    private DialogTools dialogTools;
    private Context context;
    /**
     * Contact id read from the intent extra "id". It is sent as the request parameter and passed
     * on unchanged to the edit screen.
     */
    private String id;

    private TextView tv_title, tv_name, tv_job, tv_phone, tv_telephone, tv_email, tv_qq, tv_wechat;
    private LinearLayout ll_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_client_contact);
        // Paired with the unregister call in onDestroy, so this instance is subscribed from
        // creation until destruction.
        EventBus.getInstance().register(this);

        id = getIntent().getStringExtra("id");

        // 初始化界面
        initView();
        // 设置绑定事件
        setLisener();

        tv_title.setText("联系人详情");
        // Makes ll_new visible so the edit entry handled in onClick can be tapped.
        ll_new.setVisibility(View.VISIBLE);

        // 联网请求数据
        netGetData();
    }

    private void initView() {
        // context is assigned here, so initView must run before netGetData, whose callbacks use it
        // for the dialog and toasts.
        context = this;
        dialogTools = new DialogTools();

        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_new = (LinearLayout) findViewById(R.id.ll_new);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
    }

    private void setLisener() {
        ll_new.setOnClickListener(this);
    }

    private void netGetData() {
        RequestParams params = new RequestParams();
        // This endpoint expects the key "id_". Concatenating with "" turns a missing extra into
        // the text "null" instead of throwing.
        params.addQueryStringParameter("id_", "" + id);

        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Skips showing the dialog once the activity is finishing, because its window may
                // no longer accept new dialogs.
                if (!DetailClientContactActivity.this.isFinishing())
                    dialogTools.showDialog(context, "");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialogTools != null && !DetailClientContactActivity.this.isFinishing())
                    dialogTools.dismissDialog();

                PublicMethod.errorToast(context, error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialogTools != null && !DetailClientContactActivity.this.isFinishing())
                    dialogTools.dismissDialog();

                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        // getBoolean returns a Boolean. If the reply has no "success" key,
                        // unboxing null throws, and the catch below shows the generic error toast.
                        if (oJsonObject.getBoolean("success")) {

                            // An scode of "1" posts a ReLogin event. Otherwise a non-empty msg is
                            // shown as a toast. In both cases the contact fields below are still
                            // filled from the same reply.
                            if ("1".equals(oJsonObject.getString("scode"))) {
                                EventBus.getInstance().post(new ReLogin());
                            } else if (!"".equals(oJsonObject.getString("msg"))) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                            // If "contact_person" is absent, jo is null and the next getString
                            // throws; that case is also handled by the catch.
                            JSONObject jo = oJsonObject.getJSONObject("contact_person");

                            tv_name.setText(jo.getString("name"));
                            tv_phone.setText(jo.getString("phone"));
                            tv_job.setText(jo.getString("job"));

                            String telephone = jo.getString("telephone");
                            String email = jo.getString("email");
                            String qq = jo.getString("QQ");
                            String wechat = jo.getString("wechat");

                            // These four fields fall back to an empty string when their keys are
                            // absent from the reply.
                            tv_telephone.setText(telephone == null ? "" : telephone);
                            tv_email.setText(email == null ? "" : email);
                            tv_qq.setText(qq == null ? "" : qq);
                            tv_wechat.setText(wechat == null ? "" : wechat);

                        } else {
                            // On success=false, ErrUtilLogin checks the reply for a session
                            // timeout and starts a login only if one is found.
                            ErrUtilLogin el = new ErrUtilLogin();
                            if (el.isOvertime(context, oJsonObject))
                                el.login();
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
        // Sent as POST, with the id as a query parameter and StaticValues.TIMEOUT as the timeout.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.lookcontactperson(), params, mRequestCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_new:
                // Request code 1 is checked in onActivityResult to refresh the details after
                // editing.
                startActivityForResult(new Intent(context, ModifyClientContactActivity.class).putExtra("id", id), 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1 together with resultCode 1 triggers a reload. Any other result, such
        // as RESULT_CANCELED (0), leaves the shown data as it is.
        if (resultCode == 1 && requestCode == 1) {
            netGetData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // With the helper set to null, callbacks that arrive after destruction skip dismissDialog
        // through their null checks.
        dialogTools = null;
        EventBus.getInstance().unregister(this);
    }
}
