package com.ixvenor.banner.listener;

import android.view.View;

/**
 * 轮播图点击：view 为被点击的页面（R.id.banner_tag 下存有 Banner 的 tag），
 * position 为该页在 setImages 列表中的下标，从 0 开始。
 */
public interface OnBannerClickListener {
    void OnBannerClick(View view, int position);
}
