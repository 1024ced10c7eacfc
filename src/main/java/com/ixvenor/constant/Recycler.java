package com.ixvenor.constant;

/**
 * 适配器类型常量 Recycler
 */

public class Recycler {
    /**
     * 购物车
     */
    public static final int CART = 221;
    /**
     * 购物车尺寸Item
     */
    public static final int PDTSIZE = 220;
    /**
     * 优惠券
     */
    public static final int COUPON = 219;
    /**
     * 消息Item
     */
    public static final int ACMSG = 218;
    /**
     * 帐户信息 v3.0
     */
    public static final int ACCOUNTDATAV3 = 216;
    /**
     * 帐户数据Item
     */
    public static final int ACCOUNTDATA = 237;
    /**
     * 帐户Item
     */
    public static final int ACCOUNTITEM = 215;
    /**
     * 收货地址
     */
    public static final int RECEIVERITEM = 217;
    /**
     * 订单
     */
    public static final int ORDERLIST = 222;
    /**
     * 支付
     */
    public static final int PAYMENT = 223;
    /**
     * 配送
     */
    public static final int SHIPPING = 224;
    /**
     * 搜索null
     */
    public static final int SEARCHNULL = 225;
    /**
     * 退货
     */
    public static final int RETURN = 226;
    /**
     * 文章列表
     */
    public static final int ARTICLELIST = 227;
    /**
     * 商品列表
     */
    public static final int GOODSLIST = 228;
    /**
     * 商品标签
     */
    public static final int PDTTAG = 229;
    /**
     * 商品款式
     */
    public static final int PDTMODE = 230;
    /**
     * 帖子列表
     */
    public static final int BBSLIST = 231;
    /**
     * 帖子类容
     */
    public static final int BBSCONTENT = 232;
    /**
     * 帖子商品
     */
    public static final int BBSGOODS = 233;
    /**
     * 贴子內容item
     */
    public static final int BBSCONTENTITEM = 234;
    /**
     * 用户关注贴子
     */
    public static final int BBSFOLLOWERLIST = 235;
    /**
     * 评论
     */
    public static final int BBSCOMMENT = 236;

    /**
     * 补白
     */
    public static final int BLANK = 200;
    /**
     * 广告轮播
     */
    public static final int BANNER = 201;
    /**
     * 推荐
     */
    public static final int RECOMMEND = 202;
    /**
     * 推荐
     */
    public static final int RECOMMENDITEM = 203;
    /**
     * 导航
     */
    public static final int NAVIGATION = 204;
    /**
     * 导航标题
     */
    public static final int NAVIGATIONTITLE = 205;
    /**
     * 活动商品
     */
    public static final int PRODUCT = 206;
    /**
     * 过滤器
     */
    public static final int FILTER = 207;
    /**
     * 过滤器Item
     */
    public static final int FILTERITEM = 208;
    /**
     * 杂志
     */
    public static final int MAGAZINE = 209;
    /**
     * 杂志内容
     */
    public static final int MAGAZINEITEM = 210;
    /**
     * 尺码对照
     */
    public static final int SIZE = 211;
    /**
     * 附近门店
     */
    public static final int STORE = 212;

    /**
     * 活动广告Item
     */
    public static final int ADITEM = 213;
    /**
     * 活动商品Item
     */
    public static final int ADITEMGOODS = 214;

}
