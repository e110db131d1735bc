/*
 * Shows a paged, filterable list of approval records fetched by POST, with a popup filter by
 * status or type, a search box, pull-to-refresh and load-more. netTypeList loads type names into
 * typeEntities and cities[1]; netGetData builds the query from page, rows and three filter fields,
 * cancels any pending list request, then replaces the rows (page 1) or appends them. Filters,
 * search, resume and refresh reset page to 1, while load-more increments it first. onRefresh and
 * onLoadMore set finishMode, which netGetData captures and clears so finishPull ends the matching
 * indicator.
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

public class ApproveRecordFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshLayout.OnRefreshListener {
    //搜索
    private LinearLayout ll_search;
    private EditText et_search;
    //筛选
    private LinearLayout ly_dressing;
    /**
     * Content view of the filter popup, inflated once per view creation; it holds the category
     * list and the option sub-list, and showPopwindow builds the PopupWindow around it lazily.
     */
    private View dressing_pop;
    /**
     * listView shows the entries of foods; subListView shows one row of cities, chosen by the
     * category index handed to SubAdapter.
     */
    private MyListView listView, subListView;
    private SubAdapter subAdapter;
    //无数据
    private LinearLayout ll_noData;
    private PullableListView lv_refresh;
    private PullToRefreshLayout ll_refresh;

    private PopupWindow mPopupwinow = null;
    private View view;
    private Context context;
    private DialogTools dialogTools;
    private MyAdapter myAdapter;
    /**
     * Rows shown by adapter; the same list instance is given to ApproveAdapter and handed again
     * through setData after each change.
     */
    private List<ApproveListEntity> approveEntities;
    private List<ApproveTypeEntity> typeEntities;
    private ApproveAdapter adapter;
    private String str_search = "";//搜索内容
    /**
     * Status and type filters exclude each other: every path that sets one clears the other, and
     * an empty string leaves that parameter out of the request.
     */
    private String istatus_ = "";
    private String approval_type_id = "";
    /**
     * Page size sent as rows; page is 1-based, and page 1 means the list is replaced rather than
     * appended.
     */
    private int rows = 10;
    private int page = 1;
    /**
     * Row 0 holds the status labels, whose index plus one becomes istatus_; row 1 is a single
     * blank placeholder until netTypeList replaces it with the type names.
     */
    String cities[][] = {{"待审批", "已同意", "不同意"}, {""}};
    /**
     * Top-level popup entries: positions 0 and 1 pick which cities row the sub-list shows, while
     * "全部" clears both filters instead.
     */
    String foods[] = {"审批状态", "审批类型", "全部"};
    private int check = 0; // 用于区别传入审批状态还是审批类型标识
    /**
     * Holds the outcome of the last completed list response. The list callback reads it to finish
     * the pull indicator.
     */
    private boolean isRefresh = true;
    /**
     * Handle of the latest list request, kept so the next netGetData call can cancel it if it is
     * still pending.
     */
    private HttpHandler listHandler;
    /**
     * Indicator the next list request must finish: 0 = none, 1 = refresh, 2 = load more.
     */
    private int finishMode = 0;

    private InputMethodManager inputMethodManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated without a parent; the fragment framework attaches the returned view.
        view = inflater.inflate(R.layout.fragment_myclientmsg, null);
        // Registration is undone in onDestroyView.
        EventBus.getInstance().register(this);
        initView();
        setListener();
        et_search.clearFocus();
        // Both requests start here, and onResume calls netGetData again right after; because
        // netGetData cancels a pending list request, this first list load is replaced if it has
        // not completed yet.
        netTypeList();
        netGetData();
        return view;
    }

    private void initView() {
        context = getActivity();
        dialogTools = new DialogTools();
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        ly_dressing = (LinearLayout) view.findViewById(R.id.ly_dressing);
        dressing_pop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_myclientdressing, null);
        ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
        lv_refresh = (PullableListView) view.findViewById(R.id.lv_refresh);
        ll_refresh = (PullToRefreshLayout) view.findViewById(R.id.ll_refresh);
        listView = (MyListView) dressing_pop.findViewById(R.id.listView);
        subListView = (MyListView) dressing_pop.findViewById(R.id.subListView);
        myAdapter = new MyAdapter(context, foods);
        listView.setAdapter(myAdapter);

        typeEntities = new ArrayList<ApproveTypeEntity>();
        // Runs before the type list loads, so the popup opens on the status options, matching
        // check's initial 0.
        selectDefult();
        // Resets the tapped row's message count to "0" locally so the adapter redraws it, then
        // opens the detail screen with the record id as the string extra "id_".
        lv_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ApproveListEntity entity = approveEntities.get(arg2);
                entity.setMsgnum("0");
                approveEntities.set(arg2, entity);
                adapter.setData(approveEntities);
                Intent intent = new Intent(getActivity(), DetailApproveActivity.class);
                intent.putExtra("id_", "" + approveEntities.get(arg2).getId());
                startActivity(intent);
            }
        });
        // The item listener above reads approveEntities at click time, so assigning the list after
        // registering the listener still works.
        approveEntities = new ArrayList<ApproveListEntity>();
        adapter = new ApproveAdapter(context, approveEntities);
        lv_refresh.setAdapter(adapter);
    }


    private void setListener() {
        ll_search.setOnClickListener(this);
        ly_dressing.setOnClickListener(this);
        et_search.setOnEditorActionListener(this);
        // Added after initView so no text change fires during setup; from here on every edit
        // starts a page-1 request.
        et_search.addTextChangedListener(textWatcher);
        listView.setOnItemClickListener(this);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (check == 0) { //选中的为“审批状态”时传入状态
                    // Status codes are 1-based positions: tapping "已同意" at position 1 sends
                    // approval_istatus_ "2".
                    istatus_ = new StringBuilder(String.valueOf(position + 1)).toString();
                    approval_type_id = "";
                    page = 1;
                    mPopupwinow.dismiss();
                    netGetData();
                } else if (position < typeEntities.size()) {
                    istatus_ = "";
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
        // Each resume reloads page 1, for instance after returning from the detail screen;
        // finishMode is 0 here because netGetData clears it on every call, so no pull indicator is
        // ended.
        page = 1;
        netGetData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 审批类型列表
     */
    private void netTypeList() {
        // Types are appended to typeEntities and cities[1] in the same order, so sub-list position
        // i maps to typeEntities entry i; both start fresh in initView and this runs once per view
        // creation.
        RequestParams params = new RequestParams();
        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                PublicMethod.errorToast(context, error);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (responseInfo != null) {
                    try {
                        com.alibaba.fastjson.JSONObject oJsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                        if (oJsonObject.getBoolean("success")) {
                            com.alibaba.fastjson.JSONArray ja = oJsonObject.getJSONArray("rows");
                            if (ja.size() > 0) {
                                // Sized from the response so each index matches typeEntities; with
                                // an empty response the blank placeholder row stays.
                                cities[1] = new String[ja.size()];
                                for (int i = 0; i < ja.size(); i++) {
                                    typeEntities.add(ja.getObject(i, ApproveTypeEntity.class));
                                    JSONObject object = ja.getJSONObject(i);
                                    cities[1][i] = object.getString("iname");

                                }
                            }

                        } else {
                            // On a false success flag the login is redone only when isOvertime
                            // returns true; other errors show nothing.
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

    /**
     * 审批记录列表
     */
    private void netGetData() {
        RequestParams params = new RequestParams();
        // page and finishMode are copied because later taps can change them before the reply
        // arrives; finishMode is then cleared so requests from resume, search or filters end no
        // indicator.
        final int reqPage = page;
        final int reqMode = finishMode;
        finishMode = 0;
        // Fixed list type for this screen; paging and filters go as query-string parameters even
        // though the method is POST.
        params.addQueryStringParameter("list_type", "2");
        params.addQueryStringParameter("page", new StringBuilder(String.valueOf(page)).toString());
        params.addQueryStringParameter("rows", new StringBuilder(String.valueOf(rows)).toString());
        if (!str_search.equals("")) {
            params.addQueryStringParameter("approval_content_L", new StringBuilder(String.valueOf(str_search)).toString());
        }
        if (!istatus_.equals("")) {
            params.addQueryStringParameter("approval_istatus_", new StringBuilder(String.valueOf(istatus_)).toString());
        }
        if (!approval_type_id.equals("")) {
            params.addQueryStringParameter("approval_type_id_", new StringBuilder(String.valueOf(approval_type_id)).toString());
        }

        RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The loading dialog opens when the request starts; onFailure and onSuccess both
                // close it.
                dialogTools.showDialog(context, "");
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                // Marks the reply as failed so finishPull rolls page back after a load-more and
                // reports failure to the indicator.
                isRefresh = false;
                dialogTools.dismissDialog();
                PublicMethod.errorToast(context, error);
                finishPull(reqMode, reqPage);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialogTools.dismissDialog();
                if (responseInfo != null) {
                    try {
                        com.alibaba.fastjson.JSONObject oJsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                        if (oJsonObject.getBoolean("success")) {
                            // Page 1 replaces the rows; any later page appends to them.
                            if (reqPage == 1) {
                                approveEntities.clear();
                                adapter.setData(approveEntities);
                            }
                            com.alibaba.fastjson.JSONArray ja = oJsonObject.getJSONArray("rows");
                            if (ja.size() > 0) {
                                for (int i = 0; i < ja.size(); i++) {
                                    approveEntities.add(ja.getObject(i, ApproveListEntity.class));
                                    ll_refresh.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);
                                }
                                adapter.setData(approveEntities);
                            } else {
                                // An empty later page means no more rows: page goes back by one
                                // unless a newer request already changed it, so the next load-more
                                // asks for the same page again. Example: page 3 comes back empty,
                                // page returns to 2 and the next load-more requests 3.
                                if (reqPage != 1) {
                                    if (page == reqPage) {
                                        page = reqPage - 1;
                                    }
                                    ll_refresh.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);

                                } else {
                                    // An empty first page hides the list and shows the no-data
                                    // view.
                                    ll_refresh.setVisibility(View.GONE);
                                    ll_noData.setVisibility(View.VISIBLE);

                                }

                            }
                            // An empty load-more still counts as success; its page rollback
                            // happened above, so finishPull skips its own.
                            isRefresh = true;
                        } else {
                            // scode "1" posts ReLogin on EventBus; any other failure shows the
                            // server's msg when it is not empty.
                            if ("1".equals(oJsonObject.getString("scode"))) {
                                EventBus.getInstance().post(new ReLogin());
                            } else if (!"".equals(oJsonObject.getString("msg"))) {
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            isRefresh = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        isRefresh = false;
                        Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isRefresh = false;
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                }
                // Reached on every success path, including the error branches above, so the
                // indicator always learns the outcome.
                finishPull(reqMode, reqPage);
            }
        };
        // A newer list request cancels the one still pending, so its late reply cannot replace newer rows.
        if (listHandler != null) {
            listHandler.cancel();
        }
        listHandler = MHttpUtils.httpGetData(context, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.sendApproveList(), params, mRequestCallBack);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_search://搜索
                // Tapping the search bar runs showSoftKeyboard, which hides the keyboard when a
                // view has focus; the search itself starts from the editor action or text changes.
                showSoftKeyboard();
                break;
            case R.id.ly_dressing://筛选
                showPopwindow();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView arg0, int keyCode, KeyEvent event) {
        // Only the IME search action or a hardware search key runs the search; any other action is
        // still consumed by returning true.
        if (keyCode != EditorInfo.IME_ACTION_SEARCH
                && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_SEARCH)) {
            return true;
        }
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // A search always restarts at page 1 and drops the status and type filters; empty text
        // simply leaves approval_content_L out of the request.
        str_search = et_search.getText().toString();
        if (TextUtils.isEmpty(str_search)) {//搜索内容为空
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
        return true;
    }

    // 刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Without network the indicator finishes at once with code 1, the same code finishPull
        // uses for a failed reply.
        if (!CommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            if (ll_refresh != null) {
                ll_refresh.refreshFinish(1);
            }
        } else {
            page = 1;
            // The indicator finishes when the response to this request arrives.
            finishMode = 1;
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
            // page moves forward before the request; finishPull or the empty-page branch moves it
            // back if the reply fails or has no rows.
            page += 1;
            finishMode = 2;
            netGetData();
        }
    }

    /**
     * Rolls page back after a failed load-more only if no newer request moved it, then ends the
     * indicator chosen by mode with 0 for success or 1 for failure; mode 0 ends none. Example:
     * load-more to page 4 fails and page returns to 3.
     */
    private void finishPull(int mode, int reqPage) {
        if (!isRefresh && reqPage > 1 && page == reqPage) {
            page = reqPage - 1;
        }
        if (mode == 1) {
            ll_refresh.refreshFinish(isRefresh ? 0 : 1);
        } else if (mode == 2) {
            ll_refresh.loadmoreFinish(isRefresh ? 0 : 1);
        }
    }

    private void showPopwindow() {
        // Created once and reused; focusable, with a transparent background and outside touches
        // enabled so a tap outside closes it.
        if (mPopupwinow == null) {
            mPopupwinow = new PopupWindow(dressing_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupwinow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupwinow.setOutsideTouchable(true);
        }
        mPopupwinow.showAsDropDown(ly_dressing, 0, 0);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Matched by label, so "全部" clears both filters, closes the popup and reloads; mPopupwinow
        // is set because this list lives inside the popup.
        if (foods[position].equals("全部")) {
            page = 1;
            mPopupwinow.dismiss();
            istatus_ = "";
            approval_type_id = "";
            netGetData();

        } else {
            // The chosen category index becomes check and the cities row shown by the new
            // SubAdapter, so the sub-list click knows whether a status or a type was picked.
            check = position;
            myAdapter.setSelectedPosition(position);

            myAdapter.notifyDataSetInvalidated();
            subAdapter = new SubAdapter(context, cities, position);
            subListView.setAdapter(subAdapter);
            ll_refresh.setOnRefreshListener(this);
        }

    }

    /**
     * 初始化默认加载
     */
    private void selectDefult() {
        // Selects the status category and its options, the state matching check = 0.
        myAdapter.setSelectedPosition(0);

        myAdapter.notifyDataSetInvalidated();
        subAdapter = new SubAdapter(context, cities, 0);
        subListView.setAdapter(subAdapter);

    }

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

            // Every edit starts a new page-1 request with status and type filters cleared; since
            // netGetData cancels the pending one, fast typing leaves only the latest list request
            // running.
            str_search = et_search.getText().toString();
            page = 1;
            istatus_ = "";
            approval_type_id = "";
            netGetData();
        }
    };

    void showSoftKeyboard() {
        // Hides the soft keyboard for the focused view unless the window's softInputMode equals
        // SOFT_INPUT_STATE_HIDDEN; with no focused view nothing happens.
        if (((Activity) getActivity()).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (((Activity) getActivity()).getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(
                        ((Activity) getActivity()).getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getInstance().unregister(this);
    }
}
