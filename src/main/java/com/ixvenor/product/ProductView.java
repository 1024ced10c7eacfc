/*
 * Shows one product's detail screen inside a ProductActivity host. It casts its Context to that
 * host and reads the host's bar, rItem, showFirst, pdtId, spec and screenShot fields.
 * setProductObject records the goods id and color, hides the view and requests the goods content.
 * The success callback parses the response into product, and showView fills the banner, prices,
 * color list, description list and action buttons before making the view visible again. Buy, bag,
 * deposit, rest-payment and gift buttons open popups above the tapped button; a size chosen in the
 * size popup leads to a cart add, an order request, or an exchange pick written into the host's
 * rItem.
 */
package com.ixvenor.product;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.PdtDesAdapter;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.banner.Banner;
import com.ixvenor.banner.listener.LastPageListener;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ShownListView;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.entity.ProductObject.goodsImage;
import com.ixvenor.entity.ProductObject.product;
import com.ixvenor.entity.ProductObject.productImage;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.listener.ScreenShotListener;
import com.ixvenor.order.OrderCreateActivity;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.ShareUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;
import com.ixvenor.widget.MyToast;
import com.ixvenor.widget.ShareAlert;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the loaded product and the selected color spec together. Every image, size and favorite
 * lookup filters product by spec, so changing spec and calling showView again redraws the whole
 * screen.
 */
@SuppressWarnings("unchecked")
public class ProductView extends RelativeLayout {
    /**
     * The host activity. The constructor casts the inflating Context to it, so this view can only
     * be inflated inside a ProductActivity.
     */
    private ProductActivity context;

    /**
     * Set to null by setProductObject and filled when the content response is parsed. Most click
     * handlers read it, so they expect a response to have arrived already.
     */
    public ProductObject product;
    /**
     * Replaced on every share by createUtil. The shareGoods callback reads its platform, and share
     * fills in its url and text.
     */
    private ShareUtil util;
    /**
     * Current color/specification name. It starts from the list item's color, falls back in
     * showView to the first default spec when empty, and changes when a color in pdt_recycler is
     * tapped.
     */
    private String spec;
    /**
     * Goods id used for both the content request and the share request.
     */
    private int pdtId;

    /**
     * Each popup is built again on every open. The field keeps the latest one so a second tap on
     * the same button dismisses it instead of stacking another.
     */
    private PopupWindow pdtSizePopup, rpPopup, pdtGetPopup;
    /**
     * Replaced on every showView; desListShow toggles its hidden state.
     */
    private PdtDesAdapter desAdapter;
    /**
     * Button that opened the latest popup. Its text becomes an up-arrow while the popup is open
     * and is restored from its tag when the popup is dismissed.
     */
    private Button openView;

    private Banner pdt_banner;
    private RecyclerView pdt_recycler, match_recycler;
    private Button pdt_buy, pdt_bag, pdt_refer, pdt_deposit, pdt_rest, pdt_get;
    private RelativeLayout pdt_buy_layout, pdt_bag_layout, pdt_refer_layout, pdt_deposit_layout, pdt_rest_layout, pdt_get_layout, pdt_service;
    public LinearLayout pdt_lv_1, pdt_lv_2, pdt_des_list_show, pdt_stock, f_layout, pdt_share_layout;
    private RelativeLayout pdt_lv_3;
    private ImageView pdt_favorite, pdt_share_wx, pdt_share_pyq, pdt_share_qq;
    private View match_out, service_status;
    private TextView pdt_price, pdt_mark_price, pdt_des_show, pdt_des_list_show_txt;
    private ShownListView pdt_des_list;
    private TextView pdt_des_name, pdt_des_sn, pdt_des_list_show_arrow;
    public ScrollView pdt_description;
    /**
     * First size item of the product entry whose name equals spec. Favorite checks, adds and
     * deletes use its product id. It stays null until showView finds a match.
     */
    private ProductObject.product.item pItem;

    /**
     * Inflates fragment_product straight into this layout, so the findViewById calls in initViews
     * succeed. Views must be bound before initData sets managers and before listeners are attached
     * to them.
     */
    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (ProductActivity) context;
        LayoutInflater.from(context).inflate(R.layout.fragment_product, this, true);

