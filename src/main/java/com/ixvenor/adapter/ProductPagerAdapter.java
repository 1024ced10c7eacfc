/*
 * Pages a list of goods items through a ViewPager with a pool of four ProductView instances, where
 * position % 4 picks the view for a page. instantiateItem binds the page's item into its pooled
 * view and adds it to the container, and destroyItem removes that same slot's view. getGoodsItem
 * refreshes the slot's description, screenshot listener and analytics call, pushes its service
 * status to the activity, and then returns the item. The context must be a ProductActivity and
 * every list element a PdtListObject.GoodsItem, because both are cast.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvenor.entity.PdtListObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductPagerAdapter extends PagerAdapter {
    private List<Serializable> mDatas;
    private List<ProductView> mViews;

    private ProductActivity activity;

    public ProductPagerAdapter(Context context, List<Serializable> mDatas) {
        this.mDatas = mDatas;
        activity = (ProductActivity) context;

        // pages reuse a fixed pool of four views
        mViews = new ArrayList<>();
        for(int i=0;i<4;i++) {
            mViews.add(new ProductView(context,null));
        }

    }

    public PdtListObject.GoodsItem getGoodsItem(int position) {
        // Positions 1, 5 and 9 all map to slot 1, so binding one of them overwrites the view used
        // by the others.
        int i = position % 4;
        ProductView mView = mViews.get(i);
        if(mView.pdt_description.getVisibility() == View.VISIBLE) {
            mView.showDes(true);
        }
        mView.setScreenShotListener();
        if(mView.product != null)
            mView.umengAgnet();

        // Passes this slot's service status to the activity, then asks it to refresh the
        // unread-message indicator.
        activity.showUnReadMsg(mView.getService_status());
        activity.notifyUnReadMsg();
        return (PdtListObject.GoodsItem) mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int i = position % 4;
        ProductView mView = mViews.get(i);
        PdtListObject.GoodsItem mData = (PdtListObject.GoodsItem) mDatas.get(position);
        mView.setProductObject(mData);
        container.addView(mView);
        return mView;
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, Object object) {
        int i = position % 4;
        ProductView mView = mViews.get(i);
        // Removes the view by slot instead of using the object argument; this is the same view
        // that instantiateItem returned for this position.
        container.removeView(mView);
    }
}
