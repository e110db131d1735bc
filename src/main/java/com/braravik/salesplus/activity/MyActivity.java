/*
 * Lets the signed-in user edit their profile, which arrives as string extras on the launching
 * Intent, and posts the edited fields to the profile endpoint. A new avatar can come from the
 * camera or the gallery. Either way it is cropped by CutAvatarActivity, reduced to a 300x300
 * thumbnail, shown in iv_face and uploaded at once. The avatar upload and the profile save share
 * state through map and filename. The upload puts "name" into map when it starts and adds "url"
 * and filename when it succeeds. Save is refused while an upload is still pending, and filename is
 * sent as user_pic.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.ImageUtils;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PictureUtil;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class MyActivity extends BaseActivity implements OnClickListener, OnTouchListener {

	private Context context;
	private ImageLoader imageLoader;
	private DialogTools dialogTools;
	private LinearLayout ll_icon, ll_sex;
	private TextView tv_userName,tv_face, tv_sex, tv_firm, tv_firmid, tv_part, tv_position, tv_mobile,tv_title,
			tv_cancel, tv_save;
	private EditText et_name, et_tel, et_introduce, et_skill, et_userName, et_email,et_mobile;
	private LinearLayout ll_myactivity;
	private ImageView iv_face;
	private String str_user_pic = "", str_username = "", str_uname = "", str_phone = "", str_firm = "", str_firmid = "", str_iname = "",
			str_job_name = "",str_relate_phone = "",
			str_self_sug = "", str_bus_expe = "", str_email = "", str_sex = "", sex_type = "";
	/**
	 * Path of the camera output file set by the take-photo option. Request code 3 decodes it, and
	 * it is then replaced by the rotated file's path.
	 */
	private String path = "";// 照片路径
	private Uri imageUri;
	private float dp = 10;
	private File file = null;
	private String RECORD_DIR = "salebaby/record";
	private String fileName;
	private File dir = new File(android.os.Environment.getExternalStorageDirectory(), RECORD_DIR);
	/**
	 * Tracks the avatar upload: "name" while an upload is in flight, then "url" and "filename"
	 * once the server accepts it. The save button checks it.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private byte[] mContent;// 文件字节数组
	/**
	 * Server-side name of the uploaded avatar, sent as user_pic when the profile is saved. It
	 * stays empty if no upload succeeded.
	 */
	private String filename = "";//图片名称
	private String str_name = "";
	private Bitmap bitmap = null;
	private String bitmap_path = "";
	private Bitmap cameraBitmap = null;
	/**
	 * Gallery content Uri picked under request code 1, passed on to the cropper.
	 */
	private Uri photoTailorUri;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry and resizes the window when it opens, so lower fields
		// stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_my);
		EventBus.getInstance().register(this);
		if (Build.VERSION.SDK_INT >= 14) {
			// 隐藏导航栏
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		// The extras must be read before initView, because initView calls initData, which copies
		// these fields into the views.
		str_user_pic = getIntent().getStringExtra("str_user_pic");
		str_uname = getIntent().getStringExtra("str_uname");
		str_iname = getIntent().getStringExtra("str_iname");
		str_phone = getIntent().getStringExtra("str_phone");
		str_firm = getIntent().getStringExtra("str_firm");
		str_firmid = getIntent().getStringExtra("str_firmid");
		str_job_name = getIntent().getStringExtra("str_job_name");
		str_relate_phone = getIntent().getStringExtra("str_relate_phone");
		str_self_sug = getIntent().getStringExtra("str_self_sug");
		str_bus_expe = getIntent().getStringExtra("str_bus_expe");
		str_email = getIntent().getStringExtra("str_email");
		str_sex = getIntent().getStringExtra("str_sex");
		str_username = getIntent().getStringExtra("str_username");
		// May log the literal "null" when the extra is absent, since String.valueOf accepts a null
		// reference.
		Log.e("wlh-oncreat", String.valueOf(str_email));
		initView();
		//et_name获取焦点
		et_name.setFocusable(true);
		PublicMethod.getFocus(et_name);

		tv_title.setText("编辑个人信息");
		// Listeners are attached only after initView has looked up every view they are set on.
		setListener();

	}

	/**
	 * Looks up every view, then fills them via initData, so it must run after the Intent extras
	 * have been read.
	 */
	private void initView() {
		context = this;
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		dialogTools = new DialogTools();
		ll_myactivity = (LinearLayout) findViewById(R.id.ll_myactivity);
		ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		tv_face = (TextView) findViewById(R.id.tv_face);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		tv_firm = (TextView) findViewById(R.id.tv_firm);
		tv_firmid = (TextView) findViewById(R.id.tv_firmid);
		tv_part = (TextView) findViewById(R.id.tv_part);
		tv_position = (TextView) findViewById(R.id.tv_position);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_email = (EditText) findViewById(R.id.et_email);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		et_skill = (EditText) findViewById(R.id.et_skill);
		imageLoader = ImageLoader.getInstance();
		initData();

	}

	private void setListener() {
		tv_cancel.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		ll_myactivity.setOnClickListener(this);
		ll_icon.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		et_name.setOnTouchListener(this);
		et_tel.setOnTouchListener(this);
		et_introduce.setOnTouchListener(this);
		et_skill.setOnTouchListener(this);
	}

	/**
	 * Copies the profile strings into the views. Any value that is null or the literal text "null"
	 * is shown as empty; for example, str_sex equal to "null" leaves tv_sex blank.
	 */
	private void initData() {
		// With no picture URL the avatar view is hidden rather than showing a placeholder.
		if (str_user_pic != null && !str_user_pic.equals("")) {
			imageLoader.displayImage(str_user_pic, iv_face, DemoApplication.getInstance().options_face_yuan);
		}else{
			iv_face.setVisibility(View.GONE);
		}

		tv_userName.setText(str_username);
		et_name.setText((str_uname != null && !str_uname.equals("null")) ? str_uname : "");
		tv_sex.setText(str_sex != null && !str_sex.equals("null") ? str_sex : "");
		tv_firm.setText(str_firm != null && !str_firm.equals("null") ? str_firm : "");
		tv_firmid.setText(str_firmid != null && !str_firmid.equals("null") ? str_firmid : "");
		tv_part.setText((str_iname != null && !str_iname.equals("null")) ? str_iname : "");
		tv_position.setText(str_job_name != null && !str_job_name.equals("null") ? str_job_name : "");
		tv_mobile.setText(str_phone != null && !str_phone.equals("null") ? str_phone : "");
		et_tel.setText(str_relate_phone != null && !str_relate_phone.equals("null") ? str_relate_phone : "");
		et_email.setText(str_email != null && !str_email.equals("null") ? str_email : "");
		et_introduce.setText(str_self_sug != null && !str_self_sug.equals("null") ? str_self_sug : "");
		et_skill.setText(str_bus_expe != null && !str_bus_expe.equals("null") ? str_bus_expe : "");
		// A known username is shown read-only in tv_userName; without one, et_userName is shown
		// for input.
		if (str_username != null && !str_username.equals("")) {
			et_userName.setVisibility(View.GONE);
		} else {
			et_userName.setVisibility(View.VISIBLE);
			tv_userName.setVisibility(View.GONE);
		}

	}

	// 提交个人信息
	private void netGetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", et_userName.getText().toString() == null ? "" :
				et_userName.getText().toString());
		// Holds the server name from the last successful avatar upload; if there was none, its
		// initial empty value is sent.
		params.addQueryStringParameter("user_pic", filename == null ? "" : filename);
		params.addQueryStringParameter("uname", et_name.getText().toString());
		params.addQueryStringParameter("relate_phone", et_tel.getText().toString());
		params.addQueryStringParameter("self_sug", et_introduce.getText().toString());
		params.addQueryStringParameter("bus_expe", et_skill.getText().toString());
		params.addQueryStringParameter("email", et_email.getText().toString());
		// Maps the displayed choice to a code: "先生" gives "1" and "女士" gives "2". Any other text
		// leaves sex_type unchanged, so it is "" unless an earlier save set it.
		if (tv_sex.getText().toString().equals("先生")) {
			sex_type = "1";
		} else if (tv_sex.getText().toString().equals("女士")) {
			sex_type = "2";
		}
		params.addQueryStringParameter("sex", (sex_type == null ? "" : sex_type));
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The dialog is shown or dismissed only while the activity is not finishing, since
				// it is tied to this context.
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
				// The dialog is dismissed before the response is parsed, so it closes whatever the
				// result.
				if (!isFinishing()) {
					dialogTools.dismissDialog();
				}
				if (responseInfo != null) {
					try {
						// A non-JSON body, or a response missing the expected keys, throws inside
						// this try and ends in the generic error toast.
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {

							if(!oJsonObject.getString("msg").equals("")){
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// The "contacts" object or the current user's entry may be missing; the
							// save has been accepted either way.
							HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil.getObjectFromFile(android.os.Environment.getExternalStorageDirectory().toString(), "contacts");
							if (users != null && users.get(SPUtil.get(MyActivity.this, "user_id")+"") != null)
							users.get(SPUtil.get(MyActivity.this, "user_id")+"").put("user_pic", filename);

							// Stores the new display name locally. The result code 1 then tells
							// the caller that the profile changed.
							SPUtil.set(context, "uname", et_name.getText().toString());
							setResult(1);
							finish();
						} else {
							// An scode of "1" posts a ReLogin event instead of showing the server
							// message.
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}

			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST, URLUtil.myInfo(), params,
				mRequestCallBack);

	}

	// 上传头像
	private void netGetUrlByUploadFile(String path, String name) {
		T.showShort(context, "头像正在上传");
		this.map.put("name", name);
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(path));// 添加要上传的文件
		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				// Clearing "name" on a network failure lets the user save again; the old user_pic
				// value in filename is kept.
				MyActivity.this.map.remove("name");
				PublicMethod.errorToast(context, error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (responseInfo != null) {
					try {
						JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
						if (oJsonObject.getBoolean("success")) {

							if (MyActivity.this.map != null) {
								MyActivity.this.map.put("url", oJsonObject.getString("url"));
								// filename is the name the server returns, not the local file name
								// passed in as name; it is also persisted in SPUtil.
								MyActivity.this.filename = oJsonObject.getString("filename");
								SPUtil.set(context, "filename", filename);
								MyActivity.this.map.put("filename", MyActivity.this.filename);
								T.showShort(context, "头像上传成功");
								Log.e("WX", "上传图片成功：" + "url:" + oJsonObject.getString("url") + "filename:" + filename);
							}
						} else {
							if ("1".equals(oJsonObject.getString("scode"))) {
								EventBus.getInstance().post(new ReLogin());
							} else if (!"".equals(oJsonObject.getString("msg"))) {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				// If this response did not record a "url" (server refusal, parse error or empty
				// response), "name" is removed so the pending-upload check stops blocking save.
				if (MyActivity.this.map != null && !MyActivity.this.map.containsKey("url")) {
					MyActivity.this.map.remove("name");
				}

			}
		};
		MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST, URLUtil.modifyIcon(), params,
				mRequestCallBack);
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps from the background, the avatar row, the sex row and the cancel and save
		// buttons.
		switch (v.getId()) {
		case R.id.ll_myactivity:
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping the background hides the keyboard using that view's window token.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.ll_icon:
			// The popup shows itself from its constructor, anchored at the bottom of the root
			// layout.
			new IconPopupWindow(this, ll_myactivity);
			break;
		case R.id.ll_sex:
			new ChooseSexPopupWindow(this, ll_myactivity);
			break;

		case R.id.tv_cancel:
			finish();
			break;
		// Checks run in order and only the first failure is toasted. For example, a name "A"
		// passes the empty, character and emoji checks but fails the 2-20 length rule.
		case R.id.tv_save:
			if (et_name.getText().toString().equals("")) {
				T.showShort(context, "姓名不能为空");
			} else if (!FormatTools.isRealName(et_name.getText().toString())) {
				T.showShort(context, "姓名只能输入中英文");
			} else if (FormatTools.containsEmoji(et_name.getText().toString())) {
				T.showShort(context, "姓名不能输入表情");
			} else if (et_name.getText().toString().length() < 2 || et_name.getText().toString().length() > 20) {
				T.showShort(context, "姓名2-20位字符");
			} else if (FormatTools.containsEmoji(et_tel.getText().toString())) {
				T.showShort(context, "电话号码不能输入表情");
			} else if (et_tel.getText().toString().length() > 0 && (et_tel.getText().toString().length() < 6
					|| et_tel.getText().toString().length() > 40)) {
				T.showShort(context, "电话6-40位字符");
			} else if (et_email.getText().toString().length() > 0 && (et_email.getText().toString().length() < 6
					|| et_email.getText().toString().length() > 40)) {
				T.showShort(context, "邮箱6-40位字符");
			} else if (et_email.getText().toString().length() > 0 && !FormatTools.isEmail(et_email.getText().toString())) {
				T.showShort(context, "请输入正确的邮箱");
			} else {
				// Left gravity is applied to non-empty text whether or not the checks that follow
				// pass.
				if (et_introduce.getText().toString().length() > 0) {
					et_introduce.setGravity(Gravity.LEFT);
				}
				if (FormatTools.containsEmoji(et_introduce.getText().toString())) {
					T.showShort(context, "自我介绍不能输入表情");
				} else if (et_introduce.getText().toString().length() > 400) {
					T.showShort(context, "自我介绍0-400位字符");
				} else {
					if (et_skill.getText().toString().length() > 0) {
						et_skill.setGravity(Gravity.LEFT);
					}
					if (FormatTools.containsEmoji(et_skill.getText().toString())) {
						T.showShort(context, "业务专长不能输入表情");
					} else if (et_skill.getText().toString().length() > 400) {
						T.showShort(context, "业务专长0-400位字符");
					} else if (map != null && map.containsKey("name") && !map.containsKey("url")) {
						T.showShort(context, "头像正在上传...");
					} else {
						netGetData();
					}
				}
			}
			break;

		default:
			break;
		}

	}

	@SuppressLint("InlinedApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (requestCode == 1 && data != null) {
					photoTailorUri = data.getData();
					Intent it = new Intent(context, CutAvatarActivity.class);
					it.setData(photoTailorUri);
					startActivityForResult(it, 6);
			}
			break;

			case 3:
				if (requestCode == 3) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// With inJustDecodeBounds set, this call only measures the image and returns
					// no pixels.
					cameraBitmap = BitmapFactory.decodeFile(path, opts);
					// 计算缩放比
					opts.inSampleSize = 8;
					opts.inJustDecodeBounds = false;
					cameraBitmap = BitmapFactory.decodeFile(path, opts);
					// The rotation comes from the file on disk and is applied to the downsampled
					// bitmap.
					int degree = PictureUtil.readPictureDegree(path);
					if(cameraBitmap!=null){
						// path now holds what rotaingImageView returns. The cropper below is given
						// that rotated file.
						path = PictureUtil.rotaingImageView(degree, cameraBitmap);
						Log.e("wx", "cameraBitmap" + path);
						Intent it = new Intent(context, CutAvatarActivity.class);
						it.setData(Uri.fromFile(new File(path)));
						startActivityForResult(it, 5);
					}
				}
				break;
			case 5:
				// A "flag" extra equal to "1" skips processing; any other value means
				// "bitmap_path" names the cropped image file.
				if (!data.getStringExtra("flag").equals("1")) {
					bitmap_path = data.getStringExtra("bitmap_path");
					bitmap = BitmapFactory.decodeFile(bitmap_path);
					str_name = FileUtil.getFileName(bitmap_path);
					// extractThumbnail scales and center-crops to exactly 300x300; a 600x400 crop,
					// for example, becomes a 300x300 image from its central region.
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
					Log.e("wx", bitmap.getWidth() + "----" + bitmap.getHeight());
					try {
						// The thumbnail is saved under the cropped file's name, and the returned
						// path is the one that gets uploaded.
						bitmap_path = FileUtil.saveBitmap(bitmap, str_name);
						if (bitmap != null) {// 如果bitmap不为空，说明图片保存成功
							iv_face.setImageBitmap(bitmap);// 显示头像
							fileName = str_name;
							//上传图片到服务器
							netGetUrlByUploadFile(bitmap_path, fileName);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 6:
				// Same handling as code 5, applied to results of crops started from a gallery
				// pick.
				if (!data.getStringExtra("flag").equals("1")) {
					bitmap_path = data.getStringExtra("bitmap_path");
					bitmap = BitmapFactory.decodeFile(bitmap_path);
					str_name = FileUtil.getFileName(bitmap_path);
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
					Log.e("wx", bitmap.getWidth() + "----" + bitmap.getHeight());
					try {
						bitmap_path = FileUtil.saveBitmap(bitmap, str_name);
						if (bitmap != null) {// 如果bitmap不为空，说明图片保存成功
							iv_face.setImageBitmap(bitmap);// 显示头像
							fileName = str_name;
							//上传图片到服务器
							netGetUrlByUploadFile(bitmap_path, fileName);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 从输入流中获取数据
	 *
	 * @param in
	 *            输入流
	 * @return 读取到的字节数组
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream in) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		in.close();
		return data;
	}

	/**
	 * 把字节数组装换成图片
	 *
	 * @param bytes
	 * @param opts
	 * @return 解码后的图片，bytes 为空时返回 null
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Null bytes give null; null opts decodes with default options.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	// 弹出窗口，相机拍照------>是否改头像
	public class IconPopupWindow extends PopupWindow {

		public IconPopupWindow(Context mContext, View parent) {
			super(mContext);
			try {
				View view = View.inflate(mContext, R.layout.pop_select, null);

				view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.WRAP_CONTENT);
				// A background drawable together with outside touch lets taps outside the popup
				// dismiss it.
				setBackgroundDrawable(new BitmapDrawable());
				setFocusable(true);
				view.setFocusableInTouchMode(true);
				setOutsideTouchable(true);
				setContentView(view);
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				update();

				LinearLayout ly_takephoto = (LinearLayout) view.findViewById(R.id.ly_takephoto);
				LinearLayout ly_photo = (LinearLayout) view.findViewById(R.id.ly_photo);
				LinearLayout ly_file = (LinearLayout) view.findViewById(R.id.ly_file);
				ly_file.setVisibility(View.GONE);
				LinearLayout ly_pop_del = (LinearLayout) view.findViewById(R.id.ly_pop_del);

				ly_takephoto.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						// fileName gets a timestamp here, but a successful crop result overwrites
						// it with the cropped file's name.
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
						Date date = new Date(System.currentTimeMillis());
						fileName = format.format(date);
						String sdcardState = Environment.getExternalStorageState();
						String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/salebaby/pic/";
						// When external storage is not mounted, nothing is started and the popup
						// stays open, because dismiss is inside this branch.
						if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
							// 有sd卡，检查图片文件夹是否存在
							File fileDir = new File(sdcardPathDir);
							if (!fileDir.exists()) {
								// 没有文件夹，创建文件夹
								fileDir.mkdirs();
							}
							// Uses a millisecond timestamp as the file name. The camera writes to
							// this file through EXTRA_OUTPUT, and request code 3 reads it back
							// through path.
							file = new File(sdcardPathDir + System.currentTimeMillis() + ".jpg");
							if (file != null) {
								path = file.getPath();
								imageUri = Uri.fromFile(file);
								SPUtil.set(context, "user_pic", path);
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(intent, 3);
							}
							dismiss();
						}

					}
				});
				// 弹出窗口，选择照片------>是否改头像
				ly_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens any app that can return an image; its content Uri arrives under
						// request code 1.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
						dismiss();
					}
				});

				ly_pop_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

			} catch (Exception e) {
			}
		}
	}

	// 弹出窗口，选择性别
	public class ChooseSexPopupWindow extends PopupWindow {

		public ChooseSexPopupWindow(Context mContext, View parent) {
			super(mContext);
			try {
				View view = View.inflate(mContext, R.layout.pop_selectsex, null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.WRAP_CONTENT);
				setBackgroundDrawable(new BitmapDrawable());
				setFocusable(true);
				view.setFocusableInTouchMode(true);
				setOutsideTouchable(true);
				setContentView(view);
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				update();

				LinearLayout ly_men = (LinearLayout) view.findViewById(R.id.ly_men);
				LinearLayout ly_women = (LinearLayout) view.findViewById(R.id.ly_women);
				LinearLayout ly_pop_del = (LinearLayout) view.findViewById(R.id.ly_pop_del);
				// 弹出窗口，选择男------>是否改xing别
				ly_men.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						tv_sex.setText("先生");
						dismiss();
					}
				});
				// 弹出窗口，选择女------>是否改xing别
				ly_women.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						tv_sex.setText("女士");
						dismiss();
					}
				});
				ly_pop_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
			} catch (Exception e) {

			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_introduce:
			// Disallow the touch request for parent scroll on touch of child view
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// Allow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		case R.id.et_skill:
			// Disallow the touch request for parent scroll on touch of child view
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// Allow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}
		return false;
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
		// dialogTools is released only when the activity is really closing. The EventBus
		// unregister pairs with the register in onCreate.
		if (isFinishing()) {
			dialogTools = null;
		}
		EventBus.getInstance().unregister(this);
	}
	// 剪切图片
	public void tailor(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 5);
	}


	// 剪切图片
	public void photoTailor(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		//转成原图片的URI转为File，在进File转为URI
		intent.setDataAndType(Uri.fromFile(new File(ImageUtils.getPath(this, uri))), "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 6);
	}



}
