/*
 * Shows one announcement. The id from the launching intent is posted to the look-notice endpoint,
 * and the reply's "notice" object supplies the title and body text. A DialogTools loading dialog
 * covers the request and is dismissed on success or failure. A reply with success=false goes
 * through ErrUtilLogin to detect an expired session and log in again.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

/**
 * 公告详情
 */
public class DetailGongGaoActivity extends BaseActivity {
    private DialogTools dialogTools;
    private Context context;
    private String id;
    private TextView tv_title, tv_gg_title, tv_gg_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, because Android throws once
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail_gong_gao);

        // A missing extra gives null here, which becomes the text "null" in the request parameter.
        id = getIntent().getStringExtra("id");

        // 初始化界面
        initView();

        tv_title.setText("公告详情");

        // 联网请求数据
        netGetData();
    }

    private void initView() {
        context = this;
        dialogTools = new DialogTools();

        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_gg_title = (TextView) findViewById(R.id.tv_gg_title);
        tv_gg_content = (TextView) findViewById(R.id.tv_gg_content);
    }

    private void netGetData() {
        RequestParams params = new RequestParams();
        // This endpoint takes the key "id", unlike the contact details request, which uses "id_".
        params.addQueryStringParameter("id", "" + id);

        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (!DetailGongGaoActivity.this.isFinishing())
                    dialogTools.showDialog(context, "");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!DetailGongGaoActivity.this.isFinishing())
                    dialogTools.dismissDialog();

                PublicMethod.errorToast(context, error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // dialogTools is null after onDestroy, so this check keeps a late reply from
                // dereferencing it.
                if (!DetailGongGaoActivity.this.isFinishing() && dialogTools != null)
                    dialogTools.dismissDialog();

                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        // A reply without "success" unboxes null here and ends in the catch, which
                        // shows the generic error toast.
                        if (oJsonObject.getBoolean("success")) {

                            // If "notice" is absent, jb_notice is null and the following getString
                            // throws; the catch handles that case too.
                            JSONObject jb_notice = oJsonObject.getJSONObject("notice");

                            String notice_name = jb_notice.getString("notice_name");
                            tv_gg_title.setText(notice_name == null ? "" : notice_name);
                            String content = jb_notice.getString("content");
                            // A null title or content is shown as empty text rather than passed to
                            // setText.
                            tv_gg_content.setText(content == null ? "" : content);

                        } else {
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
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.looknotice(), params, mRequestCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the success callback's null check skip dismissing the dialog when a reply arrives
        // after destruction.
        dialogTools = null;
    }
}
