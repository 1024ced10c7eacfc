/*
 * Integer request codes for screens and actions, numbered from 101 to 121. All but CAUSE and
 * SEARCH are non-final statics, so any code can reassign them at runtime; readers see whatever
 * value was last written rather than a compile-time constant.
 */
package com.ixvenor.constant;

/**
 * 请求常量类
 */

public class CkRequest {
    /**
     * Request code 101. Like most fields here it is a plain mutable static, not final.
     */
    public static int RETRIEVE = 101;
    /**
     * 注册
     */
    public static int REGISTER = 102;
    /**
     * 门店
     */
    public static int STORE = 103;
    /**
     * 登录
     */
    public static int LOGIN = 104;
    /**
     * 立即购买
     */
    public static int QUICK = 103;
    /**
     * 常用收货地址
     */
    public static int RECEIVER = 104;
    /**
     * 原因列表
     */
    public static final int CAUSE = 105;
    /**
     * 购物车
     */
    public static int CART = 106;
    /**
     * 订单
     */
    public static int ORDER = 107;
    /**
     * 优惠券
     */
    public static int COUPON = 108;
    /**
     * 支付
     */
    public static int PAYMENT = 109;
    /**
     * 配送信息
     */
    public static int SHIPPING = 110;
    /**
     * 物流信息
     */
    public static int SCAN = 111;
    /**
     * 搜索
     */
    public static final int SEARCH = 112;
    /**
     * 退货
     */
    public static int RETURN = 113;
    /**
     * 换货
     */
    public static int CHANGE = 114;
    /**
     * 购物车
     */
    public static int BAG = 115;
    /**
     * 图片
     */
    public static int IMAGE = 116;
    /**
     * 帖子
     */
    public static int BBS = 117;
    /**
     * 设置Tag
     */
    public static int SETTAG = 118;
    /**
     * 用户信息
     */
    public static int GETUSERINFO = 119;
    /**
     * 用户发帖
     */
    public static int BBSUSER = 120;
    /**
     * 用户回帖
     */
    public static int BBSREPLY = 121;

}
