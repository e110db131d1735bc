/*
 * Lets the user write an approval request: they pick a type from a list loaded from the server,
 * enter the content, choose one approver and any number of copy recipients, and attach up to five
 * images from the camera, the gallery or a file browser. Each picked image is downscaled, rotated,
 * saved, and appended to parallel lists that share the same index, and a one-row grid shows these
 * images followed by an add tile. Sending checks the form and then either posts the request
 * directly or first uploads the images on a worker thread. The upload result comes back through
 * handlerupload, which stores the returned file names and then posts the request. Contact ids are
 * turned into display names through a map read from a file on external storage.
 */
package com.braravik.salesplus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.braravik.salesplus.R;
import com.braravik.salesplus.adapter.ApproveTypeAdapter;
import com.braravik.salesplus.entity.ApproveTypeEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.getpic.CommDef;
import com.braravik.salesplus.getpic.FormFile;
import com.braravik.salesplus.getpic.ImageItems;
import com.braravik.salesplus.getpic.PalUploadThread;
import com.braravik.salesplus.getpic.PublicWay;
import com.braravik.salesplus.getpic.ShowProgressDialog;
import com.braravik.salesplus.utils.BitComp;
import com.braravik.salesplus.utils.BitmapUtil;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.ExDialog;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.FormatTools;
import com.braravik.salesplus.utils.ImageUtils;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PhotoDialog;
import com.braravik.salesplus.utils.PictureUtil;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.SPUtil;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.T;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.view.GrapeGridview;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批创建界面
 * 
 */
