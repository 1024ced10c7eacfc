/*
 * Shows a paged, pull-to-refresh product grid whose request path and title come from whichever
 * entity object the launching intent carries. initData maps that object through setValue into
 * pdtParams, which holds the loaded items, paging, sort order and filters, and then sends the
 * first goodsList request; each reply is handed to pdtParams and bound by showView to one
 * RecyclerAdapter. Scrolling near the end asks for the next page, while refresh, sort and filter
 * clear pdtParams and reload, and the pending field makes only the latest request's reply count.
 * Some navigation entries first show a code-verification panel, and ids that passed are remembered
 * as a JSON object in shared preferences.
 */
package com.ixvenor.product;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.ArticleListActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.ArticleList;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.ProductFunctionBar;
import com.ixvenor.entity.AcMsgItemObject;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.CartObject;
import com.ixvenor.entity.CouponObject;
import com.ixvenor.entity.EventsObject;
import com.ixvenor.entity.FavoriteObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.MenuObject;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.PdtParamsObject;
import com.ixvenor.entity.SearchObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity {

    private ProductFunctionBar functionBar;
    private AppBarLayout appBar;
    private RecyclerView recycler;
    private RecyclerAdapter adapter;
    private SwipeRefreshLayout swipe;
    private TextView size, total;
    private RelativeLayout service_layout;
    private View service_status;
    private LinearLayout ver_layout;
    private TextView ver_in, ver_reg, ver_label, ver_btn;
    private EditText ver_edit;
    /**
     * Grid for the product list; its span count always equals spanSize, which a pinch switches
     * between 2 and 4.
     */
    private GridLayoutManager manager;
    private PopupWindow filterPopup, orderPopup;
    private PdtParamsObject pdtParams;
    /**
     * Footer state, kept here and pushed to adapter.load by setState; while it is Loading, scroll
     * callbacks send no further page request.
     */
    private int mState = FooterState.Normal;
    /**
     * Number of grid columns, either 2 or 4; in head mode a product row takes one column,
     * otherwise it spans the whole row.
     */
    private int spanSize = 2;
    private TextView p_filter_none;
    /**
     * 0 after the order popup was shown, 1 after the filter popup, -1 after a choice was made;
     * while it still names a popup that is no longer showing, the next tap on that popup's button
     * only resets it to -1 and does not reopen it.
     */
    private int lastPopup = -1;
    private LinearLayout size_layout;
    /**
     * Set false when a list request errors and true after an OK reply; while false, the function
     * bar only shows a timeout toast.
     */
    private boolean isNetConnect = true;
    /**
     * The last list request sent. A refresh, sort or filter sends a new one, and the answer of the
     * one before is dropped.
     */
    private MyCallback pending;
    /**
     * pinchStart is the horizontal gap between the first two pointers at the first two-finger
     * move, with 0 meaning not yet taken; pinchDelta is that gap minus the current gap, so it is
     * positive when the fingers close in.
     */
    private float pinchStart = 0f, pinchDelta = 0f;
    private boolean pinching = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views it contains are looked up in initViews, and
        // initData relies on them already being found.
        setContentView(R.layout.activity_product_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.p_list_actionbar);
        functionBar = (ProductFunctionBar) findViewById(R.id.p_list_function_bar);
        appBar = (AppBarLayout) findViewById(R.id.p_list_appbar_layout);
        recycler = (RecyclerView) findViewById(R.id.p_list_recycler);
        swipe = (SwipeRefreshLayout) findViewById(R.id.p_list_swipe);
        size = (TextView) findViewById(R.id.p_list_size);
        total = (TextView) findViewById(R.id.p_list_total);
        service_layout = (RelativeLayout) findViewById(R.id.p_list_service_layout);
        service_status = findViewById(R.id.p_list_service_status);
        ver_layout = (LinearLayout) findViewById(R.id.p_list_ver_layout);
        ver_edit = (EditText) findViewById(R.id.p_list_ver_edit);
        ver_in = (TextView) findViewById(R.id.p_list_ver_in);
        ver_reg = (TextView) findViewById(R.id.p_list_ver_reg);
        ver_label = (TextView) findViewById(R.id.p_list_ver_label);
        ver_btn = (TextView) findViewById(R.id.p_list_ver_btn);
        p_filter_none = (TextView) findViewById(R.id.p_filter_none);
        size_layout = (LinearLayout) findViewById(R.id.p_list_size_layout);

    }

    @Override
    protected void initData() {
        super.initData();
        // Same call the filter popup's default button makes, so the list opens with the filter
        // state that button restores.
        MyApplication.initFilters();
        pdtParams = new PdtParamsObject();
        recycler.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanSize);
        // Footer rows (the last adapter position), NavigationObject rows and SearchObject rows
        // always span the full width; product rows take one column only in head mode. Example:
        // spanSize 4 with isHead true gives four products per row, with isHead false one per row.
        // The lookup reads adapter, so it is only consulted once showView has set one.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isFooter = (position == adapter.getItemCount() - 1);
                int result = 0;
                if (isFooter) {
                    result = spanSize;
                } else {
                    if (adapter.list.get(position).getValue() instanceof NavigationObject) {
                        result = spanSize;
                    } else if (adapter.list.get(position).getValue() instanceof SearchObject) {
                        // Side effect of laying out a SearchObject row: each time its span is
                        // queried, the app bar height is set to 0.
                        appBar.getLayoutParams().height = 0;
                        result = spanSize;
                    } else {
                        result = !functionBar.isHead ? spanSize : 1;
                    }
                }
                return result;
            }
        });
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);

        // Each branch tests the extra against one entity type and picks that type's path and title
        // fields for setValue; if no type matches, no path is set here.
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        if (ser instanceof NavigationObject) {
            NavigationObject item = (NavigationObject) ser;
            String tStr = item.getName();
            // Falls back to the title when the name is empty.
            if (!TextUtil.isString(tStr)) tStr = item.getTitle();
            setValue(item.getUrl(), tStr);
            // The verification panel is prepared only for entries that require a code.
            if (item.isNeedVerificationCode())
                showInnerSale(item.getId(), item.getLabel(), item.getButtonText(), item.isNeedVerificationCode());
        }
        if (ser instanceof NavigationObject.child) {
            NavigationObject.child item = (NavigationObject.child) ser;
            setValue(item.getUrl(), item.getName());
            if (item.isNeedVerificationCode())
                showInnerSale(item.getId(), item.getLabel(), item.getButtonText(), item.isNeedVerificationCode());
        }
        if (ser instanceof CartObject) {
            CartObject item = (CartObject) ser;
            setValue(item.getUrl(), item.getTitle());
        }
        if (ser instanceof MenuObject) {
            MenuObject item = (MenuObject) ser;
            setValue(item.getUrl(), item.getName());
        }
        if (ser instanceof MenuObject.menuItem) {
            MenuObject.menuItem item = (MenuObject.menuItem) ser;
            setValue(item.getUrl(), item.getName());
        }
        if (ser instanceof BannerObject.BannerItem) {
            BannerObject.BannerItem item = (BannerObject.BannerItem) ser;
            setValue(item.getUrl(), item.getTitleLower());
        }
        if (ser instanceof AcMsgItemObject) {
            AcMsgItemObject item = (AcMsgItemObject) ser;
            // For this type the button template id is used as the request path.
            setValue(item.getButtonTempId(), item.getTitle());
        }
        if (ser instanceof SearchObject) {
            SearchObject item = (SearchObject) ser;
            // The keyword is stored in pdtParams before setValue and before the first request is
            // built.
            pdtParams.setKeyWord(item.getKeyWord());
            setValue(item.getPath(), item.getTitle());
        }
        if (ser instanceof MarketingObject.Button) {
            MarketingObject.Button item = (MarketingObject.Button) ser;
            setValue(item.getValue(), item.getTitle());
        }
        if (ser instanceof FavoriteObject) {
            FavoriteObject item = (FavoriteObject) ser;
            setValue(item.getUrl(), item.getTitle());
        }
        if (ser instanceof CouponObject.Codes) {
            CouponObject.Codes item = (CouponObject.Codes) ser;
            setValue(item.getUrl(), item.getTitle());
        }
        if (ser instanceof OrderObject.Coupon) {
            OrderObject.Coupon item = (OrderObject.Coupon) ser;
            setValue(item.getUrl(), item.getTitle());
        }
        if (ser instanceof EventsObject.Event) {
            EventsObject.Event item = (EventsObject.Event) ser;
            setValue(item.getUrl(), item.getTitle());
        }

        // Unread-message indicator on the service button; onDestroy removes it.
        showUnReadMsg(service_status);
        notifyUnReadMsg();
        // The first load is not started by a swipe, so the spinner is turned on by hand; showView
        // or the error paths in goodsList turn it off.
        swipe.setRefreshing(true);
        goodsList(false);

    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the loaded pages and reloads through notifyDataSetChange.
                notifyDataSetChange();
            }
        });

        functionBar.setOnClickListener(functionBar.new Click() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a load shows the spinner, and only toast after the last
                // request failed.
                if (!swipe.isRefreshing()) {
                    if (!isNetConnect){
                        MyToast.sendToast(ProductListActivity.this,getString(R.string.er_overtime));
                    }else {
                        super.onClick(v);
                        boolean isCheck = false;
                        switch (v.getId()) {
                            // Mode switch: any open popup is closed, the head flag is copied into
                            // pdtParams, and adapter is set to null so showView builds and
                            // attaches a new adapter instead of only notifying the old one.
                            case R.id.p_function_mode:
                                if (filterPopup != null && filterPopup.isShowing()) {
                                    filterPopup.dismiss();
                                }
                                if (orderPopup != null && orderPopup.isShowing()) {
                                    orderPopup.dismiss();
                                }
                                functionBar.setBack();
                                pdtParams.setPdtIsHead(functionBar.isHead);
                                adapter = null;
                                showView();
                                break;
                            case R.id.p_function_order:
                                if (orderPopup != null && orderPopup.isShowing()) {
                                    orderPopup.dismiss();
                                    break;
                                }
                                // Popup was closed by an outside touch or the back key without a
                                // choice, so this tap only clears lastPopup.
                                if (lastPopup == 0) {
                                    lastPopup = -1;
                                    return;
                                }
                                if (filterPopup != null && filterPopup.isShowing()) {
                                    filterPopup.dismiss();
                                }
                                orderPopup(v);
                                isCheck = true;
                                break;
                            case R.id.p_function_filter:
                                if (filterPopup != null && filterPopup.isShowing()) {
                                    filterPopup.dismiss();
                                    break;
                                }
                                if (lastPopup == 1) {
                                    lastPopup = -1;
                                    return;
                                }
                                if (orderPopup != null && orderPopup.isShowing()) {
                                    orderPopup.dismiss();
                                }
                                // filterPopup returns false when nothing is loaded yet or there
                                // are no filters, so the button is not marked checked in that
                                // case.
                                isCheck = filterPopup(v);
                                break;
                        }
                        // The button is marked checked only when a popup was actually opened.
                        functionBar.setCheck(v, isCheck);
                    }
                }
            }
        });

        service_layout.setOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View view) {
                startCustomerServiceChat();
            }
        });

        ver_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The confirm button switches between its filled and empty look as the code field
                // gains or loses text.
                if (TextUtil.isString(editable.toString())) {
                    ver_in.setBackgroundResource(R.drawable.bg_var_e_t);
                    ver_in.setTextColor(getResources().getColor(R.color.bg_white));
                } else {
                    ver_in.setBackgroundResource(R.drawable.bg_var_e_f);
                    ver_in.setTextColor(getResources().getColor(R.color.bg_black));
                }
            }
        });

        ver_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = ver_edit.getText().toString();
                if (TextUtil.isString(code)) {
                    keyBoardCancle();
                    // ver_layout is made visible only by showInnerSale, which also stores the
                    // navigation id as this tag, so the cast finds an Integer there.
                    int id = (int) view.getTag();
                    verify(code, id);
                } else {
                    MyToast.sendToast(ProductListActivity.this, getString(R.string.point_ver_number));
                }
            }
        });

        ver_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StartUtil(ProductListActivity.this).startForActivity(GetCodeActivity.class);
            }
        });

        ver_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil start = new StartUtil(ProductListActivity.this);
                start.setType(ArticleList.INTERNAL);
                start.putExtra("title", getString(R.string.internal_rules));
                // Opens the article list with the internal-rules title for the button under the
                // verification panel.
                start.putExtra("url", "article/list/18");
                start.startForActivity(ArticleListActivity.class);
            }
        });

        // a two-finger pinch on the list switches between 2 and 4 columns
        recycler.setOnTouchListener(new View.OnTouchListener() {
            // Returns false on every event except the ACTION_UP ending a pinch, so scrolling and
            // item taps still reach the list.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() > 1) {
                            if (pinchStart == 0) {
                                // The starting gap is taken once per gesture. Example: fingers
                                // start 300 px apart and close to 200 px, giving delta 100; that
                                // is over 10, so it counts as a pinch, and on release a 2-column
                                // grid becomes 4 columns. Spreading from 200 to 300 px gives -100
                                // and turns 4 columns back into 2.
                                pinchStart = (Math.abs(event.getX(0) - event.getX(1)));
                            }
                            pinchDelta = pinchStart - (Math.abs(event.getX(0) - event.getX(1)));
                            // Gap changes of 10 px or less are treated as finger jitter, not a
                            // pinch.
                            if (pinchStart != 0 && Math.abs(pinchDelta) > 10) {
                                pinching = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A layout change needs notifyDataSetChanged so every row is measured
                        // again with the new span count.
                        if (pinching && pinchDelta < 0 && spanSize == 4) {
                            spanSize = 2;
                            manager.setSpanCount(spanSize);
                            adapter.notifyDataSetChanged();
                        }
                        if (pinching && pinchDelta > 0 && spanSize == 2) {
                            spanSize = 4;
                            manager.setSpanCount(spanSize);
                            adapter.notifyDataSetChanged();
                        }
                        if (pinching) {
                            pinchStart = 0;
                            pinchDelta = 0;
                            pinching = false;
                            // Consuming the release keeps the pinch from also acting as a tap on a
                            // row.
                            return true;
                        }
                        // A two-finger touch that never became a pinch starts the next one afresh.
                        pinchStart = 0;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the unread-message display started in initData.
        removeUnReadMsgShow();
    }

    /**
     * Replaces the action bar title with the inner-sale string and prepares the panel: label,
     * underlined rules text, and the navigation id as the confirm button's tag. With a code
     * required, the service button is hidden and the panel is shown when nothing is stored yet or
     * the stored JSON has no key for this id; if the stored string does not parse, the panel is
     * not made visible here.
     */
    private void showInnerSale(int id, String label, String bText, boolean nCode) {
        bar.setTitle(getString(R.string.inner_sale));
        ver_label.setText(label);
        ver_btn.setText(TextUtil.getUnderLineString(bText));
        ver_in.setTag(id);
        if (nCode) {
            service_layout.setVisibility(View.GONE);
            String ver = MyApplication.shared.getString(Constant.VERIFICATION, "");
            if (TextUtil.isString(ver)) {
                try {
                    JSONObject value = new JSONObject(ver);
                    if (!value.has(String.valueOf(id))) {
                        ver_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ver_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-empty path is resolved through HttpPath and the title is shown; with an empty path
     * neither is set and the screen calls StartUtil.setResult instead.
     */
    private void setValue(String path, String title) {
        if (TextUtil.isString(path)) {
            pdtParams.setHttpPath(HttpPath.getHttpPath(path));
            bar.setTitle(title);
        } else {
            new StartUtil(ProductListActivity.this).setResult();
        }
    }

    /**
     * Sends the entered code with the navigation id; on an OK reply, portal (filled by MyCallback)
     * is checked and the id is added to the stored JSON object, e.g. stored {"5":5} plus id 9
     * becomes {"5":5,"9":9}, and the panel is hidden so later visits skip it.
     */
    private void verify(final String code, final int id) {
        HttpParams params = new HttpParams();
        params.put("code", code);
        params.put("navigationId", id);

        HttpUtils.get(HttpPath.verify, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    String ver = MyApplication.shared.getString(Constant.VERIFICATION, "");
                    JSONObject value = new JSONObject();
                    try {
                        if (TextUtil.isString(ver)) {
                            value = new JSONObject(ver);
                        }
                        value.put(String.valueOf(id), id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyApplication.shared.edit().putString(Constant.VERIFICATION, value.toString()).apply();
                    ver_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The new callback is stored in pending before the request is sent, so each reply compares
     * itself with the latest request. Example: a refresh while page 3 is loading replaces pending,
     * and page 3's reply returns at the check below without touching the list.
     */
    private void goodsList(boolean isLoad) {
        HttpUtils.get(pdtParams.getHttpPath(), pdtParams.getParams(), pending = new MyCallback(this, isLoad) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (pending != this)
                    return;
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    // The next scroll asks for the same page again.
                    pdtParams.setPageNumber(pdtParams.getPageNumber() - 1);
                    setState(FooterState.Normal);
                } else {
                    isNetConnect = true;
                    Gson gson = new Gson();
                    Type type = new TypeToken<PdtListObject>() {
                    }.getType();
                    // The result object is parsed into a PdtListObject and given to pdtParams,
                    // whose getPdtItems is the list showView binds.
                    PdtListObject pdtList = gson.fromJson(portal.getResultObject().toString(), type);
                    pdtParams.setPdtList(pdtList);

                    // The shown and total counts are set again only when the first page arrives;
                    // later pages update them through scrolling.
                    if (pdtList.getPageNumber() == 1) {
                        showTotal();
                    }
                    setState(FooterState.Normal);
                    showView();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (pending != this)
                    return;
                if (swipe.isRefreshing())
                    swipe.setRefreshing(false);
                // Blocks the function bar until a later OK reply sets this back to true.
                isNetConnect = false;
                // Same step back in the page number as on a failed reply, so the next scroll
                // repeats this page.
                pdtParams.setPageNumber(pdtParams.getPageNumber() - 1);
                setState(FooterState.Normal);
            }
        });
    }

    private void showView() {
        List<MainRecycler> values = pdtParams.getPdtItems();

        recycler.setVisibility(View.VISIBLE);
        // Counts as empty when there are no rows, or when the only row is a NavigationObject with
        // no products after it; the message then depends on whether filters are active.
        if (values.size() == 0 || (values.size() == 1 && values.get(0).getValue() instanceof NavigationObject)) {
            recycler.setVisibility(View.GONE);
            p_filter_none.setVisibility(View.VISIBLE);
            if (pdtParams.isFilters())
                p_filter_none.setText(getString(R.string.point_filter_none));
            else
                p_filter_none.setText(getString(R.string.point_product_none));
        } else {
            p_filter_none.setVisibility(View.GONE);
        }

        // The count bar is hidden while the search shows what may be liked instead.
        if (pdtParams.isHideTotal())
            size_layout.setVisibility(View.GONE);
        else
            size_layout.setVisibility(View.VISIBLE);

        // The adapter is built once from the list it is given and reused; later loads only notify
        // it, until the mode switch sets it to null.
        if (adapter == null) {
            adapter = new RecyclerAdapter(values);
            adapter.isLoad(getString(R.string.load_end_pdt));
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (swipe.isRefreshing())
            swipe.setRefreshing(false);
    }

    /**
     * Resets the footer and clears pdtParams, notifies the adapter so the cleared list is drawn
     * while the reload is in flight, then sends a fresh request that replaces pending.
     */
    private void notifyDataSetChange() {
        setState(FooterState.Normal);
        pdtParams.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        goodsList(false);
    }

    private void showTotal() {
        // The last visible position is zero-based, so adding 1 gives how many rows have been
        // reached.
        int position = mOnScrollListener.getLastVisibleItemPosition() + 1;
        showTotal(position);
    }

    /**
     * Nothing is shown before the first page has been stored in pdtParams.
     */
    private void showTotal(int position) {
        if (pdtParams.getPdtList() != null) {
            int tSize = pdtParams.getTotalSize();
            total.setText(String.valueOf(tSize));
            int sSize = pdtParams.getShowSize(position);
            // The shown count never exceeds the total, e.g. getShowSize returning 24 with a total
            // of 20 shows 20.
            if (sSize > tSize) {
                sSize = tSize;
            }
            size.setText(String.valueOf(sSize));
        }
    }

    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Counts follow the scroll so the bar tracks how far down the list is.
            showTotal(getLastVisibleItemPosition() + 1);
        }

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Loading marks a page request in flight, so repeated scroll callbacks do not fire
            // duplicate requests. TheEnd is set when pdtParams reports there is nothing more to
            // load.
            if (mState != FooterState.Loading) {
                if (pdtParams.isLoading()) {
                    setState(FooterState.Loading);
                    goodsList(false);
                } else {
                    setState(FooterState.TheEnd);
                }
            }
        }
    };

    /**
     * When no adapter exists yet only mState is stored; the footer view gets the state on the next
     * call after showView creates the adapter.
     */
    protected void setState(int state) {
        mState = state;
        if (adapter != null && adapter.load != null) {
            adapter.load.setData(mState);
        }
    }

    /**
     * Each option carries its sort value as its view tag; the current order's option is found by
     * that tag and highlighted, or the default option when no order is set. Choosing an option
     * stores its tag as the order, shows the spinner and reloads from a cleared list.
     */
    private void orderPopup(View anchor) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popu_order, null);
        TextView def = (TextView) view.findViewById(R.id.popup_order_default);
        TextView down = (TextView) view.findViewById(R.id.popup_order_down);
        TextView up = (TextView) view.findViewById(R.id.popup_order_up);
        TextView sales = (TextView) view.findViewById(R.id.popup_order_sales);
        if (TextUtil.isString(pdtParams.getOrder())) {
            TextView check = (TextView) view.findViewWithTag(pdtParams.getOrder());
            check.setTextColor(getResources().getColor(R.color.bg_price_n));
        } else {
            def.setTextColor(getResources().getColor(R.color.bg_price_n));
        }

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String order = v.getTag().toString();
                pdtParams.setOrder(order);
                swipe.setRefreshing(true);
                notifyDataSetChange();
                orderPopup.dismiss();
                functionBar.setBack();
                lastPopup = -1;
            }
        };
        def.setOnClickListener(click);
        down.setOnClickListener(click);
        up.setOnClickListener(click);
        sales.setOnClickListener(click);

        orderPopup = new PopupWindow(this);
        orderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        orderPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        orderPopup.setAnimationStyle(R.style.FilterPopupAnimation);
        // A transparent background together with outside touchability lets a touch outside the
        // popup dismiss it.
        orderPopup.setBackgroundDrawable(new ColorDrawable(0));
        orderPopup.setOutsideTouchable(true);
        orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                functionBar.setBack();
            }
        });
        orderPopup.setContentView(view);

        // Below API 24 the popup is dropped down from the anchor; from 24 on it is placed at the
        // anchor's screen position moved down by the anchor's height, which puts it just below the
        // bar.
        if (Build.VERSION.SDK_INT < 24) {
            orderPopup.showAsDropDown(anchor);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            orderPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
        }
        orderPopup.update();
        lastPopup = 0;
    }

    /**
     * Returns true only when the popup was shown. Rows are built from the loaded list's category
     * filters and then its other filters, all of type FILTER, so the list must already be loaded.
     */
    private boolean filterPopup(View anchor) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popu_filter, null);
        TextView def = (TextView) view.findViewById(R.id.filter_default);
        TextView confirm = (TextView) view.findViewById(R.id.filter_confirm);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.filter_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        List<MainRecycler> list = new ArrayList<>();
        if (pdtParams.getPdtList() == null) {
            MyToast.sendToast(this, getString(R.string.er_overtime));
            return false;
        } else {
            for (int i = 0; i < pdtParams.getPdtList().getCategoryFilters().size(); i++) {
                Serializable filter = pdtParams.getPdtList().getCategoryFilters().get(i);
                MainRecycler item = new MainRecycler();
                item.setType(Recycler.FILTER);
                item.setValue(filter);
                list.add(item);
            }
            for (int i = 0; i < pdtParams.getPdtList().getFilters().size(); i++) {
                Serializable filter = pdtParams.getPdtList().getFilters().get(i);
                MainRecycler item = new MainRecycler();
                item.setType(Recycler.FILTER);
                item.setValue(filter);
                list.add(item);
            }
            final RecyclerAdapter adapter = new RecyclerAdapter(list);
            recycler.setAdapter(adapter);

            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default and confirm share one handler; default first calls initFilters, then
                    // both copy the application-wide filter selection into pdtParams and reload.
                    if (v.getId() == R.id.filter_default) {
                        MyApplication.initFilters();
                    }
                    pdtParams.setFilters(MyApplication.filters, MyApplication.categoryFilters);
                    // One analytics event per entry of getUmengFilters; when logged in the user id
                    // is appended, so an entry "abc" is sent as "abc,<userId>".
                    List<String> uFilters = pdtParams.getUmengFilters();
                    for (int i = 0; i < uFilters.size(); i++) {
                        String uStr = uFilters.get(i);
                        if (MyApplication.loginStatus) {
                            uStr += "," + MyApplication.getStoredUser().getUserId();
                        }
                        MobclickAgent.onEvent(ProductListActivity.this, "goods_filter_id", uStr);
                    }
                    swipe.setRefreshing(true);
                    notifyDataSetChange();
                    filterPopup.dismiss();
                    functionBar.setBack();
                    lastPopup = -1;
                }
            };
            def.setOnClickListener(click);
            confirm.setOnClickListener(click);
            // The buttons are wired before this check, but with no filters the popup is never
            // created or shown.
            if (list.size() == 0) {
                MyToast.sendToast(this, getString(R.string.point_filter));
                functionBar.setBack();
                return false;
            }
            filterPopup = new PopupWindow(this);
            filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setBackgroundDrawable(new ColorDrawable(0));
            filterPopup.setAnimationStyle(R.style.FilterPopupAnimation);
            filterPopup.setOutsideTouchable(true);
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    functionBar.setBack();
                }
            });
            filterPopup.setContentView(view);

            if (Build.VERSION.SDK_INT < 24) {
                filterPopup.showAsDropDown(anchor);
            } else {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                filterPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
            }
            filterPopup.update();
            // Recorded so a tap on the filter button after an outside-touch dismissal only resets
            // it.
            lastPopup = 1;
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup first and consumes the key; the filter popup is checked before
        // the order popup, and only when neither is showing does the activity handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
                functionBar.setBack();
                return true;
            }
            if (orderPopup != null && orderPopup.isShowing()) {
                orderPopup.dismiss();
                functionBar.setBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
