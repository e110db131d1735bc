/*
 * Shows one information item named by the "id" intent extra. netGetData loads its title, type,
 * sender, date and plain-text content, and only when that succeeds does it start netGetFile (one
 * placeholder icon per attachment) and netGetList (a paged comment list). Pull-to-refresh and
 * load-more set page and pullMode before calling netGetList, whose callbacks end in finishPull to
 * close the gesture. The send button checks the comment text and posts it through netGetComment,
 * which returns to page 1 and reloads the comments. onNewIntent repeats the whole load for a new
 * id.
 */
package com.braravik.salesplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableScrollView;
import com.braravik.salesplus.entity.DetailInfoEntity;
import com.braravik.salesplus.entity.FileEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and pull listener; page, rows, pullMode and isRefresh are shared between
 * the gesture handlers and the netGetList callbacks.
 */
public class DetailInfoActivity extends BaseActivity implements
		View.OnClickListener,PullToRefreshLayout.OnRefreshListener {

	private LinearLayout ll_back,ll_img,ll_detaillist,ll_bottom;
	/**
	 * Holds one decoded launcher icon per attachment; netGetFile clears it together with ll_img
	 * before rebuilding.
	 */
	private List<Bitmap> bitmap = new ArrayList<Bitmap>();
	private TextView tv_title,tv_send,tv_date,tv_info_title,tv_type,tv_content;
	private Button btn_send;
	private EditText et_pinglun;
	private Context context;
	private PullToRefreshLayout ll_refresh;
	private PullableScrollView lv_refresh;
	private DialogTools dialog;
	/**
	 * Page size sent with every comment request.
	 */
	private int rows = 10;
	/**
	 * One-based page number: refresh, a new comment and a new intent reset it to 1, load more
	 * increments it, and finishPull steps it back after a failed load more.
	 */
	private int page = 1;
	/**
	 * Outcome of the latest netGetList response, handed to finishPull; it is true only after a
	 * response whose success flag is true.
	 */
	private boolean isRefresh = true;
	// Pull gesture waiting for netGetList to answer: 0 = none, 1 = refresh, 2 = load more.
	private int pullMode = 0;
	private ImageLoader imgloader;
	private LayoutInflater inflater;
	/**
	 * Comments gathered across pages; cleared only when a page-1 response succeeds.
	 */
	private List<DetailInfoEntity> detailEntities;
	private List<FileEntity> list_file;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);
		EventBus.getInstance().register(this);
		id = getIntent().getStringExtra("id");
		initView();
		setLisener();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("信息详情");
		// Stays hidden until updateList receives at least one comment.
		ll_detaillist.setVisibility(View.GONE);
		netGetData();
	}
	
	private void initView(){
		context = this;
		dialog = new DialogTools();
		detailEntities = new ArrayList<DetailInfoEntity>();
		list_file = new ArrayList<FileEntity>();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_info_title = (TextView) findViewById(R.id.tv_info_title);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (TextView) findViewById(R.id.tv_content);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		btn_send = (Button) findViewById(R.id.btn_send);
		ll_refresh = (PullToRefreshLayout) findViewById(R.id.ll_refresh);
		lv_refresh = (PullableScrollView) findViewById(R.id.lv_refresh);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		ll_detaillist = (LinearLayout) findViewById(R.id.ll_detaillist);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		inflater = getLayoutInflater();
		imgloader = ImageLoader.getInstance();
	}

	private void setLisener(){
		btn_send.setOnClickListener(this);
		ll_refresh.setOnRefreshListener(this);
	}
	
	/**
	 * Adds a launcher icon for each file entry rather than the file's own content, e.g. three rows
	 * give three icons appended to ll_img.
	 */
	private void updateFileList(){
		for(int i = 0; i<list_file.size(); i++){
			Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			bitmap.add(bit);
			initListViews(bit,i);
		}
	}
	
	private void initListViews(Bitmap bm,int i) { 
        ImageView img = new ImageView(context); 
        img.setImageBitmap(bm); 
        // ViewGroup.LayoutParams takes pixels, so the icon is 50 by 50 pixels whatever the screen
        // density.
        img.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
        img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
        ll_img.addView(img);
	}
	
	/**
	 * Maps pullMode to the matching finish call with state 0 or 1. After a failed load more, page
	 * goes back one, e.g. a failed page 3 leaves page 2, so the next load more asks for page 3
	 * again. Resetting pullMode to 0 makes netGetList calls not started by a gesture, such as the
	 * first load or the one after a comment, leave the pull layout alone.
	 */
	private void finishPull(boolean ok){
		if (pullMode == 1) {
			ll_refresh.refreshFinish(ok ? 0 : 1);
		} else if (pullMode == 2) {
			if (!ok) {
				page--;
			}
			ll_refresh.loadmoreFinish(ok ? 0 : 1);
		}
		pullMode = 0;
	}
	
	/**
	 * Rebuilds every row from detailEntities on each call, not only the newest page, so rows
	 * appear in the order they were accumulated.
	 */
	private void updateList(){
		ll_detaillist.removeAllViews();
		if(detailEntities.size()==0){
			ll_detaillist.setVisibility(View.GONE);
		}else{
			ll_detaillist.setVisibility(View.VISIBLE);
			for(int i = 0 ;i<detailEntities.size();i++){
				DetailInfoEntity entity = detailEntities.get(i);
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_detail_info, null).findViewById(R.id.ll_iteminfolist);
				ImageView iv_con = (ImageView) layout.findViewById(R.id.iv_icon);
				TextView tv_con = (TextView) layout.findViewById(R.id.tv_icon);
				TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
				TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
				tv_name.setText(entity.getUname());
				tv_content.setText(entity.getText());
				tv_time.setText(entity.getCreate_time());
				// A non-empty picture URL is loaded by ImageLoader; otherwise the image view is
				// hidden and the text avatar is shown instead.
				if(entity.getUser_pic()!=null&&!entity.getUser_pic().equals("")){
					imgloader.displayImage(entity.getUser_pic(), iv_con);
				}else{
					iv_con.setVisibility(View.GONE);
					tv_con.setVisibility(View.VISIBLE);
					// Without a user picture, the last character of uname stands in for the
					// avatar. An empty uname leaves it blank.
					String uname = entity.getUname();
					String tx = (uname == null || uname.length() == 0) ? "" : ""+uname.charAt(uname.length() - 1);
					tv_con.setText(tx);
				}
				// The last row hides its separator line.
				if(i == detailEntities.size()-1){
					View view_line = layout.findViewById(R.id.view_line);
					view_line.setVisibility(View.GONE);
				}
				ll_detaillist.addView(layout);
			}
		}
	}
	
	/**
	 * Posts id_ to the detail endpoint and reads only the first element of rows. Files and
	 * comments are requested only after a successful answer, so a failed detail load leaves both
	 * unloaded.
	 */
	private void netGetData(){
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id);
		final RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismissDialog();
				if(responseInfo!=null){
					JSONObject oJsonObject;
					try {
						oJsonObject = JSONObject.parseObject(responseInfo.result);
						// A missing success key or an empty rows array throws inside the try and
						// ends in the generic error toast.
						if (oJsonObject.getBoolean("success")) {
							JSONObject jo = oJsonObject.getJSONArray("rows").getJSONObject(0);
							// Concatenating with an empty string makes a missing field show as the
							// text null.
							tv_info_title.setText(""+jo.getString("information_title"));
							tv_type.setText(""+jo.getString("information_type_name"));
							tv_send.setText(""+jo.getString("uname"));
							tv_date.setText(""+jo.getString("release_time"));
							// Html.fromHtml(...).toString() drops the markup and keeps only the
							// text.
							tv_content.setText(Html.fromHtml(jo.getString("information_content")).toString());
							String iscomment = jo.getString("is_commentNum");
							// Only the value "1" shows the comment bar; any other value, or none,
							// hides it.
							if(iscomment!=null&&iscomment.equals("1")){
								ll_bottom.setVisibility(View.VISIBLE);
							}else{
								ll_bottom.setVisibility(View.GONE);
							}
							netGetFile();
							netGetList();
						} else {
							// login() runs only when isOvertime reports the failed answer as a
							// timed-out session; other failures are silent.
							ErrUtilLogin el = new ErrUtilLogin();
							if (el.isOvertime(context, oJsonObject)) {
								el.login();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.findinfo(), params, mRequestCallBack);
	}

	/**
	 * Posts the item id as td_id_. A successful answer clears list_file, bitmap and ll_img before
	 * refilling, so a repeat call after onNewIntent does not duplicate icons; unsuccessful answers
	 * are ignored.
	 */
	private void netGetFile(){
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("td_id_", id);
		final RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showDialog(context, "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismissDialog();
				if(responseInfo!=null){
					JSONObject oJsonObject;
					try {
						oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							list_file.clear();
							bitmap.clear();
							ll_img.removeAllViews();
							JSONArray jsonArray = oJsonObject
									.getJSONArray("rows");
							// An empty rows array leaves ll_img empty.
							if (jsonArray.size() != 0) {
								for(int i=0;i<jsonArray.size();i++){
									list_file.add(jsonArray.getObject(i, FileEntity.class));
								}
							}
							updateFileList();
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.queryinfofile(), params, mRequestCallBack);
	}
	
	/**
	 * Unlike the other requests it shows no loading dialog. A successful page 1 replaces the list,
	 * and later pages append to it.
	 */
	private void netGetList(){
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("td_id_", id);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("rows", rows + "");
		final RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isRefresh = false;
				PublicMethod.errorToast(context, error);
				finishPull(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo!=null){
					JSONObject oJsonObject;
					try {
						oJsonObject = JSONObject
								.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							// Clearing on page 1 makes a refresh replace the list instead of
							// appending the same comments again.
							if (page == 1) {
								ll_detaillist.removeAllViews();
								detailEntities.clear();
							}
							JSONArray jsonArray = oJsonObject
									.getJSONArray("rows");
							// An empty page changes neither the list nor the views; on page 1 the
							// views are already removed but ll_detaillist keeps its previous
							// visibility.
							if (jsonArray.size() != 0) {
								if (jsonArray.size() != 0) {
									for(int i = 0;i< jsonArray.size();i++){
										detailEntities.add(jsonArray.getObject(i, DetailInfoEntity.class));
									}
									updateList();
								}
							}
							// An empty page still counts as success, so page is not stepped back:
							// page 2 returning no rows leaves page at 2, and the next load more
							// asks for page 3.
							isRefresh = true;
						} else {
							String errorCode = oJsonObject.getString("scode");
							// scode "1" posts ReLogin on the event bus; otherwise a non-empty msg
							// is shown as a toast.
							if("1".equals(errorCode)){
								EventBus.getInstance().post(new ReLogin());
							}else if(!"".equals(oJsonObject.getString("msg"))){
								Toast.makeText(context,oJsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
							}
							isRefresh = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isRefresh = false;
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					isRefresh = false;
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// Runs after every onSuccess path, parse errors included, so the gesture is always
				// closed.
				finishPull(isRefresh);
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.queryinfocomment(), params, mRequestCallBack);
	}
	
	/**
	 * Sends the item id as id_ and the raw input as text. On success it clears the input, returns
	 * to page 1, scrolls to the top and reloads the comments; pullMode is 0 here, so finishPull
	 * leaves the pull layout alone.
	 */
	private void netGetComment(){
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("id_", id);
		params.addQueryStringParameter("text", et_pinglun.getText().toString());
		final RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showDialog(context, "正在评论");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismissDialog();
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismissDialog();
				if(responseInfo!=null){
					JSONObject oJsonObject;
					try {
						oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							et_pinglun.setText("");
							page = 1;
							lv_refresh.scrollTo(0, 0);
							netGetList();
						} else {
							Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST,
				URLUtil.addinfocomment(), params, mRequestCallBack);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Blank input is tested after trim, but the 400-character limit counts the untrimmed
			// text, so 395 characters plus 10 spaces are rejected.
			if(et_pinglun.getText().toString().trim().equals("")){
				Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else if(et_pinglun.getText().toString().length()>400){
				Toast.makeText(context, "内容不能超过400字", Toast.LENGTH_SHORT).show();
			}else{
				netGetComment();
			}
			break;

		default:
			break;
		}
	}

	// finish state: 0 = succeeded, 1 = failed
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network connection the refresh is closed at once as failed, and neither page
		// nor pullMode is changed.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.refreshFinish(1);
			}
		} else {
			page = 1;
			// The finish state is reported from netGetList's callbacks once this request completes.
			pullMode = 1;
			netGetList();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Without a network connection the gesture is failed before page is incremented, so
		// nothing needs to be rolled back.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (ll_refresh != null) {
				ll_refresh.loadmoreFinish(1);
			}
		} else {
			// Incremented before the request; finishPull undoes it if the request fails.
			page++;
			// As in onRefresh, the finish state comes from netGetList's callbacks, and a failed
			// request steps page back.
			pullMode = 2;
			netGetList();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the next line reads the new id.
		setIntent(intent);
		id = getIntent().getStringExtra("id");
		// The old comments stay until the page-1 response for the new id arrives and clears them.
		page = 1;
		netGetData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause for Umeng analytics session tracking.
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
		// Matches the register call in onCreate.
		EventBus.getInstance().unregister(this);
	}
}
