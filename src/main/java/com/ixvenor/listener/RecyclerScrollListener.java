/*
 * Detects the end of a list in two ways, on a downward scroll step and when scrolling comes to
 * rest, and calls onLoadNextPage for either. Both callbacks first store the RecyclerView so
 * getLastVisibleItemPosition can read its layout manager.
 */
package com.ixvenor.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 上拉加载：列表滚到最后一项（有加载footer时即footer）时调用 onLoadNextPage。
 * 子类覆盖 onLoadNextPage / onScrolled 时先调用 super。
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView recycler;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Stored before the check, because isLastVisible reads the position through this field
        // rather than through the argument.
        recycler = recyclerView;
        // 向下滑动到底时加载
        if (dy > 0 && isLastVisible(recyclerView)) {
            onLoadNextPage(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        recycler = recyclerView;
        // 停止滑动时最后一项可见也加载
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isLastVisible(recyclerView)) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * 列表到底，加载下一页。
     */
    public void onLoadNextPage(View view) {
    }

    /**
     * 最后一个可见项的位置；列表还没滚动过时为 -1。
     */
    public int getLastVisibleItemPosition() {
        if (recycler != null && recycler.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition();
        }
        return -1;
    }

    private boolean isLastVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int count = manager == null ? 0 : manager.getItemCount();
        // With 20 items, index 19 must be visible; an empty list, or a non-linear layout giving
        // -1, never counts.
        return count > 0 && getLastVisibleItemPosition() >= count - 1;
    }
}
