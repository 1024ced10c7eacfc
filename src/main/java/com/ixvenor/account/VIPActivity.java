/*
 * Shows the member's VIP card. After the views are bound, a GET to the VIP info path returns a
 * portal result, and Gson maps it into a VIPObject. showView then copies the rank and amounts into
 * the text views and reveals the content layout. A not-OK portal result only shows a toast with
 * its message. Two tappable labels lead to other screens: one opens the coupon list, the other
 * opens an article screen fed an ArticleObject built here.
 */
package com.ixvenor.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.ArticleObject;
import com.ixvenor.entity.VIPObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.module_account.CouponActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;

/**
 * Describe:我的VIP界面
 *
 */
public class VIPActivity extends BaseActivity {
    private ImageView card_img;
    private TextView lv, name, sum, online, line, up_txt, up_num, coupon, reg;
    /**
     * Holds the card content. It becomes visible only in showView, once a VIPObject with a rank
     * name has arrived; otherwise it keeps its layout state.
     */
    private LinearLayout vip_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.vip_action_bar);

        card_img = (ImageView) findViewById(R.id.vip_card_img);
        lv = (TextView) findViewById(R.id.vip_lv);
        sum = (TextView) findViewById(R.id.vip_sum);
        online = (TextView) findViewById(R.id.vip_online);
        line = (TextView) findViewById(R.id.vip_line);
        name = (TextView) findViewById(R.id.vip_name);
        vip_layout = (LinearLayout) findViewById(R.id.vip_layout);
        up_txt = (TextView) findViewById(R.id.vip_up_txt);
        up_num = (TextView) findViewById(R.id.vip_up_num);
        coupon = (TextView) findViewById(R.id.vip_coupon);
        reg = (TextView) findViewById(R.id.vip_reg);

    }

    @Override
    protected void initData() {
        super.initData();
        vipInfo();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // Both listeners assume initViews has already bound coupon and reg.
        coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(VIPActivity.this);
                start.startForActivity(CouponActivity.class);
            }
        });
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(VIPActivity.this);
                ArticleObject item = new ArticleObject();
                item.setName(getString(R.string.vip_reg_title));
                // The article is identified by the fixed string "78" passed as its url, with a
                // title from resources; the object reaches ArticleActivity through
                // StartUtil.setSerializable.
                item.setUrl("78");
                start.setSerializable(item);
                start.startForActivity(ArticleActivity.class);
            }
        });
    }

    /**
     * 获取VIP用户信息
     */
    private void vipInfo() {
        HttpUtils.get(HttpPath.myVipInfo, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // portal comes from MyCallback and is read only after super.onSuccess(response)
                // has run. A not-OK result ends in a toast and leaves the card unfilled.
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {

                    Gson gson = new Gson();
                    Type type = new TypeToken<VIPObject>() {
                    }.getType();
                    // The result object is turned back into JSON text so that Gson can map it onto
                    // VIPObject through the TypeToken type.
                    VIPObject vip = gson.fromJson(portal.getResultObject().toString(), type);

                    showView(vip);
                }
            }
        });
    }

    private void showView(VIPObject vip) {
        // A null VIPObject or an empty rank name leaves every view untouched, so vip_layout stays
        // in its layout state.
        if (vip != null && TextUtil.isString(vip.getMemberRankName())) {
            name.setText(vip.getMemberRankName());
            lv.setText(String.format(getString(R.string.vip_lv), vip.getMemberRankName()));
            sum.setText(TextUtil.getPrice(this, vip.getTotalAmount()));
            online.setText(TextUtil.getPrice(this, vip.getOnlineAmount()));
            line.setText(TextUtil.getPrice(this, vip.getOfflineAmount()));
            // An upgrade amount of zero hides both upgrade views. Any other value, say 500, shows
            // them with that amount formatted by TextUtil.getPrice. Both branches set visibility
            // because the views start in whatever state the layout gives them.
            if (vip.getUpNeedAmount()==0){
                up_txt.setVisibility(View.GONE);
                up_num.setVisibility(View.GONE);
            }else{
                up_txt.setVisibility(View.VISIBLE);
                up_num.setVisibility(View.VISIBLE);
                up_num.setText(TextUtil.getPrice(this, vip.getUpNeedAmount()));
            }

            vip_layout.setVisibility(View.VISIBLE);
        }
    }
}
