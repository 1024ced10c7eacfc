/*
 * Pages a ViewPager over one TagLayout per entry of MyApplication.tagObjectList. The constructor
 * builds all of them, each with the page mode and its entry stored as its tag. findTagLayout
 * selects a page as the current layout and resets its tag display. setTagView then converts a
 * product into a goods label, adds it to the selected page's image entry and draws it.
 * findTagLayout must therefore run before setTagView, which reads the selected layout.
 */
package com.ixvenor.bbs.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixvenor.bbs.customview.TagLayout;
import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.bbs.entity.BBSProductObject;
import com.ixvenor.ckc.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图页面
 */

public class TagViewAdapter extends PagerAdapter {
    /**
     * The pages are fixed at construction, while getCount reads the shared list live, so pages
     * exist only for entries present when the adapter was made.
     */
    private List<TagLayout> views = new ArrayList<>();
    /**
     * Set only by findTagLayout; setTagView writes into whichever page it holds.
     */
    private TagLayout layout;

    public TagViewAdapter(Context context, int tag) {
        for (int i = 0; i < MyApplication.tagObjectList.size(); i++) {
            final TagLayout view = new TagLayout(context, null);
            view.setTagType(tag);
            view.setTag(MyApplication.tagObjectList.get(i));
            view.showImage();
            views.add(view);
        }
    }

    @Override
    public int getCount() {
        return MyApplication.tagObjectList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        TagLayout taglayout = views.get(position);
        viewGroup.addView(taglayout);
        return taglayout;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged, which re-adds the same prebuilt views.
        return POSITION_NONE;
    }//解决无法刷新的问题

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);//删除页
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setTagView(Serializable ser) {
        if (ser != null) {
            // The constructor set each page's tag to its BBSImageObject, so this cast holds; a
            // null ser adds nothing.
            BBSImageObject tagObject = (BBSImageObject) layout.getTag();
            BBSGoodsObject label = getLabel(ser);
            tagObject.addLabel(label);
            layout.setTagViewValue(label, true);
        }
    }

    //转换数据类型
    private BBSGoodsObject getLabel(Serializable ser) {
        BBSGoodsObject bbsGoodsObject = new BBSGoodsObject();
        // ser must be a BBSProductObject. Its image spec becomes the label's color and its product
        // id becomes the label's link.
        BBSProductObject product = (BBSProductObject) ser;
        bbsGoodsObject.setColor(product.getImageSpec());
        bbsGoodsObject.setLinkGoods(product.getProductId());
        bbsGoodsObject.setPrice(product.getPrice());
        bbsGoodsObject.setProductCategory(product.getCategory());
        bbsGoodsObject.setImageUrl(product.getImageUrl());
        bbsGoodsObject.setName(product.getName());
        return bbsGoodsObject;
    }

    public void findTagLayout(int position) {
        layout = views.get(position);
        //将布局变回未选中状态
        layout.showTags();
    }
}
