/*
 * Single callback that receives the current search text on each change.
 */
package com.ixvenor.listener;

/**
 * 搜索框文字变化回调（包括清空后的 ""）。
 */
public interface RunSearchListener {
    void run(String s);
}
