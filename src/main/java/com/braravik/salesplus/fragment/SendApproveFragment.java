/*
 * Shows the signed-in user's approvals as a paged list, with a search box, a drop-down filter of
 * status or type, and pull-to-refresh and load-more gestures. onCreateView builds the views, wires
 * the listeners, loads the approval types (which fill the second row of the filter table) and
 * requests the first page. Every change to the query (search text, filter pick, resume, pull)
 * first sets the shared page field and the three filter strings, then calls netGetData, which
 * reads them to build the request. Each list request cancels the one still pending. A request
 * started by a pull carries its own mode, so finishPull can close that gesture and undo the page
 * step when a load-more fails.
 */
package com.braravik.salesplus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.R;
import com.braravik.salesplus.activity.DetailApproveActivity;
import com.braravik.salesplus.adapter.ApproveAdapter;
import com.braravik.salesplus.adapter.MyAdapter;
import com.braravik.salesplus.adapter.SubAdapter;
import com.braravik.salesplus.downrefresh.PullToRefreshLayout;
import com.braravik.salesplus.downrefresh.PullableListView;
import com.braravik.salesplus.entity.ApproveListEntity;
import com.braravik.salesplus.entity.ApproveTypeEntity;
import com.braravik.salesplus.events.ReLogin;
import com.braravik.salesplus.utils.CommonUtils;
import com.braravik.salesplus.utils.DialogTools;
import com.braravik.salesplus.utils.ErrUtilLogin;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.PublicMethod;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;
import com.braravik.salesplus.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the search bar and filter bar, clicks in the filter popup's main column, the
 * keyboard search action, and both pull gestures.
 */
public class SendApproveFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshLayout.OnRefreshListener {


    private View view;
    private PullableListView lv_refresh;
    private LinearLayout ll_search;
    private EditText et_search;
    private InputMethodManager inputMethodManager;
    //筛选
    private LinearLayout ly_dressing;

    private View dressing_pop;
    // PopupWindow对象
    private PopupWindow mPopupwinow = null;
    private MyListView listView, subListView;
    private MyAdapter myAdapter;
    private DialogTools dialogTools;
    private SubAdapter subAdapter;
    /**
     * An empty string means no filter: netGetData sends a parameter only for a non-empty value.
     * istatus_ holds the 1-based position of the picked status, so the first status is "1".
     */
    private String str_search = "", istatus_ = "", approval_type_id = "";
    /**
     * Page size sent as "rows". page is 1-based: a reply for page 1 replaces the list, and a reply
     * for any later page is appended to it.
     */
    private int rows = 10;
    private int page = 1;

    private List<ApproveListEntity> approveEntities;
    private List<ApproveTypeEntity> typeEntities;
    private ApproveAdapter adapter;
    private LinearLayout ll_noData;
    private Context context;

    private PullToRefreshLayout ll_refresh;
    /**
     * Sub-list rows for the popup. Row 0 holds the fixed statuses. Row 1 starts as a single empty
     * entry and is replaced by the type names once netTypeList succeeds.
     */
    String[][] cities = {
            {"待审批", "已同意", "不同意"},
            {""}
    };

    //顶部分类的文字
    String[] foods = {"审批状态", "审批类型", "全部"};

    /**
     * Main-column position the sub-list was built for: 0 makes sub-list picks set a status, any
     * other value makes them set a type.
     */
    private int check = 0;
    /**
     * Outcome of the latest list reply, true only on success; finishPull reads it to report the
     * gesture result and to roll back page.
     */
    private boolean isRefresh = true;
    /**
     * Handle of the latest list request, kept so the next request can cancel it.
     */
    private HttpHandler listHandler;
    /**
     * 1 when the next list request comes from pull-to-refresh, 2 when it comes from load-more,
     * otherwise 0.
     */
    private int pendingPull = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The EventBus registration made here is paired with the unregister in onDestroyView.
        view = inflater.inflate(R.layout.fragment_myclientmsg, null);
        EventBus.getInstance().register(this);

