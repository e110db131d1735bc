/*
 * Shows one sales plan, identified by the "id" intent extra, with its comments below it, and lets
 * the user post a new comment. onCreate binds the views and then calls netGetData to fetch the
 * plan. Only a successful plan load calls netGetList, which refills detailEntities and has
 * updateList rebuild the comment rows. The send button validates the input before netGetComment
 * posts it; a successful post clears the box and calls netGetList again. Every request shows the
 * shared dialogTools dialog in onStart and dismisses it when a result arrives.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.entity.DetailInfoEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 销售计划详情
 */
public class DetailSalePlanActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to this in initView; the request callbacks use it for toasts, dialogs and inflating
	 * comment rows.
	 */
	private Context context;
	/** 标题栏 */
	private TextView tv_title;
	/** 数据加载框*/
	private DialogTools dialogTools;
	/**
	 * The loader's shared instance; updateList uses it only to load commenters' avatar URLs.
	 */
	private ImageLoader imageLoader;
	/** ID */
	private String id;
	
	
	/**
	 * 原始 
	 */
	private TextView tv_face,tv_name,tv_content,tv_time;
	/**
	 * 评论
	 */
	private EditText et_pinglun;
	/**
	 * 发送按钮
	 */
	private Button btn_send;
	/**
	 *评论显示列表
	 */
	private LinearLayout ll_commentlist;
	/** 列表数据 */
	private List<DetailInfoEntity> detailEntities;
	/**
	 * Plan header container, set visible only once the plan request succeeds.
	 */
	private RelativeLayout ly_clientlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//支持键盘遮盖时让输入框随之上移
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		setContentView(R.layout.activity_detail_sale_plan);
		// Must stay paired with the unregister call in onDestroy.
		EventBus.getInstance().register(this);
		// Sent as id_ when loading the plan and posting a comment, and as td_id_ when listing
		// comments; null if the extra is absent.
		id=getIntent().getStringExtra("id");
		// initView must run before setLisener, the title text and netGetData, since all of them
		// use the views it looks up.
		initView();
		setLisener();
		tv_title.setText("销售计划详情");
		netGetData();
	}
	
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		imageLoader=ImageLoader.getInstance();
		tv_title=(TextView) findViewById(R.id.tv_title);
		
		ly_clientlist=(RelativeLayout) findViewById(R.id.ly_clientlist);
		tv_face=(TextView) findViewById(R.id.tv_face);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_time=(TextView) findViewById(R.id.tv_time);
		ll_commentlist=(LinearLayout) findViewById(R.id.ll_commentlist);
		et_pinglun=(EditText) findViewById(R.id.et_pinglun);
		btn_send=(Button) findViewById(R.id.btn_send);
		
		// Created empty here so netGetList can clear and refill the same list on every refresh.
		detailEntities=new ArrayList<DetailInfoEntity>();
	}
	
	private void setLisener() {
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Checks run in order: empty, then emoji, then length; only input passing all three is
			// posted. With "a", the length toast appears because 1 < 2. String.length counts
			// UTF-16 units.
			if(et_pinglun.getText().toString().length()==0){
				Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else {
				if(FormatTools.containsEmoji(et_pinglun.getText().toString())){
					T.showShort(context, "评论内容不能输入表情");
				}else {
					if(et_pinglun.getText().toString().length()<2||et_pinglun.getText().toString().length()>400){
						Toast.makeText(context, "评论内容2-400位字符", Toast.LENGTH_SHORT).show();
					}else {
						netGetComment();
					}
				}
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * 获取销售计划详情
	 */
	private void netGetData() {
		RequestParams params = new RequestParams();
		// The plan is looked up by the id from the launching intent.
		params.addQueryStringParameter("id_",id);
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();

				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						// A missing "success" key makes getBoolean return null, and unboxing it
						// throws; the catch below turns that into the "未知异常" toast.
						if (oJsonObject.getBoolean("success")) {
							ly_clientlist.setVisibility(View.VISIBLE);
							JSONObject jo=oJsonObject.getJSONObject("salesPlan");
							String name=jo.getString("customer_name");
							// The avatar text is the last character of the customer name; for
							// example, "张三" gives "三".
							String tx=name.charAt(name.length()-1)+"";
							tv_face.setText(tx);
							tv_face.setBackgroundResource(R.drawable.icon_tv_face_juxing);
							String text=jo.getString("text");
							tv_name.setText(name);
							tv_time.setText(jo.getString("create_time")+"");
							tv_content.setText(text);
							// Chained here so comments load only after the plan itself has loaded.
							netGetList();
						}else{
							// On failure the only action is the session check; if the session
							// timed out, the user is logged in again, and otherwise nothing is
							// shown.
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								 el.login();
							} 
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常",Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Sent as POST, with the parameters added as query-string values.
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST,URLUtil.looksplanInfo() , params, mRequestCallBack);
	}
	/**
	 * 获取评论列表
	 */
	private void netGetList() {
		RequestParams params = new RequestParams();
		// Comments are listed by td_id_ with qt fixed at "1", matching the qt sent when a comment
		// is posted.
		params.addQueryStringParameter("td_id_",id);
		params.addQueryStringParameter("qt","1");
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();

				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// Cleared first so that the refresh after posting does not append
							// duplicates of earlier rows.
							detailEntities.clear();
							JSONArray jsonArray =  oJsonObject.getJSONArray("rows");
							if(jsonArray.size() != 0){
								for (int i = 0; i < jsonArray.size(); i++) {
									detailEntities.add(jsonArray.getObject(i, DetailInfoEntity.class));
								}	
							}else {
								// Hides the list for zero rows; updateList below reaches the same
								// result through its own size check.
								ll_commentlist.setVisibility(View.GONE);
							}
							updateList();
						} else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						} else if(!"".equals(oJsonObject.getString("msg"))){
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常",Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST,URLUtil.querycomment() , params, mRequestCallBack);
	}



	
	private void updateList() {
		// Old rows are removed before rebuilding, because each refresh inflates a fresh view for
		// every comment.
		ll_commentlist.removeAllViews();
		if(detailEntities.size()==0){
			ll_commentlist.setVisibility(View.GONE);
		}else {
			ll_commentlist.setVisibility(View.VISIBLE);
			for (int i = 0; i < detailEntities.size(); i++) {
				DetailInfoEntity entity=detailEntities.get(i);
				LinearLayout layout =(LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_detail_sale, null).findViewById(R.id.ll_iteminfolist);
				ImageView iv_face=(ImageView) layout.findViewById(R.id.iv_face);
				TextView tv_face=(TextView) layout.findViewById(R.id.tv_face);
				TextView tv_name=(TextView) layout.findViewById(R.id.tv_name);
				TextView tv_content=(TextView) layout.findViewById(R.id.tv_content);
				TextView tv_time=(TextView) layout.findViewById(R.id.tv_time);
				tv_name.setText(entity.getUname());
				tv_content.setText(entity.getText());
				tv_time.setText(entity.getCreate_time());
				// The picture URL is used when it is present; otherwise the image is hidden and a
				// text badge shows the last character of uname, so "李四" shows "四", and a null or
				// empty name shows "".
				if(entity.getUser_pic()!=null&&!entity.getUser_pic().equals("")){
					imageLoader.displayImage(entity.getUser_pic(), iv_face);
				}else {
					iv_face.setVisibility(View.GONE);
					tv_face.setVisibility(View.VISIBLE);
					String uname = entity.getUname();
					String tx = (uname == null || uname.length() == 0) ? "" : uname.charAt(uname.length() - 1) + "";
					tv_face.setText(tx);
				}
				// Hides the divider on the last row only; with 3 comments, rows 0 and 1 keep their
				// line and row 2 loses it.
				if(i==detailEntities.size()-1){
					View view_line=(View) layout.findViewById(R.id.view_line);
					view_line.setVisibility(View.GONE);
				}
				ll_commentlist.addView(layout);
			}
		}
		
	}
	
	
	/**
	 * 添加评论
	 */
	private void netGetComment() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_",id);
		params.addQueryStringParameter("qt","1");
		// The text is sent as typed; onClick has already enforced the 2 to 400 length and the
		// no-emoji rule.
		params.addQueryStringParameter("text",et_pinglun.getText().toString());
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!isFinishing()) {
					// Unlike the two fetches, this dialog shows a message while the comment is
					// being sent.
					dialogTools.showDialog(context, "正在评论");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing() && dialogTools != null) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// The input is cleared and the list refetched, so the new comment
							// appears from the server's copy rather than from a local insert.
							et_pinglun.setText("");
							netGetList();
						} else if ("1".equals(oJsonObject.getString("scode"))) {
							EventBus.getInstance().post(new ReLogin());
						} else if(!"".equals(oJsonObject.getString("msg"))){
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "未知异常",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常",Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,HttpRequest.HttpMethod.POST,URLUtil.addsplancomment() , params, mRequestCallBack);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starts Umeng analytics session tracking; it pairs with MobclickAgent.onPause in onPause.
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
		// dialogTools is null after destroy; callbacks check for that before dismissing it.
		dialogTools = null;
		// Balances the register in onCreate so the bus no longer holds this finished activity.
		EventBus.getInstance().unregister(this);
	}
}