        initViews();
        initData();
        initEventListeners();
    }

    /**
     * Caches every child view in fields. All later methods work only through these references.
     */
    private void initViews() {
        pdt_banner = this.findViewById(R.id.pdt_banner);

        pdt_share_layout = this.findViewById(R.id.pdt_share_layout);
        pdt_share_wx = this.findViewById(R.id.pdt_share_wx);    //分享到微信
        pdt_share_pyq = this.findViewById(R.id.pdt_share_pyq);  //分享到朋友圈
        pdt_share_qq = this.findViewById(R.id.pdt_share_qq);    //分享到QQ

        pdt_price = this.findViewById(R.id.pdt_price);
        pdt_service = this.findViewById(R.id.pdt_service);
        service_status = this.findViewById(R.id.pdt_service_status);
        pdt_mark_price = this.findViewById(R.id.pdt_mark_price);

        pdt_recycler = this.findViewById(R.id.pdt_recycler);
        match_recycler = this.findViewById(R.id.pdt_match_recycler);
        match_out = this.findViewById(R.id.pdt_match_out);

        pdt_buy = this.findViewById(R.id.pdt_buy);
        pdt_bag = this.findViewById(R.id.pdt_add_bag);
        pdt_refer = this.findViewById(R.id.pdt_refer);
        pdt_deposit = this.findViewById(R.id.pdt_deposit);
        pdt_rest = this.findViewById(R.id.pdt_rest);
        pdt_get = this.findViewById(R.id.pdt_get);

        pdt_lv_1 = this.findViewById(R.id.pdt_level_1);
        pdt_lv_2 = this.findViewById(R.id.pdt_level_2);
        pdt_lv_3 = this.findViewById(R.id.pdt_level_3);
        pdt_favorite = this.findViewById(R.id.pdt_favorite);

        pdt_description = this.findViewById(R.id.pdt_description);
        pdt_des_name = this.findViewById(R.id.pdt_description_name);
        pdt_des_sn = this.findViewById(R.id.pdt_description_sn);
        pdt_des_list = this.findViewById(R.id.pdt_description_list);
        pdt_des_list_show = this.findViewById(R.id.pdt_description_list_show);
        pdt_des_list_show_arrow = this.findViewById(R.id.pdt_description_list_show_arrow);
        pdt_des_list_show_txt = this.findViewById(R.id.pdt_description_list_show_txt);
        pdt_stock = this.findViewById(R.id.pdt_stock);
        pdt_des_show = this.findViewById(R.id.pdt_description_show);
        f_layout = this.findViewById(R.id.pdt_f_layout);

        pdt_deposit_layout = this.findViewById(R.id.pdt_deposit_layout);
        pdt_rest_layout = this.findViewById(R.id.pdt_rest_layout);
        pdt_buy_layout = this.findViewById(R.id.pdt_buy_layout);
        pdt_bag_layout = this.findViewById(R.id.pdt_add_layout);
        pdt_refer_layout = this.findViewById(R.id.pdt_refer_layout);
        pdt_get_layout = this.findViewById(R.id.pdt_get_layout);

    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager, because one manager instance can be
     * attached to only one RecyclerView. Both lists scroll horizontally.
     */
    private void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager matchManager = new LinearLayoutManager(context);
        matchManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        pdt_recycler.setLayoutManager(manager);
        match_recycler.setLayoutManager(matchManager);
    }

    /**
     * Runs once, from the constructor, so context.bar must already exist then. The handlers run
     * later and mostly expect product and pItem to be loaded.
     */
    protected void initEventListeners() {
        //保存按钮
        context.bar.setOnSaveClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In exchange mode showAction labels this button submit and keeps it disabled
                // until a different size is picked in the size popup.
                new StartUtil(context).setResult();
            }
        });

        //Banner滑动到最后一页后展示match商品
        pdt_banner.setLastPageListener(new LastPageListener() {
            @Override
            public void run(Object tag) {
                // The match panel opens only outside exchange mode (rItem null) and only when the
                // product has at least one match item.
                if (context.rItem == null && product.getMatch() != null && product.getMatch().size() > 0)
                    LvShow(true);
            }
        });
        //点击空白隐藏match商品
        match_out.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LvShow(false);
            }
        });
        //展示商品参数
        pdt_des_show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDes(true) hides the description panel, so a visible panel is collapsed and a
                // hidden one is expanded.
                if (pdt_description.getVisibility() == VISIBLE) {
                    showDes(true);
                } else
                    showDes(false);
            }
        });
        //点击Banner查看原图
        pdt_banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                List<Serializable> list;
                // These are the productImage items showView handed to the banner, so the unchecked
                // cast holds.
                list = (List<Serializable>) pdt_banner.getImages();

                // The tapped image goes in as the single value and the whole list as values, so
                // the image screen can open on that image and still page through the rest.
                MainRecycler main = new MainRecycler();
                main.setValue(list.get(position));
                main.setValues(list);
                StartUtil start = new StartUtil(context);
                start.setSerializable(main);
                start.startForActivity(ProductImageActivity.class);
            }
        });
        //商品库存页面
        pdt_stock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-sale goods get a toast instead of the stock page. Otherwise the whole
                // product and the current spec are passed on.
                if (product.isPreSale()) {
                    MyToast.sendToast(context, context.getString(R.string.er_stock_pre));
                } else {
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(product);
                    start.putExtra("spec", spec);
                    start.startForActivity(StockCheckActivity.class);
                }
            }
        });
        //点击收藏
        pdt_favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a logged-in user and a pItem; the current favorite flag decides between
                // removing and adding.
                if (MyApplication.loginStatus) {
                    if (pItem.isFavorite())
                        deleteFavorite();
                    else
                        addFavorite();
                } else {
                    MyToast.sendToast(context, context.getString(R.string.point_unLogin));
                }
            }
        });

        //加入购物车
        pdt_bag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping again while the popup shows closes it. Otherwise the button is
                // remembered, its text switches to an arrow, and the size popup opens with type 0
                // (add to bag).
                if (pdtSizePopup != null && pdtSizePopup.isShowing()) {
                    pdtSizePopup.dismiss();
                } else {
                    openView = (Button) view;
                    openViewSetText(false);
                    showPdtSize(view, 0);
                }
            }
        });
        //参考
        pdt_refer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the size-reference page with the whole product. The button is visible only
                // when a reference image exists.
                StartUtil start = new StartUtil(context);
                start.setSerializable(product);
                start.startForActivity(ReferenceActivity.class);
            }
        });
        //显示尾款
        pdt_rest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle pattern as the bag button, but it opens the rest-payment popup.
                if (rpPopup != null && rpPopup.isShowing()) {
                    rpPopup.dismiss();
                } else {
                    openView = (Button) view;
                    openViewSetText(false);
                    restPayment(view);
                }
            }
        });
        //下单
        pdt_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Size popup with type 1, which creates an immediate order.
                if (pdtSizePopup != null && pdtSizePopup.isShowing()) {
                    pdtSizePopup.dismiss();
                } else {
                    openView = (Button) view;
                    openViewSetText(false);
                    showPdtSize(view, 1);
                }
            }
        });
        //预定
        pdt_deposit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pdtSizePopup != null && pdtSizePopup.isShowing()) {
                    pdtSizePopup.dismiss();
                } else {
                    openView = (Button) view;
                    openViewSetText(false);
                    // Type 2 books a pre-sale normally. Type 3 is used when the host carries a
                    // returned item, so the pick becomes an exchange choice.
                    if (context.rItem == null)
                        showPdtSize(view, 2);
                    else
                        showPdtSize(view, 3);
                }
            }
        });
        //联系客服
        pdt_service.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ChatParamsBody is stored in the static MyApplication field on every tap.
                // The image is the first one for the current spec; getImages never returns an
                // empty list, so get(0) always exists.
                MyApplication.chatParams = new ChatParamsBody();

                MyApplication.chatParams.itemparams.clientgoodsinfo_type = 1;
                MyApplication.chatParams.itemparams.appgoodsinfo_type = 3;
                MyApplication.chatParams.itemparams.goods_id = String.valueOf(product.getGoodsId());
                MyApplication.chatParams.itemparams.goods_name = product.getGoodsName();
                MyApplication.chatParams.itemparams.goods_price = TextUtil.getPrice(context, product.getPrice());
                MyApplication.chatParams.itemparams.goods_image = getImages(spec).get(0).getThumbnail();
                MyApplication.chatParams.itemparams.clicktoshow_type = 1;

                context.startCustomerServiceChat(MyApplication.chatParams);
            }
        });
        //分享至微信
        pdt_share_wx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three share icons differ only in platform. Each goes through createUtil,
                // then shareGoods, then share.
                createUtil(SHARE_MEDIA.WEIXIN);
            }
        });
        //分享至朋友圈
        pdt_share_pyq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createUtil(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        //分享至QQ
        pdt_share_qq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createUtil(SHARE_MEDIA.QQ);
            }
        });
        //领取赠品
        pdt_get.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, opening the gift-conditions popup.
                if (pdtGetPopup != null && pdtGetPopup.isShowing()) {
                    pdtGetPopup.dismiss();
                } else {
                    openView = (Button) v;
                    openViewSetText(false);
                    pdtGetPopup(v);
                }
            }
        });
        //商品描述收起/展开
        pdt_des_list_show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                desListShow();
            }
        });
    }

    /**
     * The ╲╱ arrow goes with the pdt_des_show text and ╱╲ with pdt_des_hide. showView also puts ╲╱
     * back whenever it rebuilds the adapter.
     */
    private void desListShow() {
        // The arrow and text follow whatever toggleHide reports.
        boolean isHide = desAdapter.toggleHide();
        if (isHide) {
            pdt_des_list_show_arrow.setText("╲╱");
            pdt_des_list_show_txt.setText(context.getString(R.string.pdt_des_show));
        } else {
            pdt_des_list_show_arrow.setText("╱╲");
            pdt_des_list_show_txt.setText(context.getString(R.string.pdt_des_hide));
        }
    }

    /**
     * Sends a browse event whose value is goodsSn, first default spec and, if logged in, user id,
     * joined by commas, for example "A100,Red,42". The default spec list must hold at least one
     * entry.
     */
    public void umengAgnet() {
//        友盟事件统计
        String uStr = product.getGoodsSn() + "," + product.getDefaultSpecificationValues().get(0);
        if (MyApplication.loginStatus)
            uStr += "," + MyApplication.getStoredUser().getUserId();
        MobclickAgent.onEvent(context, "goods_brower_id", uStr);
    }

    /**
     * The reply arrives asynchronously. Until then product is null and the view stays GONE;
     * showView makes it VISIBLE again.
     */
    public void setProductObject(PdtListObject.GoodsItem item) {
        this.product = null;

        this.pdtId = item.getId();
        this.spec = item.getColor();
        setVisibility(GONE);
        GoodsContent();
    }

    /**
     * true collapses the description panel and shows the pdt_des_gone label; false expands it with
     * the pdt_des_vis label.
     */
    public void showDes(boolean isShow) {
        if (isShow) {
            pdt_description.setVisibility(GONE);
            pdt_des_show.setText(context.getString(R.string.pdt_des_gone));
        } else {
            pdt_description.setVisibility(VISIBLE);
            pdt_des_show.setText(context.getString(R.string.pdt_des_vis));
        }
    }

    /**
     * true shows both match levels and hides level 3 and the share row; false reverses this. The
     * banner page indicator shows only while the match panel is open.
     */
    private void LvShow(boolean show) {
        if (show) {
            pdt_lv_1.setVisibility(VISIBLE);
            pdt_lv_2.setVisibility(VISIBLE);
            pdt_lv_3.setVisibility(GONE);
            pdt_share_layout.setVisibility(GONE);
        } else {
            pdt_lv_1.setVisibility(GONE);
            pdt_lv_2.setVisibility(GONE);
            pdt_lv_3.setVisibility(VISIBLE);
            pdt_share_layout.setVisibility(VISIBLE);
        }
        pdt_banner.showIndicator(show);
    }

    /**
     * Fetches the share payload for pdtId. For moments (WEIXIN_CIRCLE) a confirmation alert with
     * no left button comes first; other platforms share at once. result is final so the alert's
     * listener can reach it.
     */
    private void shareGoods() {
        HttpUtils.get(HttpPath.shareGoods(pdtId), new MyCallback(context) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK())
                    MyToast.sendToast(context, portal.getMsg());
                else {
                    final JSONObject result = portal.getResultObject();
                    if (util.getPlatform().equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                        new MyAlert.Builder(context).setMsg(
                                context.getString(R.string.point_share_pdt)).setLeft(null).setRight(
                                context.getString(R.string.share), new AlertClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        super.onClick(view);
                                        share(result);
                                    }
                                }).show();
                    } else share(result);
                }
            }
        });
    }

    /**
     * Logs a share event in the same comma format as umengAgnet, then builds a fresh ShareUtil.
     * util must be set before shareGoods runs, because its callback reads util's platform.
     */
    private void createUtil(SHARE_MEDIA platform) {
//        友盟事件统计
        String uStr = product.getGoodsSn() + "," + product.getDefaultSpecificationValues().get(0);
        if (MyApplication.loginStatus)
            uStr += "," + MyApplication.getStoredUser().getUserId();
        MobclickAgent.onEvent(context, "goods_share_id", uStr);

        util = new ShareUtil(context);

        util.setPlatform(platform);
        util.setProduct(product);
        util.setSpec(spec);
        shareGoods();
    }

    /**
     * The text is the code value placed directly before the url with no separator, so code "X1"
     * and url "u" give "X1u". If either key is missing, getString throws, the trace is printed and
     * nothing is shared.
     */
    private void share(JSONObject result) {
        try {
            String url = result.getString("url");
            String content = result.getString("code") + url;

            util.setUrl(url);
            util.setText(content);
            util.share();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends userId and imageSpec; the host's showFirst flag is passed through to MyCallback.
     */
    private void GoodsContent() {
        HttpParams params = new HttpParams();
        params.put("userId", MyApplication.getStoredUser().getUserId());
        params.put("imageSpec", spec);

        HttpUtils.get(HttpPath.goodsContent(pdtId), params, new MyCallback(context, context.showFirst) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK())
                    MyToast.sendToast(context, portal.getMsg());
                else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ProductObject>() {
                    }.getType();

                    JSONObject value = portal.getResultObject();
                    // Gson maps the plain fields. parameters and products are then read by hand
                    // from the same raw JSON.
                    product = gson.fromJson(value.toString(), type);

                    try {
                        // Both setters share one try, so a missing parameters array also skips
                        // setProductItems.
                        product.setParameter(value.getJSONArray("parameters"));
                        product.setProductItems(value.getJSONObject("products"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

//                    友盟事件统计
                    if (product.getGoodsId() == context.pdtId &&
                            product.getDefaultSpecificationValues().get(0).equals(context.spec))
                        umengAgnet();

                    showView();
                }
            }
        });
    }

    /*
     *收藏商品
     */
    private void addFavorite() {
        // Adds the favorite under key "id". Only a successful reply changes the local flag and the
        // icon.
        JSONObject params = new JSONObject();
        try {
            params.put("id", pItem.getProductId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.addFavorite, params, new MyCallback(context) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK())
                    MyToast.sendToast(context, portal.getMsg());
                else {
                    pItem.setFavorite(true);
                    pdt_favorite.setImageResource(R.mipmap.favorite);
                    MyToast.sendToast(context, context.getString(R.string.point_f_r));
                }
            }
        });
    }

    /*
     *取消收藏商品
     */
    private void deleteFavorite() {
        JSONObject params = new JSONObject();
        try {
            // The delete request uses key "ids" but sends a single product id.
            params.put("ids", pItem.getProductId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.favoriteDelete, params, new MyCallback(context) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK())
                    MyToast.sendToast(context, portal.getMsg());
                else {
                    pItem.setFavorite(false);
                    pdt_favorite.setImageResource(R.mipmap.iv_favorite);
                    MyToast.sendToast(context, context.getString(R.string.point_f_c));
                }
            }
        });
    }

    /*
     *是否收藏当前产品
     */
    private void isFavorite(int id) {
        // Runs only when logged in. Otherwise pItem's favorite flag and the icon keep whatever
        // they already held.
        if (MyApplication.loginStatus) {
            HttpParams params = new HttpParams();
            params.put("id", id);

            HttpUtils.get(HttpPath.isFavorite, params, new MyCallback(context, context.showFirst) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!portal.isOK())
                        MyToast.sendToast(context, portal.getMsg());
                    else {
                        JSONObject resultObject = portal.getResultObject();
                        try {
                            boolean isFavorite = resultObject.getBoolean("isFavorite");
                            pItem.setFavorite(isFavorite);
                            if (isFavorite)
                                pdt_favorite.setImageResource(R.mipmap.favorite);
                            else
                                pdt_favorite.setImageResource(R.mipmap.iv_favorite);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs after each content response and again on every color tap. Each run rebuilds the banner,
     * the adapters and pItem from product and spec.
     */
    private void showView() {
        // The title changes only when the host's showFirst flag is set.
        if (context.showFirst) context.bar.setTitle(product.getGoodsName());

        // An empty spec becomes the first default spec, so later filters by spec have something to
        // match.
        if (!TextUtil.isString(spec) && product.getDefaultSpecificationValues() != null &&
                product.getDefaultSpecificationValues().size() > 0)
            spec = product.getDefaultSpecificationValues().get(0);

        List<productImage> images = getImages(spec);

        pdt_banner.setImages(images);
        pdt_banner.start();

        showAction();

        // showGift runs after showAction, so for gift goods its hiding overrides the buy and
        // deposit layouts that showAction just showed.
        if (TextUtil.isString(product.getType()))
            if (product.getType().equals("gift"))
                showGift();

        // Pre-sale shows the deposit amount through the deposit format string. Otherwise the
        // struck-through market price appears only when it differs from the price.
        if (product.isPreSale()) {
            pdt_price.setTextColor(getResources().getColor(R.color.bg_price_n));
            pdt_price.setText(String.format(context.getString(R.string.deposit), TextUtil.getPrice(context, product.getDepositPrice())));
        } else {
            if (product.getPrice() != product.getMarketPrice()) {
                pdt_mark_price.setVisibility(VISIBLE);
                pdt_mark_price.setText(TextUtil.getStrikeString(context, product.getMarketPrice()));
                pdt_price.setTextColor(getResources().getColor(R.color.bg_price_n));
            }
            pdt_price.setText(TextUtil.getPrice(context, product.getPrice()));
        }

        // Tapping a color stores its name in spec and calls showView again, which builds a new
        // adapter for this list.
        RecyclerAdapter adapter = new RecyclerAdapter(getRecyclerList());
        adapter.spec = spec;
        adapter.listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductObject.product item = (ProductObject.product) v.getTag();
                spec = item.getName();
                showView();
            }
        };
        pdt_recycler.setAdapter(adapter);

        match_recycler.setAdapter(new RecyclerAdapter(getMatchList()));

        pdt_des_name.setText(product.getGoodsName());
        pdt_des_sn.setText(product.getGoodsSn());

        pdt_des_list_show_arrow.setText("╲╱");

        desAdapter = new PdtDesAdapter(context, product.getParameter());
        pdt_des_list.setAdapter(desAdapter);

        // There is no break, so when several entries share the name the last one sets pItem, and a
        // favorite check is sent for each. If none match, pItem keeps its earlier value.
        for (int i = 0; i < product.getProductItems().size(); i++) {
            product p = product.getProductItems().get(i);
            if (p.getName().equals(spec)) {
                pItem = p.getItems().get(0);

                isFavorite(pItem.getProductId());
            }
        }

        setVisibility(VISIBLE);
    }

    /**
     * Gift goods hide price, stock and every purchase layout, leaving only the get button.
     */
    private void showGift() {
        pdt_price.setVisibility(GONE);
        pdt_stock.setVisibility(GONE);
        pdt_mark_price.setVisibility(GONE);
        pdt_deposit_layout.setVisibility(GONE);
        pdt_rest_layout.setVisibility(GONE);
        pdt_buy_layout.setVisibility(GONE);
        pdt_bag_layout.setVisibility(GONE);
        pdt_refer_layout.setVisibility(GONE);

        pdt_get_layout.setVisibility(VISIBLE);
    }

    /**
     * Pre-sale shows deposit and rest buttons; other goods show buy and bag. Exchange mode then
     * overrides both cases.
     */
    private void showAction() {
        if (product.isPreSale()) {
            pdt_buy_layout.setVisibility(GONE);
            pdt_bag_layout.setVisibility(GONE);
            pdt_deposit_layout.setVisibility(VISIBLE);
            pdt_rest_layout.setVisibility(VISIBLE);
        } else {
            pdt_buy_layout.setVisibility(VISIBLE);
            pdt_bag_layout.setVisibility(VISIBLE);
            pdt_deposit_layout.setVisibility(GONE);
            pdt_rest_layout.setVisibility(GONE);
        }

        // Exchange mode: the bar shows a disabled submit button, service and share are hidden, and
        // only the deposit button stays, now acting as the size picker.
        if (context.rItem != null) {
            context.bar.setBagVisible(false);
            context.bar.setHomeVisible(false);
            context.bar.setSaveVisible(true);
            context.bar.setSaveEnabled(false);

            context.bar.setSaveTxt(context.getString(R.string.submit));

            pdt_service.setVisibility(GONE);
            pdt_share_layout.setVisibility(GONE);

            pdt_deposit_layout.setVisibility(VISIBLE);

            pdt_buy_layout.setVisibility(GONE);
            pdt_bag_layout.setVisibility(GONE);
            pdt_rest_layout.setVisibility(GONE);

            pdt_deposit.setText(context.getString(R.string.select_change_size));
            // The tag holds the same label, so openViewSetText can restore it after the popup
            // closes.
            pdt_deposit.setTag(context.getString(R.string.select_change_size));

            // Clears any earlier exchange pick, so submit stays disabled until a new size is
            // chosen.
            if (TextUtil.isString(context.rItem.getChangeSku())) {
                context.rItem.setChangeSku("");
                context.rItem.setReturnsSpecification(null);
                context.rItem.setAvailableStock(0);
            }
        }

        if (TextUtil.isString(product.getVolumeReferenceImg()))
            pdt_refer_layout.setVisibility(VISIBLE);
        else
            pdt_refer_layout.setVisibility(GONE);

        f_layout.setVisibility(VISIBLE);
    }

    /**
     * Joins the image lists of every goodsImage whose specification equals spec and skips entries
     * with an empty one. With Red(2 images), Red(1) and Blue, "Red" gives 3. A blank productImage
     * is added when nothing matches, so the result is never empty.
     */
    private List<productImage> getImages(String spec) {
        List<productImage> images = new ArrayList<>();

        for (int i = 0; i < product.getGoodsImages().size(); i++) {
            goodsImage imgs = product.getGoodsImages().get(i);
            if (TextUtil.isString(imgs.getSpecification()))
                if (imgs.getSpecification().equals(spec))
                    images.addAll(imgs.getProductImages());
        }

        if (images.size() == 0)
            images.add(new productImage());

        return images;
    }

    /**
     * One horizontal entry per color, each given its own images. With no product items, a single
     * synthetic entry named after spec is returned so the list is not empty.
     */
    private List<MainRecycler> getRecyclerList() {
        List<MainRecycler> list = new ArrayList<>();

        for (int i = 0; i < product.getProductItems().size(); i++) {
            product item = product.getProductItems().get(i);
            List<productImage> images = getImages(item.getName());
            item.setImages(images);

            MainRecycler main = new MainRecycler();
            main.setType(Recycler.ADITEMGOODS);
            main.setValue(item);
            list.add(main);
        }

        if (list.size() == 0) {
            product item = new product();
            item.setName(spec);

            MainRecycler main = new MainRecycler();
            main.setType(Recycler.ADITEMGOODS);
            main.setValue(item);
            list.add(main);
        }

        return list;
    }

    /**
     * Called on every showView, so getMatch must not be null; an empty match list gives an empty
     * adapter.
     */
    private List<MainRecycler> getMatchList() {
        List<MainRecycler> list = new ArrayList<>();

        for (int i = 0; i < product.getMatch().size(); i++) {
            MainRecycler main = new MainRecycler();
            main.setType(Recycler.ADITEMGOODS);
            main.setValue(product.getMatch().get(i));

            list.add(main);
        }
        return list;
    }

    /**
     * false shows the arrow_up text formatted with an empty string. true restores the button's tag
     * text, which must be non-null. After an exchange pick it shows the chosen size instead, index
     * 1 of the [spec, size] list that case 3 stores.
     */
    private void openViewSetText(boolean isDis) {
        String str = String.format(context.getString(R.string.arrow_up), "");

        if (isDis) {
            str = openView.getTag().toString();

            if (context.rItem != null)
                if (TextUtil.isString(context.rItem.getChangeSku()))
                    str = context.rItem.getReturnsSpecification().get(1);
        }
        openView.setText(str);
    }

    /**
     * type 0 adds to bag, 1 buys now, 2 books a pre-sale and 3 picks an exchange size. The adapter
     * also receives the type.
     */
    private void showPdtSize(View view, final int type) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popu_pdt_size, null);

        RecyclerView recycler = (RecyclerView) layout.findViewById(R.id.popup_pdt_size);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);

        RecyclerAdapter adapter = new RecyclerAdapter(getPdtSizeList());
        adapter.pdtSizeType = type;
        adapter.listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                product.item item = ((product.item) v.getTag());

                switch (type) {
                    case 0://加入购物车
                        // A logged-in user adds through the server, and cartAdd closes the popup
                        // on success. A guest adds only to the local CartUtil, and the popup
                        // closes at once.
                        if (MyApplication.loginStatus)
                            cartAdd(item);
                        else {
                            CartUtil.getInstance().add(item);

                            context.bar.showSize();
                            pdtSizePopup.dismiss();
                            MyToast.sendToast(context, context.getString(R.string.add_complete));
                        }
                        break;
                    case 1://立即购买
                        if (MyApplication.loginStatus)
                            preSaleGenerate(item, false);
                        else {
                            MyToast.sendToast(context, context.getString(R.string.point_unLogin));
                            pdtSizePopup.dismiss();
                        }
                        break;
                    case 2://预定
                        if (MyApplication.loginStatus)
                            preSaleGenerate(item, true);
                        else {
                            MyToast.sendToast(context, context.getString(R.string.point_unLogin));
                            pdtSizePopup.dismiss();
                        }
                        break;
                    case 3://换货
                        // Picking the same sku as the returned item is refused.
                        if (item.getSn().equals(context.rItem.getGoodsSn()))
                            MyToast.sendToast(context, context.getString(R.string.er_pdt_change));
                        else {
                            // Stores the new sku, the [spec, size] pair and its stock on the
                            // returned item, then enables submit. The dismiss triggers
                            // openViewSetText(true), which then shows the size.
                            context.rItem.setChangeSku(item.getSn());

                            List<String> specs = new ArrayList<>();
                            specs.add(spec);
                            specs.add(item.getSize());
                            context.rItem.setReturnsSpecification(specs);

                            context.rItem.setAvailableStock(item.getAvailableStock());

                            context.bar.setSaveEnabled(true);
                            pdtSizePopup.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        recycler.setAdapter(adapter);

        pdtSizePopup = new PopupWindow(context);
        pdtSizePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pdtSizePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pdtSizePopup.setBackgroundDrawable(new ColorDrawable(0));
        pdtSizePopup.setFocusable(true);
        pdtSizePopup.setOutsideTouchable(false);
        pdtSizePopup.setAnimationStyle(R.style.PdtPopupAnimation);
        pdtSizePopup.setContentView(layout);

        // Each dismissal, including dismiss calls from request callbacks, restores the opening
        // button's label.
        pdtSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                openViewSetText(true);
            }
        });

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // measure(0, 0) uses UNSPECIFIED specs to get the natural height before showing. The
        // popup's y is the button top minus that height minus 5, so a button at 1600 and a popup
        // 400 tall give y 1195, just above the button.
        layout.measure(0, 0);
        int popupHeight = layout.getMeasuredHeight();

        pdtSizePopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight - 5);
        pdtSizePopup.update();
    }

    /**
     * Uses the same build and above-button placement as showPdtSize, filled with the price
     * breakdown.
     */
    private void restPayment(View view) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popu_rest_payment, null);

        TextView price = layout.findViewById(R.id.rp_price);
        TextView market = layout.findViewById(R.id.rp_market_price);
        TextView deposit = layout.findViewById(R.id.rp_deposit);
        TextView nb = layout.findViewById(R.id.rp_nb);
        TextView point = layout.findViewById(R.id.rp_nb_point);

        price.setText(TextUtil.getPrice(context, product.getPrice()));
        market.setText(TextUtil.getPrice(context, product.getMarketPrice()));
        // The deposit line shows depositPrice multiplied by percent, both as returned for the
        // product.
        deposit.setText(TextUtil.getPrice(context, product.getDepositPrice() * product.getPercent()));
        nb.setText(TextUtil.getPrice(context, product.getRestPayment()));

        // The payment window shows the formatted begin and end times joined by " - ".
        String tStr = TextUtil.getTime(product.getRestPaymentDateBegin()) + " - " + TextUtil.getTime(product.getRestPaymentDateEnd());
        point.setText(tStr);

        rpPopup = new PopupWindow(context);
        rpPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        rpPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        rpPopup.setBackgroundDrawable(new ColorDrawable(0));
        rpPopup.setFocusable(true);
        rpPopup.setOutsideTouchable(false);
        rpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                openViewSetText(true);
            }
        });
        rpPopup.setAnimationStyle(R.style.PdtPopupAnimation);
        rpPopup.setContentView(layout);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        layout.measure(0, 0);
        int popupHeight = layout.getMeasuredHeight();

        rpPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight - 5);
        rpPopup.update();
    }

    /**
     * Shows the gift condition, extra text and validity period above the get button.
     */
    private void pdtGetPopup(View view) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popu_pdt_get, null);

        TextView condition = (TextView) layout.findViewById(R.id.popup_get_condition);
        TextView time = (TextView) layout.findViewById(R.id.popup_get_time);
        TextView other = (TextView) layout.findViewById(R.id.popup_get_other);

        condition.setText(product.getGiftCondition());
        other.setText(product.getGiftOther());
        // The period is written only when both dates are positive; otherwise the time view keeps
        // its layout text.
        if (product.getBeginDate() > 0 && product.getEndDate() > 0) {
            String tStr = TextUtil.getTime(product.getBeginDate()) + "  -  " + TextUtil.getTime(product.getEndDate());
            time.setText(tStr);
        }

        pdtGetPopup = new PopupWindow(context);
        pdtGetPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pdtGetPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pdtGetPopup.setBackgroundDrawable(new ColorDrawable(0));
        pdtGetPopup.setFocusable(true);
        pdtGetPopup.setOutsideTouchable(false);
        pdtGetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                openViewSetText(true);
            }
        });
        pdtGetPopup.setAnimationStyle(R.style.PdtPopupAnimation);
        pdtGetPopup.setContentView(layout);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        layout.measure(0, 0);
        int popupHeight = layout.getMeasuredHeight();

        pdtGetPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight - 5);
        pdtGetPopup.update();
    }

    /**
     * Unlike the loop in showView, this one stops at the first entry named spec. With no match it
     * returns an empty list and the popup shows no sizes.
     */
    private List<MainRecycler> getPdtSizeList() {
        List<MainRecycler> list = new ArrayList<>();

        List<product.item> items = null;
        for (int i = 0; i < product.getProductItems().size(); i++) {
            product p = product.getProductItems().get(i);
            if (p.getName().equals(spec)) {
                items = p.getItems();
                break;
            }
        }

        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                MainRecycler main = new MainRecycler();
                main.setValue(items.get(i));
                main.setType(Recycler.PDTSIZE);
                list.add(main);
            }

        return list;
    }

    /**
     * Sends one line with quantity 1. An innerSale type is kept as is; any other type becomes
     * preSale or general depending on isPre.
     */
    private void preSaleGenerate(final product.item item, final boolean isPre) {
        JSONArray params = new JSONArray();

        try {
            JSONObject object = new JSONObject();
            object.put("sku", item.getSn());
            object.put("quantity", 1);

            String type = product.getType();
            if (!"innerSale".equals(type)) {
                if (isPre)
                    type = "preSale";
                else
                    type = "general";
            }
            object.put("type", type);//general普通、preSale预售、innerSale内购
            params.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.preSaleGenerate, params, new MyCallback(context) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK())
                    MyToast.sendToast(context, portal.getMsg());
                else {
                    String uStr = item.getSn();
                    if (MyApplication.loginStatus)
                        uStr += "," + MyApplication.getStoredUser().getUserId();
                    MobclickAgent.onEvent(context, "goods_buy_id", uStr);

                    // On success the popup is closed and the reply is parsed as an OrderObject. It
                    // opens the order screen with isNow true and the same isPre flag.
                    pdtSizePopup.dismiss();

                    Gson gson = new Gson();
                    Type type = new TypeToken<OrderObject>() {
                    }.getType();
                    OrderObject order = gson.fromJson(portal.getResultObject().toString(), type);

                    StartUtil start = new StartUtil(context);
                    start.setSerializable(order);
                    start.putExtra("isNow", true);
                    start.putExtra("isPre", isPre);
                    start.startForActivity(OrderCreateActivity.class);
                }
            }
        });
    }

    /**
     * The local CartUtil is updated only after the server accepts, so the bar's size badge and the
     * server cart stay in step.
     */
    private void cartAdd(final product.item item) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", MyApplication.getStoredUser().getUserId());
            params.put("productId", item.getProductId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.cartAdd, params, new MyCallback(context) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK())
                    MyToast.sendToast(context, portal.getMsg());
                else {
//                    友盟事件统计
                    String uStr = item.getSn();
                    if (MyApplication.loginStatus)
                        uStr += "," + MyApplication.getStoredUser().getUserId();
                    // Cart event value is the sku plus user id, for example "SKU1,42".
                    MobclickAgent.onEvent(context, "goods_cart_id", uStr);

                    CartUtil.getInstance().add(item);

                    context.bar.showSize();
                    pdtSizePopup.dismiss();
                    MyToast.sendToast(context, context.getString(R.string.add_complete));
                }
            }
        });
    }

    /**
     * Public hook for the host. On a screenshot it shows a ShareAlert anchored to the bar. Each
     * option runs createUtil, so product must be loaded by the time one is tapped.
     */
    public void setScreenShotListener() {
        context.screenShot.setListener(new ScreenShotListener.OnScreenShotListener() {
            @Override public void onShot(String imagePath) {
                ShareAlert share = new ShareAlert(context);
                share.setWxOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        createUtil(SHARE_MEDIA.WEIXIN);
                    }
                });
                share.setPyqOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        createUtil(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                });
                share.setQqOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        createUtil(SHARE_MEDIA.QQ);
                    }
                });
                share.showPopup(context.bar);
            }
        });
    }

    /**
     * Lets the host reach the service status indicator inside this layout.
     */
    public View getService_status() {
        return service_status;
    }
}
