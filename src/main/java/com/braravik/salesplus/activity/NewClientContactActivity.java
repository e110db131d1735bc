/*
 * Collects a new contact's name, mobile number, job title and optional landline, email, QQ and
 * WeChat for the record whose id arrives in the launching intent. When the send button is pressed,
 * each field is checked in a fixed order, and the values are posted to the add-contact URL. The
 * send button stays disabled while a request is pending, and either callback enables it again. A
 * success flag sets result code 1 and finishes the activity, while a failure with scode "1" posts
 * a ReLogin event instead of showing a message. The activity registers with the app's EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

public class NewClientContactActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Read from the intent extra "id" and sent as the id_ parameter; if the extra is absent, the
     * string concatenation sends the text "null".
     */
    private String id;

    private DialogTools dialogTools;
    private TextView tv_title;
    private EditText et_name, et_phone, et_job, et_telephone, et_email, et_qq, et_wechat;
    private Button btn_send;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_client_contact);
        EventBus.getInstance().register(this);

        // The id is read before the views are bound, and it is only used later, when the request
        // is built.
        id = getIntent().getStringExtra("id");
        initView();
        setLisener();

        tv_title.setText("添加联系人");

    }

    private void initView() {
        // context is set here, so onClick and the request callbacks depend on initView having run
        // first.
        context = this;
        dialogTools = new DialogTools();
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_job = (EditText) findViewById(R.id.et_job);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_email = (EditText) findViewById(R.id.et_email);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        btn_send = (Button) findViewById(R.id.btn_send);
    }

    private void setLisener() {
        btn_send.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_send:
            String phone = et_phone.getText().toString();

            String telephone = et_telephone.getText().toString();
            String email = et_email.getText().toString();
            String qq = et_qq.getText().toString();
            String wechat = et_wechat.getText().toString();

            // Only the first failing check shows a message, and later fields are not examined
            // until earlier ones pass. For example, a 1-character name skips this branch and stops
            // at the 2-20 length check below.
            if (et_name.getText().toString().length() == 0) {
                Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
            } else if ((et_name.getText().toString().length() < 2) || (et_name.getText().toString().length() > 20)) {
                T.showShort(context, "姓名2-20位字符");
            } else if (phone.length() == 0) {
                Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
            } else if (phone.length() != 0 && !FormatTools.IsPhoneNum(phone)) {
                T.showShort(context, "请输入正确的手机号");
            } else if (et_job.getText().toString().length() > 0
                    && et_job.getText().toString().length() > 40) {
                T.showShort(context, "职务0-40位字符");
            } else if (!FormatTools.isClientName(et_job.getText().toString())) {
                T.showShort(context, "职务只能输入中英文");
            } else if ((telephone.length() > 0)
                    && ((telephone.length() < 6) || (telephone.length() > 40))) {
                T.showShort(context, "电话6-40位字符");
            } else if (FormatTools.containsEmoji(telephone)) {
                T.showShort(context, "电话号码不能输入表情");
            } else if (phone.equals(StaticValues.username)) {
                T.show(context, "联系方式已重复", 0);
            } else if ((email.length() > 0)
                    && ((email.length() < 6) || (email.length() > 40))) {
                T.showShort(context, "邮箱6-40位字符");
            }else if (email.length()>0&&!FormatTools.isEmail(email)){
                T.showShort(context, "请输入正确的邮箱");
            } else if ((qq.length() > 0) && ((qq.length() < 5) || (qq.length() > 20))) {
                T.showShort(context, "QQ5-20位字符");
            } else if (qq.length() > 0 && !FormatTools.IsQQNum(qq)) {
                T.showShort(context, "请输入正确的QQ号");
            } else if ((wechat.length() > 0)
                    && ((wechat.length() < 4) || (wechat.length() > 40))) {
                T.showShort(context, "微信4-40位字符");
            } else if (FormatTools.containsEmoji(wechat)) {
                T.showShort(context, "微信号不能输入表情");
            } else if (wechat.length() > 0 && !FormatTools.IsWeixinNum(wechat)) {
                T.showShort(context, "请输入正确的微信号");
            } else {

                // Disabling the button blocks a second submit while the request is pending; both
                // onFailure and onSuccess make it clickable again.
                btn_send.setClickable(false);
                netGetData();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Reads the views again rather than reusing onClick's locals, so it sends whatever they hold
     * at this point. name, phone and job are always added. The four optional fields are added only
     * when non-empty, so blank values are never sent for them.
     */
    private void netGetData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id_", "" + this.id);
        params.addQueryStringParameter("name", "" + et_name.getText().toString());
        params.addQueryStringParameter("phone", "" + et_phone.getText().toString());
        params.addQueryStringParameter("job", "" + et_job.getText().toString());
        String telephone = et_telephone.getText().toString();
        String email = et_email.getText().toString();
        String qq = et_qq.getText().toString();
        String wechat = et_wechat.getText().toString();
        if (!(telephone.length() == 0)) {
            params.addQueryStringParameter("telephone", telephone);
        }
        if (!(email.length() == 0)) {
            params.addQueryStringParameter("email", email);
        }
        if (!(qq.length() == 0)) {
            params.addQueryStringParameter("QQ", qq);
        }
        if (!(wechat.length() == 0)) {
            params.addQueryStringParameter("wechat", wechat);
        }

        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The isFinishing checks keep the dialog from being shown or dismissed on an
                // activity that is closing.
                if (!isFinishing()) {
                    dialogTools.showDialog(context, "");
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The null check is needed because onDestroy sets dialogTools to null, and a
                // callback can arrive after that.
                if (!isFinishing() && dialogTools != null) {
                    dialogTools.dismissDialog();
                }
                PublicMethod.errorToast(context, error);
                btn_send.setClickable(true);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isFinishing() && dialogTools != null) {
                    dialogTools.dismissDialog();
                }

                btn_send.setClickable(true);
                if (responseInfo!=null) {
                    try {

                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        // When success is true, a non-empty msg is shown, result code 1 is
                        // returned to the caller, and the activity closes.
                        if (oJsonObject.getBoolean("success")) {
                            if (!oJsonObject.getString("msg").equals("")) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            setResult(1);
                            finish();
                        }else {
                            // An scode of "1" posts a ReLogin event without showing msg; any other
                            // failure shows the server's msg only when it is non-empty.
                            if("1".equals(oJsonObject.getString("scode"))){
                                EventBus.getInstance().post(new ReLogin());
                            }else {
                                if ("".equals(oJsonObject.getString("msg"))) {
                                } else {
                                    Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception while parsing or reading fields, such as a body that is
                        // not JSON, ends in a generic toast; the button has already been
                        // re-enabled above.
                        e.printStackTrace();
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null responseInfo gets its own toast and skips parsing entirely.
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }

        };

        // The request uses POST through the httpGetData helper with a StaticValues.TIMEOUT limit,
        // and the params are still added as query-string parameters.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
                URLUtil.addcontactperson(), params, mRequestCallBack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics onResume call is paired with the onPause call below so the screen's
        // session is timed.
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
        // The dialog is dismissed and dialogTools is set to null so that late callbacks skip
        // dismissal. The unregister call matches the register call in onCreate.
        dialogTools.dismissDialog();
        dialogTools = null;
        EventBus.getInstance().unregister(this);
    }
}
