/*
 * Lets the user pick a coupon for the order passed in the intent under Constant.OBJECT, and hands
 * the choice back to the calling screen through StartUtil.setResult. The order's coupon codes are
 * listed once, with no paging. Tapping one opens a rule panel with its barcode in place of the
 * list, and the panel's use button opens a product screen for that coupon. The not-use button
 * calls setResult without attaching a coupon. A code typed into the edit box is posted with the
 * order's products to the exchange endpoint and, if the server accepts it, returned as a new
 * coupon.
 */
package com.ixvenor.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.ixvenor.zxing.encoding.EncodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponSelectActivity extends BaseActivity {

    private TextView not_use;
    private RecyclerView recycler;
    private LinearLayout content;
    private LinearLayout rule_layout;
    private TextView rule_name;
    private ImageView rule_code;
    private TextView rule_code_txt;
    private TextView rule_time;
    private TextView rule_local;
    private TextView rule_condition;
    /**
     * Coupon code entry; the keyboard's send action passes its text to exchange.
     */
    private EditText c_edit;
    private TextView rule_size;
    private TextView rule_use;
    private LinearLayout nothing;
    /**
     * Read once in initData; it supplies the listed coupons and the product list sent when a code
     * is exchanged.
     */
    private OrderObject order; //订单信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_select);
    }

    @Override
    protected void initViews() {
        super.initViews();
        not_use = findViewById(R.id.c_s_not_use);
        recycler = findViewById(R.id.c_s_recycler);
        content = findViewById(R.id.c_s_content);
        rule_layout = findViewById(R.id.c_s_rule_layout);
        rule_name = findViewById(R.id.c_s_rule_name);
        rule_code = findViewById(R.id.c_s_rule_code);
        rule_code_txt = findViewById(R.id.c_s_rule_code_txt);
        rule_time = findViewById(R.id.c_s_rule_time);
        rule_local = findViewById(R.id.c_s_rule_local);
        rule_condition = findViewById(R.id.c_s_rule_condition);
        c_edit = findViewById(R.id.c_s_edit);
        rule_size = findViewById(R.id.c_s_rule_size);
        rule_use = findViewById(R.id.c_s_rule_use);
        nothing = findViewById(R.id.c_s_nothing);
    }


    @Override
    protected void initData() {
        super.initData();
        order = (OrderObject) getIntent().getSerializableExtra(Constant.OBJECT);
        // A null or empty coupon list shows the empty view, and no adapter or layout manager is
        // set on the hidden list.
        if (order.getCouponCodes() == null || order.getCouponCodes().size() == 0) {
            recycler.setVisibility(View.GONE);
            nothing.setVisibility(View.VISIBLE);
        } else {
            List<MainRecycler> values = new ArrayList<>();
            recycler.setVisibility(View.VISIBLE);
            nothing.setVisibility(View.GONE);
            for (int i = 0; i < order.getCouponCodes().size(); i++) {
                OrderObject.Coupon item = order.getCouponCodes().get(i);
                MainRecycler m = new MainRecycler();
                m.setValue(item);
                m.setType(Recycler.COUPON);
                values.add(m);
            }
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(manager);
            // The click listener reads the coupon from the tapped view's tag and opens its rule
            // panel.
            RecyclerAdapter adapter = new RecyclerAdapter(values);
            adapter.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderObject.Coupon item = (OrderObject.Coupon) view.getTag();
                    showRule(item);
                }
            };
            recycler.setAdapter(adapter);
        }

    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // A tap on the panel itself closes it and shows the list again.
        rule_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content.setVisibility(View.VISIBLE);
                rule_layout.setVisibility(View.GONE);
            }
        });

        not_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the caller without attaching a coupon.
                new StartUtil(CouponSelectActivity.this).setResult();
            }
        });

        c_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
                // Only the send action is handled: the keyboard is dismissed, and a code that
                // TextUtil.isString accepts is exchanged. Returning false leaves the action to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    keyBoardCancle();
                    String code = v.getText().toString();
                    if (TextUtil.isString(code)){
                        exchange(code);
                    }
                }
                return false;
            }
        });

        rule_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a screen for the coupon that showRule stored as the tag. A non-blank url
                // opens the product list; otherwise one goods entry opens that product, several
                // open the group screen, and an empty or null goods list does nothing.
                OrderObject.Coupon item = (OrderObject.Coupon) v.getTag();
                StartUtil start = new StartUtil(CouponSelectActivity.this);
                start.setSerializable(item);
                if (TextUtil.isString(item.getUrl())) {
                    start.startForActivity(ProductListActivity.class);
                }else {
                    if (item.getGoods()!=null){
                        if (item.getGoods().size()==1){
                            start.startForActivity(ProductActivity.class);
                        }else if (item.getGoods().size()>1){
                            start.startForActivity(ProductCustomerActivity.class);
                        }
                    }
                }
            }
        });
    }


    /**
     * 兑换优惠券
     * @param code
     */
    private void exchange(final String code) {
        // The body holds the typed code and the order's products. If a put fails, the request is
        // sent with whatever fields were added before the failure.
        JSONObject params = new JSONObject();
        try {
            params.put("couponCode",code);
            params.put("products",getProducts());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.couponExchange, params, new MyCallback(this,false) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // A rejected code only shows the server's message and keeps the screen open.
                if (!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }else {
                    // The accepted code is returned as a coupon whose code and name both hold the
                    // typed text, because nothing else about it is known here.
                    OrderObject.Coupon c = new OrderObject.Coupon();
                    c.setCode(code);
                    c.setName(code);
                    StartUtil start = new StartUtil(CouponSelectActivity.this);
                    start.setSerializable(c);
                    start.setResult();
                }
            }
        });
    }



    /**
     * Builds one JSON object per order item, in list order, with its quantity, its product serial
     * number under sku, and its type. An object whose put fails is still added, holding the fields
     * set before the failure.
     */
    private JSONArray getProducts() {
        JSONArray products = new JSONArray();
        for (int i = 0; i < order.getOrderItems().size(); i++) {
            OrderObject.OrderItem item = order.getOrderItems().get(i);
            JSONObject product = new JSONObject();
            try {
                product.put("quantity", item.getQuantity());
                product.put("sku", item.getProductSn());
                product.put("type", item.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            products.put(product);

        }
        return products;
    }


    /**
     * Fills the rule panel from the chosen coupon. Dates, introduction and platform that
     * TextUtil.isString rejects become empty strings before formatting.
     */
    private void showRule(OrderObject.Coupon item) {
        rule_name.setText(item.getName());
        rule_code_txt.setText(String.format(getString(R.string.rule_code_txt), item.getCode()));
        String bDate = item.getBeginDate();
        String eDate = item.getEndDate();
        String intro = item.getIntroduction();
        String plat = item.getPlatform();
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
        // If no barcode can be built, only a toast is shown and the image view keeps its earlier
        // image.
        Bitmap cBitmap = EncodeUtil.creatBarcode(this, item.getCode(), false);
        if (cBitmap == null) {
            MyToast.sendToast(this, getString(R.string.er_code));
        } else {
            rule_code.setImageBitmap(cBitmap);
        }
        rule_use.setTag(item);
        rule_layout.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        // blur runs once, from a pre-draw listener that removes itself on the first draw after the
        // list is hidden, so reopening the panel adds no duplicate listeners.
        rule_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rule_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                blur(canvasView(content), rule_layout);
                return true;
            }
        });
    }


}
