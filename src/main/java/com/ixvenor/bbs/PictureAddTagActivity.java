/*
 * Pages through images held in the shared MyApplication.tagObjectList so tags can be added to
 * them, starting at the image whose URL matches the requested one. When opened with a MainRecycler
 * extra, that item's list replaces the shared list and tagType becomes 2; otherwise the shared
 * list is kept and only the start URL is read from a "currentPicture" extra. The initial display
 * and each page change both call adapter.findTagLayout and then showMore, which toggles the left
 * and right arrows. Results for request SETTAG go to adapter.setTagView.
 */
package com.ixvenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ixvenor.bbs.adapter.TagViewAdapter;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.MainRecycler;

import java.io.Serializable;
import java.util.List;

public class PictureAddTagActivity extends BaseActivity {

    private ViewPager viewPager;
    private TagViewAdapter adapter;
    private String currentPicture;
    /**
     * position is the index of the starting image; tagType is passed to TagViewAdapter and is 2
     * only when a MainRecycler was supplied.
     */
    private int position = 0, tagType = 1;
    private ImageView left, right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_add_tag);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.picture_viewpager);
        left = findViewById(R.id.picture_left);
        right = findViewById(R.id.picture_right);
    }

    @Override
    protected void initData() {
        super.initData();
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        if (ser != null && ser instanceof MainRecycler) {
            MainRecycler item = (MainRecycler) ser;
            // Replaces the application-wide list, so every other reader of
            // MyApplication.tagObjectList sees the new images.
            MyApplication.tagObjectList = (List<BBSImageObject>) item.getValues();
            currentPicture = ((BBSImageObject) item.getValue()).getImageUrl();
            tagType = 2;
        } else {
            currentPicture = getIntent().getStringExtra("currentPicture");
        }

        // With no shared list, no adapter is created and the pager stays empty.
        if (MyApplication.tagObjectList != null) {
            for (int i = 0; i < MyApplication.tagObjectList.size(); i++) {
                // The loop does not stop at the first match, so the last matching URL wins: for
                // URLs [a, b, a] and currentPicture a, position becomes 2; with no match it stays
                // 0.
                if (MyApplication.tagObjectList.get(i).getImageUrl().equals(currentPicture)) {
                    position = i;
                }
            }

            adapter = new TagViewAdapter(this,tagType);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            adapter.findTagLayout(position);
            showMore(position);
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                adapter.findTagLayout(index);
                showMore(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CkRequest.SETTAG) {
            // data can be null when the child screen returns without an intent, and then null is
            // passed to setTagView.
            Serializable ser = null;
            if (data != null) {
                ser = data.getSerializableExtra(Constant.OBJECT);
            }
            adapter.setTagView(ser);
        }
    }

    private void showMore(int position) {
        // Right shows only when a later image exists: with 3 images, position 1 shows it (3 > 2)
        // and position 2 hides it; left shows for any position above 0.
        if (MyApplication.tagObjectList.size() > position + 1) {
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
}
