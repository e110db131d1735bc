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
 * 销售进度详情
 */
public class DetailSaleProgressActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to this activity in initView and used as the context for every toast, dialog, inflater
	 * and HTTP call below.
	 */
	private Context context;
	private DialogTools dialogTools;
	private ImageLoader imageLoader;
	/**
	 * Read from the intent extra "id" and sent as "id_" to the detail and comment-post requests,
	 * and as "td_id_" to the comment-list request.
	 */
	private String id;
	
	private TextView tv_title;
	
	/**
	 * The header block, which onSuccess of netGetData makes visible only once the detail request
	 * reports success.
	 */
	private RelativeLayout ly_clientlist;
	private TextView tv_face,tv_name,tv_content,tv_time;
	private LinearLayout ll_commentlist;
	private EditText et_pinglun;
	private Button btn_send;
	
	/**
	 * Holds the comment rows from the latest list response; netGetList clears it before refilling,
	 * so reloading after a post shows each comment once.
	 */
	private List<DetailInfoEntity> detailEntities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the layout so the comment box stays above the soft keyboard, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_detail_sale_plan);
		// Paired with the unregister call in onDestroy.
		EventBus.getInstance().register(this);
		
		// Must be read before netGetData runs, because every request sends this value.
		id=getIntent().getStringExtra("id");
		
		// initView assigns the fields that setLisener and the title call use, so it has to run
		// first; the network load comes last, once all views exist.
		initView();
		setLisener();
		tv_title.setText("销售进度详情");
		
		// Starts the chain: the detail request, and on its success the comment list.
		netGetData();
	}
	
	private void initView() {
		context=this;
		dialogTools=new DialogTools();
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
		
		
		// Created here so that netGetList and updateList never see a null list.
		detailEntities=new ArrayList<DetailInfoEntity>();
	}
	
	private void setLisener() {
		btn_send.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order: empty, then emoji, then length. For example "a" passes the first
		// two and is rejected at length 1, while 400 characters are accepted and 401 are not;
		// String.length counts UTF-16 units.
		switch (v.getId()) {
		case R.id.btn_send:
			if(et_pinglun.getText().toString().length()==0){
				Toast.makeText(context,"评论内容不能为空",Toast.LENGTH_SHORT).show();
			}else{
				if(FormatTools.containsEmoji(et_pinglun.getText().toString())){
					T.showShort(context,"评论内容不能输入表情");
				}else if (et_pinglun.getText().toString().length()<2|| et_pinglun.getText().toString().length()>400){
					Toast.makeText(context, "评论内容2-400位字符", Toast.LENGTH_SHORT).show();
				}else{
					// netGetComment reads the text from the field again rather than taking it as
					// an argument.
					netGetComment();
				}
			}
			break;
		}	
		
	}

	//销售进度详情
	private void netGetData() {
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id);

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The null check matters after onDestroy, which clears dialogTools, and
				// isFinishing stops a dialog from opening on a closing screen.
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if(oJsonObject.getBoolean("success")){
							ly_clientlist.setVisibility(View.VISIBLE);
							JSONObject jo=oJsonObject.getJSONObject("salesProgress");
							String name=jo.getString("customer_name");
							// The avatar letter is the last character of the customer name, e.g.
							// "张三" gives "三".
							String tx=""+name.charAt(name.length()-1);
							tv_face.setText(tx);
							tv_face.setBackgroundResource(R.drawable.icon_tv_face_juxing);
							String text=jo.getString("text");
							
							tv_name.setText(name);
							tv_time.setText(""+jo.getString("create_time"));
							tv_content.setText(text);
							// The comment list loads only after the detail succeeds, so comments
							// never show under an empty header.
							netGetList();
						}else{						
							ErrUtilLogin el=new ErrUtilLogin();
							if(el.isOvertime(context,oJsonObject)){
								el.login();			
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.looksprogressInfo(), params,
				mRequestCallBack);
	}
	
	//获取评论列表
	private void netGetList() {
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("td_id_", id);
		params.addQueryStringParameter("qt", "2");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.showDialog(context, "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if(oJsonObject.getBoolean("success")){//请求成功
							// Cleared first so that repeated calls, such as the reload after
							// posting, replace the rows instead of appending to them.
							detailEntities.clear();
							JSONArray jsonArray=oJsonObject.getJSONArray("rows");
							// An empty "rows" array hides the list here, and updateList hides it
							// again for a size of zero, so both paths end hidden.
							if(jsonArray.size()!=0){
								for(int i=0;i<jsonArray.size();i++){
									// fastjson maps each row object onto a DetailInfoEntity by its
									// field names.
									detailEntities.add(jsonArray.getObject(i, DetailInfoEntity.class));
								}
							}else{
								ll_commentlist.setVisibility(View.GONE);
							}
							
							updateList();
						}else{
							if("1".equals(oJsonObject.getString("scode"))){//会话超时
								EventBus.getInstance().post(new ReLogin());
							}else if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.querycomment(), params,mRequestCallBack);
	}
	
	/**
	 * Rebuilds the whole comment list on each call: it removes the old views, then inflates one
	 * item_detail_sale row per entity in list order.
	 */
	private void updateList() {
		ll_commentlist.removeAllViews();
		if(detailEntities.size()==0){
			ll_commentlist.setVisibility(View.GONE);
		}else{
			ll_commentlist.setVisibility(View.VISIBLE);
			for(int i=0;i<detailEntities.size();i++){
				DetailInfoEntity entity=detailEntities.get(i);
				View view=LayoutInflater.from(context).inflate(R.layout.item_detail_sale,null);
				LinearLayout ll=(LinearLayout) view.findViewById(R.id.ll_iteminfolist);
				ImageView iv_face=(ImageView)ll.findViewById(R.id.iv_face);
				TextView tv_face=(TextView)ll.findViewById(R.id.tv_face);
				TextView tv_name=(TextView)ll.findViewById(R.id.tv_name);
				TextView tv_content=(TextView)ll.findViewById(R.id.tv_content);
				TextView tv_time=(TextView)ll.findViewById(R.id.tv_time);
				tv_name.setText(entity.getUname());
				tv_content.setText(entity.getText());
				tv_time.setText(entity.getCreate_time());
				// With no picture URL, a letter avatar takes the place of the image: the last
				// character of uname, e.g. "李四" gives "四", and a null or empty name gives empty
				// text.
				if(entity.getUser_pic()==null || entity.getUser_pic().equals("")){
					iv_face.setVisibility(View.GONE);
					tv_face.setVisibility(View.VISIBLE);
					String uname=entity.getUname();
					String tx=(uname==null || uname.length()==0)?"":""+uname.charAt(uname.length()-1);
					tv_face.setText(tx);
				}else{
					// Loads the picture URL into the image view through the shared ImageLoader
					// instance.
					imageLoader.displayImage(entity.getUser_pic(), iv_face);
				}
				
				// the last item has no divider line
				if(i==detailEntities.size()-1){
					View view_line=ll.findViewById(R.id.view_line);
					view_line.setVisibility(View.GONE);
				}
				
				// Rows are appended in list order, so the item at index size-1 is the one drawn
				// last.
				ll_commentlist.addView(ll);
			}
		}
	}

	

	/**
	 * Sends "id_", qt "2" and the typed text to the add-comment URL. On success it shows the
	 * server message, clears the input and calls netGetList so the new comment appears; on failure
	 * it shows the message if one is given.
	 */
	private void netGetComment() {
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id);
		params.addQueryStringParameter("qt", "2");
		params.addQueryStringParameter("text", et_pinglun.getText().toString());

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.showDialog(context, "正在评论");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialogTools != null && !DetailSaleProgressActivity.this.isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if(oJsonObject.getBoolean("success")){
							Toast.makeText(context,oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// The box is cleared before the reload so a second tap does not resend
							// the same text.
							et_pinglun.setText("");
							netGetList();
						}else if(!oJsonObject.getString("msg").equals("")){
							Toast.makeText(context,oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.addsplancomment(), params,mRequestCallBack);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with onPause to time each visit to the screen.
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
		// Callbacks that arrive after this point skip the dialog calls, because the field is
		// then null.
		dialogTools=null;
		// Stops EventBus delivery to this destroyed activity, matching the register call in
		// onCreate.
		EventBus.getInstance().unregister(this);
	}
}
