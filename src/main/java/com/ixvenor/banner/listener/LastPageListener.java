package com.ixvenor.banner.listener;

/**
 * 在轮播图最后一页继续向后滑动时回调，tag 为 Banner 的 getTag()。
 */
public interface LastPageListener {
    void run(Object tag);
}
