/*
 * Pages full-screen images from a list of paths, inflating a new layout for each page whose
 * MediaView shows its path with pinch support. Tapping an image finishes the hosting activity, so
 * the context must be a BaseActivity. getItemPosition always returns POSITION_NONE, so after
 * notifyDataSetChanged every page is destroyed and rebuilt from the current list.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.MediaView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<String> paths;
    private Context context;
    public ViewPagerAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View imageLayout = LayoutInflater.from(context).inflate(R.layout.item_album_pager, viewGroup, false);
        // The inflated layout is both the page added to the container and the key returned to the
        // pager, which isViewFromObject compares against the view.
        viewGroup.addView(imageLayout);
        assert imageLayout != null;
        MediaView imageView = (MediaView) imageLayout.findViewById(R.id.album_item_image);
        String path = paths.get(position);
        // Each page is tagged with its path, so it can be matched back to its image.
        imageLayout.setTag(path);
        imageView.showPinch(path);
        imageView.setPinchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)context).finish();
            }
        });
        return imageLayout;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
    }
}