        // initView must run before setListener, because it creates the views and adapters that
        // setListener wires up.
        initView();
        setListener();
        et_search.clearFocus();
        // The type request is asynchronous. Until it returns, the type row shows its single empty
        // entry, and picking it does nothing because of the size guard below.
        netTypeList();
        // onResume also calls netGetData, so the first display sends two list requests, and the
        // later one cancels the earlier if it is still pending.
        netGetData();
        return view;
    }

    private void initView() {
        context = getActivity();
        dialogTools = new DialogTools();
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        ly_dressing = (LinearLayout) view.findViewById(R.id.ly_dressing);

        // The popup content is inflated once here and reused by every showPopwindow call.
        dressing_pop = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_myclientdressing, null);
        ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
        lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
        ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
        listView = (MyListView) dressing_pop.findViewById(R.id.listView);
        subListView = (MyListView) dressing_pop.findViewById(R.id.subListView);
        myAdapter = new MyAdapter(context, foods);
        listView.setAdapter(myAdapter);

        typeEntities = new ArrayList<>();
        // Starts the popup with the status column selected and the statuses in the sub-list.
        selectDefult();

        lv_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                // Sets the tapped entry's message count to "0" and refreshes the adapter before
                // opening the detail screen, which receives the entity id as the string extra
                // "id_".
                ApproveListEntity approveListEntity = approveEntities.get(position);
                approveListEntity.setMsgnum("0");
                approveEntities.set(position, approveListEntity);
                adapter.setData(approveEntities);
                Intent intent = new Intent(getActivity(),
                        DetailApproveActivity.class);
                intent.putExtra("id_", "" + approveEntities.get(position).getId());
                startActivity(intent);
            }
        });
        // The click listener above reads approveEntities only when a row is tapped, which happens
        // after this assignment.
        approveEntities = new ArrayList<>();
        adapter = new ApproveAdapter(context, approveEntities);
        lv_refresh.setAdapter(adapter);

    }

    private void setListener() {
        ll_search.setOnClickListener(this);
        ly_dressing.setOnClickListener(this);
        et_search.setOnEditorActionListener(this);
        et_search.addTextChangedListener(textWatcher);
        listView.setOnItemClickListener(this);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                // Status pick: position 0 gives istatus_ "1", 1 gives "2", 2 gives "3". Picking a
                // status clears the type filter and picking a type clears the status filter, while
                // the search text is kept.
                if (check == 0) {
                    istatus_ = new StringBuilder(String.valueOf(position + 1)).toString();
                    approval_type_id = "";
                    page = 1;
                    mPopupwinow.dismiss();
                    netGetData();
                } else {
                    // Before the types load, row 1 has one empty entry but typeEntities is empty,
                    // so a tap returns and leaves the popup open.
                    if (position >= typeEntities.size())
                        return;
                    istatus_ = "";
                    // typeEntities and cities[1] are filled in the same loop, so a sub-list
                    // position indexes the matching entity.
                    approval_type_id = typeEntities.get(position).getId();
                    page = 1;
                    mPopupwinow.dismiss();
                    netGetData();
                    Log.e("approval_type_id=", approval_type_id);
                    Log.e("approval_type_id=", typeEntities.get(position).getIname());

                }
            }
        });
        ll_refresh.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, including when DetailApproveActivity closes, the first
        // page is reloaded with the current filters.
        page = 1;
        netGetData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.e("WX", "task>>sendfragment");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);

    }

    /**
     * Sends a request with no parameters. On success with rows, cities[1] is replaced by an array
     * sized to the reply, and each row is appended to typeEntities. When success is false,
     * ErrUtilLogin decides whether the session timed out and logs in again.
     */
    private void netTypeList() {
        RequestParams params = new RequestParams();
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                PublicMethod.errorToast(context, error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject
                                .parseObject(responseInfo.result);
                        if (oJsonObject.getBoolean("success")) {
                            JSONArray ja = oJsonObject.getJSONArray("rows");
                            if (ja.size() > 0) {
                                // Replacing the row, rather than writing into the old one-element
                                // array, lets it hold any number of types.
                                cities[1] = new String[ja.size()];
                                for (int i = 0; i < ja.size(); i++) {
                                    typeEntities.add(ja.getObject(i, ApproveTypeEntity.class));
                                    JSONObject object = ja.getJSONObject(i);
                                    cities[1][i] = object.getString("iname");
                                }
                            }
                        } else {
                            ErrUtilLogin el = new ErrUtilLogin();
                            if (el.isOvertime(context, oJsonObject)) {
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

        MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
                HttpRequest.HttpMethod.POST, URLUtil.sendApproveTypeList(), params,
                mRequestCallBack);
    }

    private void netGetData() {
        RequestParams params = new RequestParams();
        // Takes the pull mode and clears the field at once, so only the request started by a pull
        // carries it and any later request runs with mode 0. The value is copied into a final
        // local for the callbacks.
        final int pullMode = pendingPull;
        pendingPull = 0;
        params.addQueryStringParameter("list_type", "1");
        params.addQueryStringParameter("page", new StringBuilder(String.valueOf(page)).toString());
        params.addQueryStringParameter("rows", new StringBuilder(String.valueOf(rows)).toString());
        // The search text is sent as approval_content_L, and only non-empty filters are added.
        if (!str_search.equals(""))
            params.addQueryStringParameter("approval_content_L", new StringBuilder(String.valueOf(str_search)).toString());
        if (!istatus_.equals(""))
            params.addQueryStringParameter("approval_istatus_", new StringBuilder(String.valueOf(istatus_)).toString());
        if (!approval_type_id.equals(""))
            params.addQueryStringParameter("approval_type_id_", new StringBuilder(String.valueOf(approval_type_id)).toString());
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The loading dialog opened here is dismissed on every path in onFailure and
                // onSuccess.
                dialogTools.showDialog(context, "");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure marks the request unsuccessful, so finishPull reports the failed
                // gesture and, after a load-more, steps page back.
                isRefresh = false;
                dialogTools.dismissDialog();
                PublicMethod.errorToast(context, error);
                finishPull(pullMode);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null) {
                    try {
                        JSONObject oJsonObject = JSONObject
                                .parseObject(responseInfo.result);
                        if (oJsonObject.getBoolean("success")) {
                            // Only a page-1 reply clears the accumulated list. For example, a
                            // page-2 reply with 10 rows turns a list of 10 into 20.
                            if (page == 1) {
                                approveEntities.clear();
                                adapter.setData(approveEntities);
                                ll_refresh.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                            }
                            JSONArray ja = oJsonObject.getJSONArray("rows");
                            if (ja.size() > 0) {
                                for (int i = 0; i < ja.size(); i++) {
                                    approveEntities.add(ja.getObject(i, ApproveListEntity.class));
                                    ll_refresh.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);
                                }
                                adapter.setData(approveEntities);
                            } else {
                                // An empty reply for a later page keeps the current list shown and
                                // still counts as success, so page is not rolled back and the next
                                // load-more asks for the page after it. An empty page 1 shows the
                                // no-data view instead.
                                if (page != 1) {
                                    ll_refresh.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);
                                } else {
                                    ll_refresh.setVisibility(View.GONE);
                                    ll_noData.setVisibility(View.VISIBLE);

                                }
                            }
                            isRefresh = true;
                            dialogTools.dismissDialog();
                        } else {
                            // An scode of "1" posts ReLogin on the EventBus. Any other failure
                            // shows the server's msg when it is not empty.
                            if ("1".equals(oJsonObject.getString("scode"))) {
                                EventBus.getInstance().post(new ReLogin());
                            } else if (!"".equals(oJsonObject.getString("msg")))
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            isRefresh = false;
                            dialogTools.dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isRefresh = false;
                        dialogTools.dismissDialog();
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isRefresh = false;
                    dialogTools.dismissDialog();
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
                // Runs after every reply path, including the parse-error catch, so the pull
                // indicator is always closed for this request's mode.
                finishPull(pullMode);
            }
        };

        // A newer list request cancels the one still pending, so its late reply cannot replace newer rows.
        if (listHandler != null) {
            listHandler.cancel();
        }
        // Keeps the new request's handle so that the next call can cancel it.
        listHandler = MHttpUtils.httpGetData(context, StaticValues.TIMEOUT,
                HttpRequest.HttpMethod.POST, URLUtil.sendApproveList(), params,
                mRequestCallBack);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_search:
                // showSoftKeyboard hides the keyboard when it is showing.
                showSoftKeyboard();
                break;
            case R.id.ly_dressing:
                showPopwindow();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires for the IME search action or the hardware search key. Both branches below do the
        // same thing: they reset to page 1 and clear the status and type filters, keeping the
        // search text. Returning true consumes every editor action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            str_search = et_search.getText().toString();
            if (TextUtils.isEmpty(str_search)) {
                page = 1;
                istatus_ = "";
                approval_type_id = "";
                netGetData();
            } else {
                page = 1;
                istatus_ = "";
                approval_type_id = "";
                netGetData();
            }
        }
        return true;
    }

    /**
     * Each edit sends a request. During fast typing, each new request cancels the previous pending
     * one through listHandler.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            str_search = et_search.getText().toString();
            page = 1;
            istatus_ = "";
            approval_type_id = "";
            netGetData();
        }
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // When offline, the refresh is closed at once with result 1 and no request is sent.
        // Otherwise the list is emptied before reloading page 1.
        if (!CommonUtils.isNetWorkConnected(context)) {
            if (ll_refresh != null) {
                ll_refresh.refreshFinish(1);
            }
        } else {
            page = 1;
            approveEntities.clear();
            adapter.setData(approveEntities);
            pendingPull = 1;
            netGetData();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (!CommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            if (ll_refresh != null) {
                ll_refresh.loadmoreFinish(1);
            }
        } else {
            // page is advanced before the request. If it fails, finishPull steps it back: for
            // example, 2 becomes 3, and after a failure returns to 2.
            page++;
            pendingPull = 2;
            netGetData();
        }

    }

    /**
     * Mode 0, from a request not started by a pull, does nothing. The gesture receives 0 after a
     * successful reply and 1 after a failed one. The page > 1 check keeps page from dropping below
     * 1.
     */
    private void finishPull(int mode) {
        if (mode == 1) {
            ll_refresh.refreshFinish(isRefresh ? 0 : 1);
        } else if (mode == 2) {
            if (!isRefresh && page > 1)
                page--;
            ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
        }
    }

    private void showPopwindow() {
        // The popup is created lazily once. The transparent background together with
        // outside-touchable lets a tap outside dismiss it.
        if (mPopupwinow == null) {
            // 使用PopupWindow
            mPopupwinow = new PopupWindow(dressing_pop, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupwinow.setBackgroundDrawable(new ColorDrawable(0));// 设置透明背景
            mPopupwinow.setFocusable(true);
            mPopupwinow.setOutsideTouchable(true);

        }
        mPopupwinow.showAsDropDown(ly_dressing, 0, 0);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 2, "全部", clears the status and type filters but keeps the search text. Any
        // other position records check and rebuilds the sub-list for that row of cities.
        if (foods[position].equals("全部")) {
            page = 1;
            mPopupwinow.dismiss();
            istatus_ = "";
            approval_type_id = "";
            netGetData();
        } else {
            check = position;
            myAdapter.setSelectedPosition(position);
            myAdapter.notifyDataSetInvalidated();
            subAdapter = new SubAdapter(context, cities, position);
            subListView.setAdapter(subAdapter);
            ll_refresh.setOnRefreshListener(this);
        }
    }

    //设置默认条目
    private void selectDefult() {
        // Matches the initial check value of 0, so the first sub-list picks set the status.
        myAdapter.setSelectedPosition(0);
        myAdapter.notifyDataSetInvalidated();
        subAdapter = new SubAdapter(context, cities, 0);
        subListView.setAdapter(subAdapter);
    }

    // 软键盘未处于隐藏状态时将其收起
    void showSoftKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and some
        // view has focus, because the focused view supplies the window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