public class NewApproveActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;

    /**
     * ll_approve is the screen's root area: tapping it hides the keyboard, and PopupWindowAdd is
     * anchored to it. ll_shen opens the approver picker and ll_chao opens the copy-recipient
     * picker.
     */
    private LinearLayout ll_approve, ll_shen, ll_chao;

    private EditText et_content;

    /**
     * tv_type shows the chosen approval type, and onClick reads its text to tell whether a type
     * has been picked at all.
     */
    private TextView tv_shenpi, tv_chaosong, tv_type;

    private Button btn_no, btn_send;

    private LinearLayout ly_approve_type;
    private ApproveTypeAdapter typeAdapter;

    private Context context;

    private ListView lv_type;
    private View type_pop;
    /**
     * Built lazily on the first showPopwindow call and reused after that.
     */
    private PopupWindow mPopupwinow = null;
    // 照片路径
    private String path = "";

    private DialogTools dialogTools;

    /**
     * Base unit for the attachment grid: each cell is dp * 9.4 pixels wide, so about 94 with dp at
     * 10.
     */
    private float dp = (float) 10.0;

    /**
     * Set to true only on the no-network path of netGetSend.
     */
    private static boolean isShowToast = false;

    private HorizontalScrollView hsv;

    /**
     * File name of the latest gallery or file-browser pick. setFromFileData copies it into name,
     * and the camera path does not update it.
     */
    String str_name = null;

    /**
     * Output file of the latest camera capture, created in PopupWindowAdd. Case 3 of
     * onActivityResult reads its EXIF rotation.
     */
    private File file = null;
    /**
     * setFromFileData appends to bmp (100x100 grid thumbnails), bmp_yuan (larger scaled bitmaps
     * whose bytes get uploaded), drr (paths of the saved copies), drr_src (original source paths,
     * used to detect duplicates) and name together. Index i therefore means the same picture in
     * each of these lists.
     */
    private List<Bitmap> bmp = new ArrayList<Bitmap>();
    private List<String> name = new ArrayList<String>();
    private List<String> drr = new ArrayList<String>();
    private List<String> drr_src = new ArrayList<String>();
    private String srcPath = "";
    private List<Bitmap> bmp_yuan = new ArrayList<Bitmap>();
    /**
     * 选择的抄送人id
     */
    private String[] strs_chaosong;
    /**
     * Comma-joined copy-recipient ids sent as "cc", for example "u1,u2". It is empty when nobody
     * is chosen.
     */
    private String str_id_chaosong = "";
    /**
     * 选择的审批人id
     */
    private String select_shenpi = "";

    /**
     * fileName is also overwritten with a timestamp when the camera option is tapped. iname holds
     * the comma-joined uploaded file names, sent as "inames".
     */
    private String fileName, iname;
    public static Bitmap bimap;
    /**
     * Comma-joined server file names returned by the upload and sent as "files". handlerupload
     * fills it before netGetSend runs.
     */
    private String file_paths;
    /**
     * Holds the attachment thumbnails inside the horizontal scroll view hsv. gridviewInit widens
     * it so all cells fit in one row.
     */
    private GrapeGridview gv;

    /**
     * 审批类型数据
     */
    private List<ApproveTypeEntity> list_type_id = new ArrayList<ApproveTypeEntity>();
    /**
     * 当前获取的类型id
     */
    private String type_id;

    /**
     * The decoded picked image before rotation, or null if decoding failed.
     */
    private Bitmap cameraBitmap = null;

    /**
     * Full-size viewer over drr, opened by tapping a thumbnail.
     */
    private PhotoDialog dialogPhoto = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_approve);
        // Paired with the unregister call in onDestroy.
        EventBus.getInstance().register(this);
        // 初始化界面
        initView();
        // 监听
        setListener();
        // Hides the navigation bar on API 14 and above, where SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // Needs the typeAdapter created in initView, so it must run after initView.
        initTypePopwindow();
        ll_back.setVisibility(View.VISIBLE);
        tv_title.setText("审批");
        // The type list arrives asynchronously. If the user opens the popup before the list
        // arrives, the popup is empty.
        netGetTypeList();

    }

    private void initView() {
        context = this;
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        dialogTools = new DialogTools();
        type_pop = LayoutInflater.from(context).inflate(R.layout.pop_activity_newapprove_type, null);

        ll_approve = (LinearLayout) findViewById(R.id.ll_approve);

        tv_type = (TextView) findViewById(R.id.tv_type);
        ly_approve_type = (LinearLayout) findViewById(R.id.ly_approve_type);

        et_content = (EditText) findViewById(R.id.et_content);

        tv_shenpi = (TextView) findViewById(R.id.tv_shenpi);
        tv_chaosong = (TextView) findViewById(R.id.tv_chaosong);

        ll_shen = (LinearLayout) findViewById(R.id.ll_shen);
        ll_chao = (LinearLayout) findViewById(R.id.ll_chao);
        btn_no = (Button) findViewById(R.id.btn_no);
        btn_send = (Button) findViewById(R.id.btn_send);

        // The adapter is backed by the same list_type_id that netGetTypeList fills and the popup
        // click handler indexes, so a clicked row position maps straight to its entity.
        typeAdapter = new ApproveTypeAdapter(context, list_type_id);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv_fujian);

        gv = (GrapeGridview) findViewById(R.id.gv_fujian);
        // No images exist yet at this point, so the grid shows only the add tile.
        gridviewInit();
        gv.setSelector(new ColorDrawable(0x00000000));

        dialogPhoto = new PhotoDialog(context, true);
    }

    private void setListener() {
        ll_approve.setOnClickListener(this);
        ll_shen.setOnClickListener(this);
        ll_chao.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        ly_approve_type.setOnClickListener(this);
    }

    /**
     * 获取申请类型列表
     */
    private void netGetTypeList() {
        // The type list request sends no parameters.
        RequestParams params = new RequestParams();
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The dialog is shown and dismissed only while the activity is not finishing.
                if (!isFinishing())
                    dialogTools.showDialog(context, "");

            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                if (!isFinishing())
                    dialogTools.dismissDialog();
                PublicMethod.errorToast(context, error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isFinishing())
                    dialogTools.dismissDialog();
                if (responseInfo != null) {
                    try {
                        // Both requests read the response the same way. If "success" is true, the
                        // data is used. Otherwise an "scode" of "1" posts a ReLogin event, and any
                        // other failure shows a non-empty "msg". If "success" is missing, unboxing
                        // the null Boolean throws, and the catch shows the unknown-error toast.
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        Log.e("result", responseInfo.result);
                        if (oJsonObject.getBoolean("success")) {

                            JSONArray jsonArray = oJsonObject.getJSONArray("rows");

                            // Each row is mapped onto an ApproveTypeEntity and appended. This runs
                            // only from onCreate, so the list starts empty.
                            if (jsonArray.size() != 0) {

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    list_type_id.add(jsonArray.getObject(i, ApproveTypeEntity.class));

                                }

                                // Refreshes the popup list with the newly loaded types.
                                typeAdapter.setData(list_type_id);

                            }
                        } else if ("1".equals(oJsonObject.getString("scode"))) {
                            EventBus.getInstance().post(new ReLogin());
                        } else {
                            if (!"".equals(oJsonObject.getString("msg"))) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null response from the HTTP layer counts as a server error.
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }

            }
        };
        // Sent as a POST through MHttpUtils with the shared StaticValues timeout.
        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST, URLUtil.sendApproveTypeList(), params,
                mRequestCallBack);
    }

    /**
     * 发起工作申请接口
     */
    private void netGetSend() {
        RequestParams params = new RequestParams();
        // type_id is set only by the popup click handler. onClick rejects sending while tv_type
        // still shows its prompt text.
        params.addQueryStringParameter("approval_type_id", type_id);
        params.addQueryStringParameter("approval_content", et_content.getText().toString());
        params.addQueryStringParameter("reply", select_shenpi);
        params.addQueryStringParameter("cc", str_id_chaosong);
        // files and inames are added only when images exist. The upload handler fills both before
        // it calls this method.
        if (bmp.size() > 0) {
            params.addQueryStringParameter("files", file_paths);
            params.addQueryStringParameter("inames", iname);
        }

        // Checked after the params are built. The button is re-enabled here because the no-image
        // path disabled it before calling this method.
        if (!CommonUtils.isNetWorkConnected(context)) {
            btn_send.setClickable(true);
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            isShowToast = true;
            return;
        }
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            // No dialog is shown. On the upload path, handlerupload has already dismissed the
            // progress dialog by this point.
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                PublicMethod.errorToast(context, error);
                btn_send.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The button is re-enabled on any response so the user can retry after a failure.
                // On success the activity finishes anyway.
                btn_send.setClickable(true);
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                        Log.e("result", responseInfo.result);
                        if (oJsonObject.getBoolean("success")) {

                            Toast.makeText(context, "发起审批成功", Toast.LENGTH_SHORT).show();

                            finish();

                        } else if ("1".equals(oJsonObject.getString("scode"))) {
                            EventBus.getInstance().post(new ReLogin());
                        } else {
                            if (!"".equals(oJsonObject.getString("msg"))) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                        // On error paths, dismisses the dialogTools dialog if it is still showing.
                        if (!isFinishing())
                            dialogTools.dismissDialog();
                    }
                } else {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    if (!isFinishing())
                        dialogTools.dismissDialog();
                }

            }
        };
        MHttpUtils
                .httpGetData(context, StaticValues.TIMEOUT, HttpMethod.POST, URLUtil.sendApprove(), params,
                        mRequestCallBack);
    }

    /**
     * 初始化工具条类型弹出窗体
     */
    @SuppressLint("InflateParams")
    private void initTypePopwindow() {

        // Inflates a fresh view that replaces the one from initView. showPopwindow wraps this
        // view.
        type_pop = LayoutInflater.from(context).inflate(R.layout.pop_activity_newapprove_type, null);
        lv_type = (ListView) type_pop.findViewById(R.id.lv_type);

        typeAdapter.setData(list_type_id);
        lv_type.setAdapter(typeAdapter);
        lv_type.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // arg2 indexes list_type_id directly because the adapter is backed by the same
                // list.
                tv_type.setText(list_type_id.get(arg2).getIname());
                type_id = list_type_id.get(arg2).getId();
                // mPopupwinow is non-null here because rows are only visible after showPopwindow
                // has built it.
                mPopupwinow.dismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the gallery, 2 the file browser, 3 the camera, 100 the approver
        // picker and 200 the copy-recipient picker. Codes 1 and 2 share one branch and check for
        // non-null data rather than resultCode.
        switch (requestCode) {
        case 1:
        case 2:// 文件夹
            // drr.size() < 5 enforces the five-attachment limit, so further picks are ignored once
            // five are held.
            if (drr.size() < 5 && (requestCode == 1 || requestCode == 2) && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // srcPath keeps the resolved source path for duplicate checks. path is
                        // later replaced by the rotated copy's path.
                        path = ImageUtils.getPath(this, uri);
                        srcPath = path;
                        str_name = FileUtil.getFileName(path);
                        // A null name rejects the file. This break leaves the switch from inside
                        // the try block.
                        if (str_name == null) {
                            T.showShort(context, "该文件不合法，无法上传");
                            break;
                        }
                        // Compares against the original source paths, not the saved copies, so
                        // picking the same file twice is caught even though each pick is saved
                        // under a new name.
                        for (String drrString : drr_src) {

                            if (path.equals(drrString)) {
                                T.showShort(context, "图片已经被选择");
                                return;
                            }
                        }

                        // A two-pass decode: the first pass reads only the bounds, the second
                        // decodes pixels. Images wider than 1000 are sampled by 4, so a 4000x3000
                        // photo decodes to 1000x750.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        cameraBitmap = BitmapFactory.decodeFile(path, opts);
                        if (opts.outWidth > 1000) {
                            opts.inSampleSize = 4;
                        }
                        opts.inJustDecodeBounds = false;
                        cameraBitmap = BitmapFactory.decodeFile(path, opts);
                        // Reads the EXIF rotation. rotaingImageView returns the path of the
                        // rotated image, which becomes path. If decoding failed, path stays the
                        // source path.
                        int degree = PictureUtil.readPictureDegree(path);
                        if (cameraBitmap != null) {
                            path = PictureUtil.rotaingImageView(degree, cameraBitmap);
                        }
                        setFromFileData(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    T.showShort(context, "不是本地图片");
                }
            }
            break;
        case 3:// 照相
            // Unlike codes 1 and 2, the camera result requires RESULT_OK. path still points at the
            // output file set in PopupWindowAdd before the camera was launched.
            if (drr.size() < 5 && requestCode == 3 && resultCode == RESULT_OK) {
                srcPath = path;
                if (FileUtil.getFileName(path) == null) {
                    T.showShort(context, "该文件不合法，无法上传");
                    break;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                cameraBitmap = BitmapFactory.decodeFile(path, opts);
                // Camera shots are always sampled by 8, so a 4000x3000 capture decodes to 500x375.
                opts.inSampleSize = 8;
                opts.inJustDecodeBounds = false;
                cameraBitmap = BitmapFactory.decodeFile(path, opts);
                // Reads the rotation from the file field, which is the same capture file that path
                // names.
                int degree = PictureUtil.readPictureDegree(file.getAbsolutePath());
                if (cameraBitmap != null) {
                    path = PictureUtil.rotaingImageView(degree, cameraBitmap);
                }
                setFromFileData(path.toString());
            }
            break;

        case 100:
            if (data != null) {

                // The "username" extra is used as the key into the contacts map.
                select_shenpi = data.getStringExtra("username");

                // Contacts are a map read from the "contacts" file on external storage. It is
                // keyed by user id, and each entry has a "uname" display name.
                HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil
                        .getObjectFromFile(Environment.getExternalStorageDirectory().toString(),
                                "contacts");
                tv_shenpi.setText(users.get(select_shenpi).get("uname"));
            }
            break;
        case 200:
            if (data != null) {
                // "everybody" is the full set of chosen ids. A null or empty array clears both the
                // label and the id string.
                strs_chaosong = data.getStringArrayExtra("everybody");
                if (strs_chaosong == null || strs_chaosong.length == 0) {
                    tv_chaosong.setText("");
                    str_id_chaosong = "";
                    break;
                }
                // Builds comma-joined names for display and ids for sending. Ids u1 and u2 give
                // "u1,u2" once the trailing comma is removed.
                StringBuffer sb_name = new StringBuffer();
                StringBuffer sb_id = new StringBuffer();
                HashMap<String, Map<String, String>> userss = (HashMap<String, Map<String, String>>) FileUtil
                        .getObjectFromFile(Environment.getExternalStorageDirectory().toString(),
                                "contacts");
                for (String str_id : strs_chaosong) {
                    sb_name.append(userss.get(str_id).get("uname") + ",");
                    sb_id.append(str_id + ",");
                }
                if (sb_name != null && sb_name.length() > 0) {
                    // Drops the trailing comma left by the loop.
                    sb_name = sb_name.deleteCharAt(sb_name.length() - 1);
                }
                if (sb_id != null && sb_id.length() > 0) {
                    sb_id = sb_id.deleteCharAt(sb_id.length() - 1);
                }

                tv_chaosong.setText(sb_name.toString());
                str_id_chaosong = sb_id.toString();
            }
            break;
        default:
            break;
        }

    }

    /**
     * 处理照片显示
     * 
     * @param path
     */
    public void setFromFileData(String path) {
        // Points at the rotated image. The grid thumbnail is later read from this file.
        File file = new File(path);

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        // A timestamp to the second becomes the name of the saved copy.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        long str_time = System.currentTimeMillis();
        Date date = new Date(str_time);
        String pic_name = format.format(date);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        try {
            float ww = 128;
            float hh = 128;
            // Caps the scaled image at 1024 on its long side, with the short side set to 8 times
            // its 128-scaled length. For example, w=2000 and h=1000 give scale 0.064 and height
            // 1000*0.064*8=512, so the result is 1024x512. A square image matches neither branch
            // and keeps its size.
            if (w > h && w > ww) {
                float scale = ww / bitmap.getWidth();
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 1024, (int) (h * scale * 8));
            } else if (w < h && h > hh) {
                float scale = hh / bitmap.getHeight();
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (w * scale * 8), 1024);
            }
            Log.e("wx", bitmap.getWidth() + "SDF" + bitmap.getHeight());
            // Saves the scaled bitmap and returns the saved path, which goes into drr.
            String s = FileUtil.saveBitmap(bitmap, pic_name + ".jpg");
            // All lists are appended together here so their indexes stay aligned.
            if (bitmap != null) {
                bmp_yuan.add(bitmap);
                // The 100x100 grid thumbnail is built from the rotated file, not from the scaled
                // bitmap.
                bitmap = BitComp.getBitmapFromFile(file, 100, 100);
                bmp.add(bitmap);
                drr.add(s);
                drr_src.add(srcPath);
                fileName = str_name;
                name.add(fileName);
                // Rebuilds the grid so the new picture and the add tile appear.
                gridviewInit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(arg0.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (bmp.size() <= 5 && bmp.size() != 5) {
            // The add tile sits at position bmp.size(), right after the last image.
            if (arg2 == bmp.size()) {
                String sdcardState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                    // The constructor shows the popup itself, so no reference is kept.
                    new PopupWindowAdd(this, ll_approve);
                } else {
                    Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Opens PhotoActivity for an image cell with its index and saved path.
                Intent intent = new Intent(this, PhotoActivity.class);
                intent.putExtra("ID", arg2);
                intent.putExtra("path", drr.get(arg2));
                startActivity(intent);
            }
        }
    }

    /**
     * Supplies one cell per image plus a trailing add tile while fewer than five images are held.
     * It reads the activity's bmp list directly.
     */
    public class GridAdapter extends BaseAdapter {

        private LayoutInflater listContainer;

        public GridAdapter(Context context) {
            listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        }

        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        @Override
        public int getCount() {
            // For example, 3 images give 4 cells and 5 images give 5 cells.
            int number;
            if (bmp.size() < 5) {
                number = bmp.size() + 1;
            } else {
                number = bmp.size();
            }
            return number;
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A final copy of position is captured by the click listeners below.
            final int sign = position;
            ViewHolder holder = null;
            // Recycled cells reuse their ViewHolder. Listeners are reattached on every bind, so a
            // reused cell acts on its current position.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.item_published_grida, null);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Add tile: it shows the add icon and hides the delete button.
            if (position == bmp.size()) {
                holder.iv_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                holder.btn_delete.setVisibility(View.GONE);
                if (position == 5) {
                    holder.iv_img.setVisibility(View.GONE);
                }
            } else {

                holder.iv_img.setImageBitmap(bmp.get(position));
                holder.btn_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Deleting drops this index from drr and drr_src, passes bmp and bmp_yuan
                        // to BitmapUtil.recycleBit at the same index, and rebuilds the grid.
                        BitmapUtil.recycleBit(bmp, sign);
                        BitmapUtil.recycleBit(bmp_yuan, sign);
                        drr.remove(sign);
                        drr_src.remove(sign);
                        gridviewInit();
                    }
                });

                holder.iv_img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the full-size viewer over every saved path, starting at this
                        // cell's index.
                        dialogPhoto.setUrl(drr);
                        dialogPhoto.showDialog(sign, -2);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView iv_img;
            public TextView tv_name;
            public Button btn_delete;
        }
    }

    public void gridviewInit() {
        // Rebuilds the adapter on every call and resizes the grid to size cells in one row. The
        // five-image toast therefore shows each time the grid is rebuilt while it is full.
        int size;
        adapter = new GridAdapter(this);
        adapter.setSelectedPosition(0);
        if (bmp.size() < 5) {
            size = bmp.size() + 1;
        } else {
            Toast.makeText(context, "最多上传5张", Toast.LENGTH_SHORT).show();
            size = bmp.size();
        }
        LayoutParams params = gv.getLayoutParams();
        // Grid width is cells times column width. With dp at 10, 3 images give 4 cells, about 376
        // pixels.
        final int width = (int) (size * (int) (dp * (float) 9.4));
        params.width = width;
        gv.setLayoutParams(params);
        gv.setColumnWidth((int) (dp * (float) 9.4));
        // NO_STRETCH with the column count equal to the cell count keeps every cell in one row
        // inside the horizontal scroll view.
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setNumColumns(size);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(NewApproveActivity.this);

        // 监听绘制完事件，用于滚动到最右
        hsv.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                hsv.scrollTo(width, 0); // 改变滚动条的位置
                hsv.getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener removes itself so it runs only once. Returning false cancels this
                // draw pass, so the next frame is drawn at the new scroll position.
                return false;
            }
        });
    }

    /**
     * Returns the bitmap's pixel byte size, using getByteCount on API 12 and above and row bytes
     * times height otherwise. A 100x100 ARGB_8888 bitmap gives 40000.
     */
    public long getBitmapsize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        // 早期
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private GridAdapter adapter;

    /**
     * Bottom popup with camera, gallery, file-browser and cancel options. It shows itself at the
     * bottom of parent as soon as it is constructed.
     */
    public class PopupWindowAdd extends PopupWindow {

        @SuppressLint({ "InflateParams", "SimpleDateFormat" })
        public PopupWindowAdd(Context mContext, View parent) {
            super(mContext);

            try {
                View view = View.inflate(mContext, R.layout.pop_select, null);
                view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
                setWidth(LayoutParams.MATCH_PARENT);
                setHeight(LayoutParams.WRAP_CONTENT);
                // A background drawable is set so that, together with focusable and
                // outside-touchable, taps outside or the back key dismiss the popup.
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
                LinearLayout ly_pop_del = (LinearLayout) view.findViewById(R.id.ly_pop_del);
                ly_takephoto.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
                        long str_time = System.currentTimeMillis();
                        Date date = new Date(str_time);
                        // fileName becomes a timestamp, while the capture file itself is named by
                        // the current milliseconds.
                        fileName = format.format(date);

                        String sdcardState = Environment.getExternalStorageState();
                        String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/salebaby/pic/";

                        // With external storage not mounted, the tap does nothing and the popup
                        // stays open.
                        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {

                            File fileDir = new File(sdcardPathDir);
                            // Creates the picture directory on first use.
                            if (!fileDir.exists()) {
                                fileDir.mkdirs();
                            }
                            file = new File(sdcardPathDir + System.currentTimeMillis() + ".jpg");
                            if (file != null) {
                                // path is stored before the camera launches because case 3 of
                                // onActivityResult decodes this same path. EXTRA_OUTPUT makes the
                                // camera write the full-size image to this file.
                                path = file.getPath();
                                Uri imageUri = Uri.fromFile(file);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(intent, 3);
                            }
                            dismiss();

                        }
                    }
                });
                ly_photo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Gallery pick, handled as request code 1.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                        dismiss();
                    }
                });
                ly_file.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // File browser rooted at /sdcard with any MIME type, handled as request
                        // code 2.
                        Intent intent = new Intent();
                        intent.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
                        Uri uri = Uri.fromFile(new File("/sdcard"));
                        intent.setDataAndType(uri, "*/*");
                        intent.setClass(NewApproveActivity.this, ExDialog.class);
                        startActivityForResult(intent, 2);
                        dismiss();
                    }
                });

                ly_pop_del.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {

        // For btn_send, the checks run in order and each failure shows a toast and stops the send.
        switch (view.getId()) {
        case R.id.ll_approve:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            break;
        case R.id.btn_send:

            // While tv_type still shows its prompt text, no approval type has been chosen.
            if (tv_type.getText().toString().equals("请选择")) {
                T.showShort(context, "请选择审批类型");
                break;
            }
            if (et_content.getText().toString().equals("")) {
                T.showShort(context, "申请内容不能为空");
                break;
            }
            if (FormatTools.containsEmoji(et_content.getText().toString())) {
                T.showShort(context, "申请内容不能输入表情");
                break;
            }
            // Content must be 6 to 400 characters inclusive, so 5 characters are rejected.
            if (et_content.getText().toString().length() < 6
                    || et_content.getText().toString().length() > 400) {
                T.showShort(context, "申请内容6-400位字符");
                break;
            }
            // An approver is required, but copy recipients are optional.
            if (select_shenpi == null || select_shenpi.equals("")) {
                T.showShort(context, "请选择审批人!");
                break;
            }
            // With attachments, the images are uploaded first and the request is posted from
            // handlerupload. Without attachments, the request is posted at once.
            if (bmp.size() != 0) {

                ShowProgressDialog.show(NewApproveActivity.this, "上传中");
                // Off the UI thread, builds one form file per saved path. The bytes come from the
                // bmp_yuan bitmap at the same index, and the name comes from the saved file.
                new Thread((new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<FormFile> formList = new ArrayList<FormFile>();
                        StringBuffer sb_iname = new StringBuffer();
                        for (int i = 0; i < drr.size(); i++) {
                            File file = new File(drr.get(i).toString());

                            String names = file.getName().toString();
                            Bitmap bm = bmp_yuan.get(i);

                            byte[] result = BitComp.fromBmpToByte(bm);
                            // Collects the full saved file names, comma-joined, for the "inames"
                            // parameter.
                            sb_iname.append(file.getName().substring(0, file.getName().length()) + ",");
                            FormFile formfile = new FormFile(names, result, "file", "application/octet-stream");
                            formList.add(formfile);
                        }
                        // Drops the trailing comma. drr is non-empty here because bmp is.
                        sb_iname = sb_iname.deleteCharAt(sb_iname.length() - 1);
                        iname = sb_iname.toString();
                        natework(formList);
                    }
                })).start();
            } else {
                // Disabled until netGetSend's response or its network check re-enables it, which
                // blocks double sends.
                btn_send.setClickable(false);
                netGetSend();
            }
            break;
        case R.id.btn_no:
            NewApproveActivity.this.finish();
            break;
        case R.id.ly_approve_type:

            showPopwindow();
            break;
        case R.id.ll_shen:
            // The approver picker gets the current copy recipients as "no_bodys", so they cannot
            // also be chosen as approver.
            List<String> list_no_id = new ArrayList<String>();
            if (strs_chaosong != null && strs_chaosong.length > 0) {
                for (String id : strs_chaosong) {
                    list_no_id.add(id);
                }
            }
            String[] strs_no_id = new String[list_no_id.size()];
            for (int i = 0; i < list_no_id.size(); i++) {
                strs_no_id[i] = list_no_id.get(i);
            }
            Intent intent = new Intent(context, ChoiceOneBodyActivity.class);
            if (strs_no_id.length > 0) {
                intent.putExtra("no_bodys", strs_no_id);
            }
            startActivityForResult(intent, 100);
            break;
        case R.id.ll_chao:

            List<String> list_no_id_jg = new ArrayList<String>();

            // The copy-recipient picker excludes the approver through "no_bodys" and preselects
            // the current recipients through "everybody".
            if (select_shenpi != null && select_shenpi.length() > 0) {
                list_no_id_jg.add(select_shenpi);
            }

            String[] strs_no_id_jg = new String[list_no_id_jg.size()];
            for (int i = 0; i < list_no_id_jg.size(); i++) {
                strs_no_id_jg[i] = list_no_id_jg.get(i);
            }

            Intent intent_jg = new Intent(context, ChoiceMoreBodyActivity.class);
            if (this.strs_chaosong != null) {
                intent_jg.putExtra("everybody", this.strs_chaosong);
            }
            if (strs_no_id_jg.length > 0) {
                intent_jg.putExtra("no_bodys", strs_no_id_jg);
            }
            startActivityForResult(intent_jg, 200);
            break;
        }
    }

    /**
     * 网络工作线程
     */
    private void natework(ArrayList<FormFile> formList) {
        // Runs on the upload worker thread. It sends the stored username and password, plus the
        // version and device values, with the form files to the upload URL. PalUploadThread
        // reports back through handlerupload.
        if (CommonUtils.isNetWorkConnected(context)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", SPUtil.get(context, "username"));
            params.put("pwd", SPUtil.get(context, "pwd"));

            params.put("sVersion", StaticValues.sVersion);
            params.put("sAskDevice", StaticValues.sAskDevice);

            PalUploadThread fbut = new PalUploadThread(context, handlerupload, params, formList, URLUtil.upload());
            Thread t1 = new Thread(fbut);
            t1.start();
        } else {
            // Switches to the UI thread because it closes the progress dialog and touches the
            // button.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ShowProgressDialog.waitDialog.isShowing()) {
                        ShowProgressDialog.waitDialog.dismiss();
                    }
                    btn_send.setClickable(true);
                    Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages are
     * handled on the main thread.
     */
    private Handler handlerupload = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The reply is processed only while the upload progress dialog is still showing.
            // Otherwise the message is ignored.
            if (ShowProgressDialog.waitDialog.isShowing()) {
                ShowProgressDialog.waitDialog.dismiss();
                int nError;
                String jsonret;
                JSONObject jsonobj;
                jsonret = msg.getData().getString("strRet");
                // The raw reply passes through CommDef.parseUnicode before it is parsed as JSON.
                jsonret = CommDef.parseUnicode(jsonret);

                try {

                    jsonobj = JSONObject.parseObject(jsonret);
                    nError = jsonobj.getIntValue("errorcode");
                    // A negative errorcode means the upload failed and errormsg is shown. A
                    // missing errorcode reads as 0 and counts as success.
                    if (nError < 0) {
                        btn_send.setClickable(true);
                        Toast.makeText(context, jsonobj.getString("errormsg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    StringBuffer sb_file = new StringBuffer();
                    // Joins the returned file names, so two entries a.jpg and b.jpg give
                    // "a.jpg,b.jpg". An empty list makes deleteCharAt throw, and the catch shows
                    // the unknown-error toast.
                    JSONArray jaArray = jsonobj.getJSONArray("list");
                    for (int i = 0; i < jaArray.size(); i++) {
                        JSONObject object = jaArray.getJSONObject(i);
                        sb_file.append(object.getString("filename") + ",");
                    }
                    sb_file = sb_file.deleteCharAt(sb_file.length() - 1);
                    file_paths = sb_file.toString();
                    Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();

                    // Finishes every non-null activity registered in PublicWay.activityList before
                    // posting the request.
                    for (int j = 0; j < PublicWay.activityList.size(); j++) {
                        if (null != PublicWay.activityList.get(j)) {
                            PublicWay.activityList.get(j).finish();
                        }
                    }
                    // Posts the request now that file_paths and iname are filled.
                    netGetSend();
                } catch (Exception e) {
                    e.printStackTrace();
                    btn_send.setClickable(true);
                    Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        }

    };

    private void showPopwindow() {
        // The window width is fixed from tv_type's width plus 20 at the first call and kept for
        // later calls.
        if (mPopupwinow == null) {
            int width = tv_type.getWidth() + 20;
            mPopupwinow = new PopupWindow(type_pop, width, LayoutParams.WRAP_CONTENT, true);
            mPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupwinow.setOutsideTouchable(true);// 点击外部关闭
        }
        int top = ly_approve_type.getHeight();
        // Centers the dropdown vertically against the row. A 60-pixel row and a 20-pixel label
        // give an offset of 20.
        top = (top - tv_type.getHeight()) / 2;
        mPopupwinow.showAsDropDown(tv_type, 10, top);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ImageItems.tag = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Releases both bitmap lists through BitmapUtil once the screen is destroyed.
        BitmapUtil.clearBitmapData(bmp, bmp_yuan);
        if (isFinishing()) {
            dialogTools = null;
        }

        // Matches the register call in onCreate.
        EventBus.getInstance().unregister(this);
    }
}
