/*
 * Shows the user's coupons as a paged list fetched from the server, filtered by a three-tab bar
 * whose choice becomes the isUsed and hasExpired request flags. The first load, pull-to-refresh,
 * tab switches and a successful delete all call clearView and then CouponList, which starts again
 * from page 1. Scrolling near the bottom asks for the next page until a short page shows the end.
 * The fields values, pageNumber and mState and the two flags are shared by these paths and by the
 * response callbacks. Tapping a coupon opens a rule panel with its barcode in place of the list;
 * the panel's use button opens a product screen chosen by the coupon's link type.
 */
package com.ixvenor.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.SortFunctionBar;
import com.ixvenor.entity.CouponObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.ixvenor.zxing.encoding.EncodeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity{

    /**
     * The list area; it is hidden while the rule panel is open and shown again when the panel is
     * tapped.
     */
    private LinearLayout content;
    private SortFunctionBar function;
    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;
    private RecyclerAdapter adapter;
    /**
     * Coupon detail panel filled by showRule; a tap on the panel itself closes it and brings back
     * the list.
     */
    private LinearLayout rule_layout;
    private TextView rule_name;
    private ImageView rule_code;
    private TextView rule_code_txt;
    private TextView rule_time;
    private TextView rule_local;
    private TextView rule_condition;
    private TextView rule_size;
    /**
     * Carries the coupon shown in the panel as its tag, set by showRule and read by its click
     * listener.
     */
    private TextView rule_use;
    /**
     * Empty-state view shown by showView when no rows are loaded; none_point holds its message,
     * which differs between the first tab and the other two.
     */
    private LinearLayout nothing;
    private TextView none_point;


    /**
     * Rows loaded so far, across all requested pages of the current tab; its size is compared with
     * pageNumber * pageSize to detect the last page.
     */
    private List<MainRecycler> values;
    /**
     * Footer state; while it is Loading, scroll-triggered loads and tab clicks are ignored.
     */
    private int mState = FooterState.Normal;
    private int pageSize = 20; //每页展示的数量
    /**
     * Holds the number of the last page requested (after a failed request, of the last page
     * loaded); CouponList increments it before sending, so the first request asks for page 1.
     */
    private int pageNumber = 0; //页数
    /**
     * Filters sent with every list request. functionBarClicked sets both together, so the first
     * tab sends both false, the second only isUsed, and the third only hasExpired.
     */
    private boolean hasExpired = false;//是否过期
    private boolean isUsed = false; //是否使用
    /**
     * Cleared when a request fails and set again only by a response the server marks OK; while
     * false, tab clicks show a timeout toast instead of loading.
     */
    private boolean isNetConnect = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.coupon_action_bar);
        content = findViewById(R.id.coupon_content);
        function = findViewById(R.id.coupon_function_bar);
        recycler = findViewById(R.id.coupon_recycler);
        swipe = findViewById(R.id.coupon_swipe);
        rule_layout = findViewById(R.id.coupon_rule_layout);
        rule_name = findViewById(R.id.coupon_rule_name);
        rule_code = findViewById(R.id.coupon_rule_code);
        rule_code_txt = findViewById(R.id.coupon_rule_code_txt);
        rule_time = findViewById(R.id.coupon_rule_time);
        rule_local = findViewById(R.id.coupon_rule_local);
        rule_condition = findViewById(R.id.coupon_rule_condition);
        rule_size = findViewById(R.id.coupon_rule_size);
        rule_use = findViewById(R.id.coupon_rule_use);
        nothing = findViewById(R.id.coupon_nothing);
        none_point = findViewById(R.id.coupon_none_point);

    }

    @Override
    protected void initData() {
        super.initData();
        values = new ArrayList<>();
        // Vertical list; the scroll listener added below drives the paging.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        // Labels for the three tabs, in the same order as the first, second and third click
        // handlers.
        function.setStrings(getString(R.string.coupon_k),
                getString(R.string.coupon_y),
                getString(R.string.coupon_s));
        function.setDefault();

        // The spinner is on before the first request so that showView, or the failure paths, turn
        // it off when the answer arrives.
        swipe.setRefreshing(true);
        CouponList();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // Pull-to-refresh reloads page 1 with the current filters. It is not gated by
        // isNetConnect, so it still sends a request after a failure.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearView();
                CouponList();
            }
        });

        // First tab: neither used nor expired.
        function.setOnFirstClick(function.new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                functionBarClicked(false,false);
            }
        });

        function.setOnSecondClick(function.new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                functionBarClicked(true,false);
            }
        });

        function.setOnThirdClick(function.new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                functionBarClicked(false,true);
            }
        });

        rule_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content.setVisibility(View.VISIBLE);
                rule_layout.setVisibility(View.GONE);
            }
        });

        // Opens a product screen for the coupon in the panel and passes the coupon along as a
        // serializable extra. The link type goods opens a product page only when the coupon's
        // goods list is non-empty. goodsGroup and goodsList open their own screens. Any other or
        // blank link type does nothing.
        rule_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponObject.Codes item = (CouponObject.Codes) v.getTag();
                StartUtil start = new StartUtil(CouponActivity.this);
                start.setSerializable(item);
                if (TextUtil.isString(item.getLinkType())) {
                    if (item.getLinkType().equals("goods")) {
                        if (item.getGoods().size() > 0) {
                            start.startForActivity(ProductActivity.class);
                        }
                    }
                    if (item.getLinkType().equals("goodsGroup")) {
                        start.startForActivity(ProductCustomerActivity.class);
                    }
                    if (item.getLinkType().equals("goodsList")) {
                        start.startForActivity(ProductListActivity.class);
                    }
                }
            }
        });

    }

    /**
     * Switches the list to another filter. Rows and the page counter are reset before the flags
     * change, and then page 1 is requested with the new flags.
     */
    private void functionBarClicked(boolean used, boolean expired) {
        if (!isNetConnect){
            MyToast.sendToast(CouponActivity.this, CouponActivity.this.getString(R.string.er_overtime));
        }else {
            // Tab clicks are ignored while a refresh or a next page is in flight, so pages from two
            // filters never mix.
            if (!swipe.isRefreshing() && mState != FooterState.Loading) {
                clearView();
                hasExpired = expired;
                isUsed = used;
                // The adapter exists only after the first successful response.
                if (adapter != null) {
                    adapter.isMenu();
                }
                CouponList();
            }
        }
    }


    /**
     * Runs when the list scrolls near its end. A page shorter than pageSize means the server has
     * no more: with pageSize 20 and pageNumber 2, 35 rows gives 35 < 40 and the footer switches to
     * TheEnd, while 40 rows requests page 3.
     */
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (mState != FooterState.Loading) {//如果是加载显示状态，不在请求网络
                if (values.size()<pageNumber*pageSize){
                    setState(FooterState.TheEnd);
                }else {
                    setState(FooterState.Loading);
                    CouponList();
                }
            }
        }
    };

    /**
     * Puts paging back to before page 1 and turns the spinner on. The spinner also makes
     * functionBarClicked ignore tab clicks until a response or error turns it off.
     */
    private void clearView() {
        values.clear();
        pageNumber = 0;
        swipe.setRefreshing(true);
        setState(FooterState.Normal);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 获取优惠券列表
     */
    private void CouponList() {

        HttpParams params = new HttpParams();
        // The counter advances before the request, so it has already moved on when the response or
        // error arrives; a failure steps it back.
        pageNumber++;
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        params.put("hasExpired",hasExpired);
        params.put("isUsed",isUsed);

        // Sends the page number, page size and both filters; the callback either appends the page
        // through showView or steps the counter back.
        HttpUtils.get(HttpPath.couponList, params, new MyCallback(this, false) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // A response the server marks as not OK shows its message and leaves the loaded
                // rows as they were.
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    if (swipe.isRefreshing()){
                        swipe.setRefreshing(false);
                    }
                    // the page was not loaded: the next scroll asks for it again
                    pageNumber--;
                    setState(FooterState.Normal);
                }else {
                    isNetConnect = true;
                    // Parses the result object into a CouponObject, resets the footer and appends
                    // its codes.
                    Gson gson = new Gson();
                    Type type = new TypeToken<CouponObject>() {}.getType();
                    CouponObject coupon = gson.fromJson(portal.getResultObject().toString(), type);
                    setState(FooterState.Normal);
                    showView(coupon);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
                // Tab switches show a timeout toast until a later response comes back OK.
                isNetConnect = false;
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    /**
     * Adds one COUPON row per coupon code, but only when the server reports at least one page and
     * the returned page number is not past the last page; otherwise the page adds nothing. When
     * the total is still empty, the empty view shows one message for the used or expired tabs and
     * another for the first tab.
     */
    private void showView(CouponObject coupon) {
        List<MainRecycler> list = new ArrayList<>();
        if (coupon.getTotalPages() != 0 && coupon.getPageNumber() <= coupon.getTotalPages()){
                if (coupon.getCouponCodes()!=null){
                for (int i = 0; i < coupon.getCouponCodes().size(); i++) {
                    CouponObject.Codes item = coupon.getCouponCodes().get(i);
                    MainRecycler m = new MainRecycler();
                    m.setValue(item);
                    m.setType(Recycler.COUPON);
                    list.add(m);
                }
            }
        }
        values.addAll(list);
        if (values.size() == 0) {
            nothing.setVisibility(View.VISIBLE);
            if (isUsed || hasExpired ) {
                none_point.setText(getString(R.string.point_c_y_n));
            }else {
                none_point.setText(getString(R.string.point_c_u_n));
            }
        } else {
            nothing.setVisibility(View.GONE);
        }
        // The adapter is built on the first response and reused after that. Its click listener
        // reads the tapped coupon from the view's tag and opens the rule panel.
        if (adapter == null) {
            adapter = new RecyclerAdapter(values);
            adapter.isLoad(getString(R.string.load_end_coupon));
            recycler.setAdapter(adapter);
            adapter.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponObject.Codes item = (CouponObject.Codes) view.getTag();
                    showRule(item);
                }
            };
        } else {
            adapter.notifyDataSetChanged();
        }
        // The spinner stops only after the rows are in place, and tab clicks stay blocked until
        // then.
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
    }

    /**
     * Records the footer state and, once the adapter and its footer exist, shows it there; before
     * that only mState changes.
     */
    protected void setState(int state) {
        mState = state;
        if (adapter != null && adapter.load != null) {
            adapter.load.setData(state);
        }
    }


    /**
     * 显示优惠券规则
     * @param item
     */
    private void showRule(CouponObject.Codes item) {
        // Fills the rule panel from the coupon, then hides the list and shows the panel.
        rule_name.setText(item.getName());
        rule_code_txt.setText(String.format(getString(R.string.rule_code_txt), item.getCode()));
        String bDate = item.getBeginDate();
        String eDate = item.getEndDate();
        String intro = item.getIntroduction();
        String plat = item.getPlatform();
        // Each of the four texts that TextUtil.isString rejects becomes an empty string, so the
        // format templates receive an empty value in its place.
        if (!TextUtil.isString(bDate)) {
            bDate = "";
        }
        if (!TextUtil.isString(eDate)) {
            eDate = "";
        }
        if (!TextUtil.isString(intro)) {
            intro = "";
        }
        if (!TextUtil.isString(plat)) {
            plat = "";
        }

        rule_time.setText(String.format(getString(R.string.rule_time), bDate, eDate));
        rule_condition.setText(String.format(getString(R.string.rule_condition), intro));
        rule_local.setText(String.format(getString(R.string.rule_local), plat));
        rule_size.setText(String.format(getString(R.string.rule_size), String.valueOf(item.getAvailableTimes())));
        // If no barcode can be built, a toast is shown and the image view keeps the image it
        // already had.
        Bitmap cBitmap = EncodeUtil.creatBarcode(this, item.getCode(), false);
        if (cBitmap == null) {
            MyToast.sendToast(this, getString(R.string.er_code));
        } else {
            rule_code.setImageBitmap(cBitmap);
        }
        rule_use.setTag(item);
        rule_layout.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        // blur runs from a pre-draw listener that removes itself first. It therefore runs once, on
        // the draw after the visibility change, and repeated showRule calls do not pile up
        // listeners.
        rule_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rule_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                blur(canvasView(content), rule_layout);
                return true;
            }
        });
    }

    /**
     * 删除优惠券
     */
    public void deleteCoupon(CouponObject.Codes item){
        // Posts the coupon's id under ids. If the JSON put fails, the request is sent without it.
        JSONObject params= new JSONObject();
        try {
            params.put("ids",item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.coupondelete, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }else {
                    // After a successful delete, the list reloads from page 1 with the current
                    // filters.
                    clearView();
                    CouponList();
                }
            }
        });
    }
}
