/*
 * Single callback contract that reports the drag direction of a list.
 */
package com.ixvenor.listener;

/**
 * 列表开始拖动时的方向：true 手指向下，false 手指向上。
 */
public interface MyScrollListener {
    void onViewScrolled(boolean down);
}
