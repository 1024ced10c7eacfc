package com.ixvenor.constant;

/**
 * 储存文章列表Id
 */

public class ArticleList {
    /**
     * 退货规则id
     */
    public static final int RETURN = 101;

    /**
     * VIP规则Id
     */
    public static final int VIP = 100;

    /**
     * 内部员工内购规则id
     */
    public static final int INTERNAL = 102;
}
