/*
 * Full-screen image viewer that pages through a list of image URLs with left and right arrows.
 * initData fills paths from one of three sources: a local file path in the "img" extra, a
 * product's image set, or a single ad image. It then opens on the tapped image, and the page
 * listener keeps the arrows in step with the current page.
 */
package com.ixvenor.product;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ixvenor.adapter.ViewPagerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.AdListObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.ProductObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductImageActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<String> paths;
    /**
     * Opening page. setPdtImg sets it to the tapped image's index; otherwise it stays 0.
     */
    private int position = 0;
    private ImageView left, right;
    private MainRecycler value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.pdt_img_viewpager);
        left = (ImageView) findViewById(R.id.pdt_img_left);
        right = (ImageView) findViewById(R.id.pdt_img_right);
    }

    @Override
    protected void initData() {
        super.initData();
        value = (MainRecycler) getIntent().getSerializableExtra(Constant.OBJECT);
        if (value == null){
            String path = getIntent().getStringExtra("img");
            paths = new ArrayList<>();
            paths.add("file://" + path);
        } else {
            if (value.getValue() instanceof ProductObject.productImage) {
                setPdtImg();
            }
            if (value.getValue() instanceof AdListObject.adItem) {
                setAdImg();
            }
        }
        viewPager.setAdapter(new ViewPagerAdapter(this, paths));
        // Page 0 is the pager's default, so only a later page needs setCurrentItem; a position of
        // -1 also skips it.
        if (paths.size() > 1 && position > 0) {
            viewPager.setCurrentItem(position);
        }
        // Sets the arrows for the opening page; onPageSelected keeps them updated afterwards.
        showMore(position);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showMore(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //显示左右箭头
    private void showMore(int position) {
        // Shows the right arrow when a later page exists and the left arrow when an earlier one
        // does. For example, with 3 paths, position 2 shows only the left arrow and position 0
        // shows only the right.
        if (paths.size() > position + 1) {
            right.setVisibility(View.VISIBLE);
        } else {
            right.setVisibility(View.GONE);
        }
        if (position > 0) {
            left.setVisibility(View.VISIBLE);
        } else {
            left.setVisibility(View.GONE);
        }
    }

    private void setPdtImg(){
        paths = new ArrayList<>();
        ProductObject.productImage img = (ProductObject.productImage) value.getValue();
        List<Serializable> imgs = (List<Serializable>) value.getValues();
        // Uses each image's large URL, or its source URL when the source contains "gif".
        for (int i = 0; i < imgs.size(); i++) {
            ProductObject.productImage item = (ProductObject.productImage) imgs.get(i);
            String url = item.getLarge();
            if (item.getSource().contains("gif")) {
                url = item.getSource();
            }
            paths.add(url);
        }
        String url = img.getLarge();
        if (img.getSource().contains("gif")) {
            url = img.getSource();
        }
        // The tapped image goes through the same choice so its URL can match an entry. indexOf
        // gives -1 when none matches, which leaves the viewer on page 0.
        position = paths.indexOf(url);
    }

    private void setAdImg(){
        paths = new ArrayList<>();
        AdListObject.adItem item = (AdListObject.adItem) value.getValue();
        paths.add(item.getPath());
    }

}
