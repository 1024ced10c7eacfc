/*
 * Opens a product detail pager for whatever object the launching intent carries under
 * Constant.OBJECT. initData checks that extra against each supported entity type, pulls out a
 * goods id and a colour or image spec, and passes them to setGoodsList. setGoodsList builds the
 * page list, picks the opening page and attaches a page listener that sets the action bar title
 * and records browsing history. On page 0, a drag that goes from dragging to idle with no settling
 * phase calls StartUtil.setResult. The screenshot listener runs only between onResume and onStop,
 * and activity results go to UMShareAPI.
 */
package com.ixvenor.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixvenor.adapter.ProductPagerAdapter;
import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.AcMsgItemObject;
import com.ixvenor.entity.AdListObject;
import com.ixvenor.entity.CartObject;
import com.ixvenor.entity.CouponObject;
import com.ixvenor.entity.EventsObject;
import com.ixvenor.entity.FavoriteObject;
import com.ixvenor.entity.HistoryPdtObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.OrderReturnObject;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.listener.ScreenShotListener;
import com.ixvenor.utils.LoadingUtil;
import com.ixvenor.utils.OrderReturnUtil;
import com.ixvenor.utils.PdtHistoryUtil;
import com.ixvenor.utils.StartUtil;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends BaseActivity {

    private ViewPager pager;
    private ProductPagerAdapter adapter;

    /**
     * Goods id and colour or spec of the product the screen opened on; setGoodsList writes both.
     */
    public int pdtId;
    public String spec;

    /**
     * Pager position to open on. It stays 0 unless setGoodsList finds a matching item in a list of
     * two or more.
     */
    private int index = 0;

    /**
     * Started in onResume and stopped in onStop, so it listens only while the screen is in front.
     */
    public ScreenShotListener screenShot;

    /**
     * True until the first onPageSelected call, which clears it.
     */
    public boolean showFirst = true;

    /**
     * Whether the last selected page is position 0. Only onPageSelected sets it, so while the
     * screen sits on an opening page 0 that was never selected, it stays false and the page-0 drag
     * gesture does nothing.
     */
    private boolean isFirst = false;

    /**
     * Set only when the extra is an OrderReturnObject.ReturnItem, and then taken from
     * OrderReturnUtil's checked item rather than from the extra itself.
     */
    public OrderReturnObject.ReturnItem rItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.product_action_bar);
        pager = (ViewPager) findViewById(R.id.product_viewpager);
    }

    @Override
    protected void initData() {
        super.initData();
        // Created before the extra is read, because onResume starts it whichever branch below
        // runs.
        screenShot = ScreenShotListener.newInstance(this);
        // If the extra matches none of the types below, setGoodsList is never called, pdtId stays
        // 0 and the pager gets no adapter.
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        // A MainRecycler holding PdtListObject goods carries the tapped item and its whole list,
        // so the pager can page through the siblings. Favourites pass only the single item.
        if (ser instanceof MainRecycler) {
            MainRecycler m = (MainRecycler) ser;
            if (m.getValue() instanceof PdtListObject.GoodsItem) {
                PdtListObject.GoodsItem item = (PdtListObject.GoodsItem) m.getValue();
                // These values must be PdtListObject.GoodsItem entries, because setGoodsList casts
                // each one when the list has more than one item.
                List<Serializable> goodsList = (List<Serializable>) m.getValues();
                setGoodsList(item.getId(), item.getImageSpecification(), goodsList);
            }
            if (m.getValue() instanceof FavoriteObject.Goods) {
                FavoriteObject.Goods item = (FavoriteObject.Goods) m.getValue();
                setGoodsList(item.getGoodsId(), item.getImageSpec());
            }
        }
        if (ser instanceof AdListObject.adItem.goodsItem) {
            AdListObject.adItem.goodsItem item = (AdListObject.adItem.goodsItem) ser;
            setGoodsList(item.getId(), item.getImageSpecification());
        }
        if (ser instanceof AcMsgItemObject.Goods) {
            AcMsgItemObject.Goods item = (AcMsgItemObject.Goods) ser;
            setGoodsList(item.getId(), item.getImageSpecification());
        }
        // Cart and order items take the first entry of their specification list, so that list must
        // not be empty.
        if(ser instanceof CartObject.goods){
            CartObject.goods item= (CartObject.goods) ser;
            setGoodsList(item.getGoodsId(), item.getSpecification().get(0));
        }
        if(ser instanceof OrderObject.OrderItem){
            OrderObject.OrderItem item= (OrderObject.OrderItem) ser;
            setGoodsList(item.getGoodsId(), item.getSpecification().get(0));
        }
        if(ser instanceof ProductObject.matchItem){
            ProductObject.matchItem item= (ProductObject.matchItem) ser;
            setGoodsList(item.getId(), item.getImageSpecification());
        }
        if(ser instanceof HistoryPdtObject){
            HistoryPdtObject item= (HistoryPdtObject) ser;
            setGoodsList(item.getId(), item.getImageSpecification());
        }
        if(ser instanceof OrderReturnObject.ReturnItem){
            rItem=OrderReturnUtil.getInstance().getCheckItem();
            setGoodsList(rItem.getGoodsId(), rItem.getSpecification().get(0));
        }
        if (ser instanceof NavigationObject.GoodsItem) {
            NavigationObject.GoodsItem item = (NavigationObject.GoodsItem) ser;
            setGoodsList(item.getId(), item.getImageSpec());
        }
        if(ser instanceof ProductObject){
            ProductObject item= (ProductObject) ser;
            setGoodsList(item.getGoodsId(),item.getDefaultSpecificationValues().get(0));
        }
        // Coupons and events open the first of their linked goods. With no goods,
        // StartUtil.setResult is called and no pager adapter is set.
        if(ser instanceof CouponObject.Codes){
            CouponObject.Codes item = (CouponObject.Codes) ser;
            if(item.getGoods()==null||item.getGoods().size()==0){
                new StartUtil(this).setResult();
            }else{
                CouponObject.Codes.Goods goods = item.getGoods().get(0);
                setGoodsList(goods.getId(),goods.getImageSpecification());
            }
        }
        if(ser instanceof OrderObject.Coupon){
            OrderObject.Coupon item = (OrderObject.Coupon) ser;
            if(item.getGoods()==null||item.getGoods().size()==0){
                new StartUtil(this).setResult();
            }else{
                OrderObject.Coupon.Goods goods = item.getGoods().get(0);
                setGoodsList(goods.getId(),goods.getImageSpecification());
            }
        }
        if(ser instanceof EventsObject.Event){
            EventsObject.Event item = (EventsObject.Event) ser;
            // For a gift event the gift id is opened with an empty spec, and the goods list is not
            // consulted.
            boolean gift = getIntent().getBooleanExtra("isGift",false);
            if(gift){
                setGoodsList(item.getGiftID(),"");
            }else if(item.getGoods()==null||item.getGoods().size()==0){
                new StartUtil(this).setResult();
            }else{
                EventsObject.Event.Goods goods = item.getGoods().get(0);
                setGoodsList(goods.getId(),goods.getImageSpecification());
            }
        }
        if(ser instanceof BBSGoodsObject){
            BBSGoodsObject item = (BBSGoodsObject) ser;
            setGoodsList(item.getLinkGoods(),item.getColor());
        }

    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenShot.startListen();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenShot.stopListen();
        // Closes any loading dialogs still showing when the screen leaves the foreground.
        LoadingUtil.getInstance().dismissAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so that share flows started from this screen
        // receive their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeUnReadMsgShow();
    }

    /**
     * Single-product entry: with no list, setGoodsList builds a one-page list from the id and
     * spec.
     */
    private void setGoodsList(int pdtId, String spec) {
        setGoodsList(pdtId, spec, null);
    }

    /**
     * Builds the pager content and the opening position. A null or empty list becomes one
     * PdtListObject.GoodsItem with the given id and colour. With two or more items, the last item
     * whose id equals pdtId and whose colour equals spec sets index, so spec must be non-null
     * there. For example, ids 5, 7, 7 with colours red, red, blue, and pdtId 7 with spec blue,
     * give index 2. With no match, index stays 0.
     */
    private void setGoodsList(int pdtId, String spec, List<Serializable> goodsList) {
        this.pdtId = pdtId;
        this.spec = spec;

        if (goodsList == null || goodsList.size() == 0) {
            PdtListObject.GoodsItem item = new PdtListObject.GoodsItem();
            item.setId(pdtId);
            item.setColor(spec);
            goodsList = new ArrayList<>();
            goodsList.add(item);
        }
        if (goodsList.size() > 1) {
            for (int i = 0; i < goodsList.size(); i++) {
                PdtListObject.GoodsItem item = (PdtListObject.GoodsItem) goodsList.get(i);
                if (item.getId() == pdtId && spec.equals(item.getColor())) {
                    index = i;
                }
            }
        }
        adapter = new ProductPagerAdapter(this, goodsList);
        // The listener is attached before setAdapter and setCurrentItem, so it receives the
        // selection of a non-zero opening page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean flag = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection shows the item's name in the action bar and records its id and
                // colour in browsing history.
                showFirst = false;
                isFirst = position == 0;

                PdtListObject.GoodsItem mData = adapter.getGoodsItem(position);
                bar.setTitle(mData.getName());
                PdtHistoryUtil.addHistory(mData.getId(),mData.getColor());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // flag marks a drag that started while on page 0. A settling phase clears it, so
                // reaching idle with flag still set means the drag ended without the pager moving,
                // and only then is StartUtil.setResult called.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (isFirst) {
                            flag = true;
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        flag = false;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (isFirst && flag) {
                            new StartUtil(ProductActivity.this).setResult();
                        }
                        flag = false;
                        break;
                    default:
                        break;
                }
            }
        });
        pager.setAdapter(adapter);
        pager.setCurrentItem(index);
        // The opening page is selected only when it is not page 0 (the pager starts there), so
        // page 0 is recorded in history here directly.
        if (index == 0) {
            adapter.getGoodsItem(0);
            PdtHistoryUtil.addHistory(pdtId,spec);
        }

    }

}
