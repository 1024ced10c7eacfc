package com.ixvenor.constant;

/**
 * footer状态
 */

public class FooterState {
    /**
     * 初始状态（加载更多）
     */
    public static final int Normal = 0;
    /**
     * 加载中……
     */
    public static final int Loading = 1;
    /**
     * 已经全部加载完毕
     */
    public static final int TheEnd = 2;
    /**
     * 加载出错
     */
    public static final int Error = 3;
}
