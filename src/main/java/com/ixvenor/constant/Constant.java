/*
 * Shared values for the app: final share kinds 0 to 3, integer flags for menu identity, payment
 * success and forced re-login, and string keys used to pass data between screens and to name
 * stored preferences. Apart from the SHARE_ codes, every field is a non-final static.
 */
package com.ixvenor.constant;

/**
 * 静态变量储存
 */

public class Constant {
    /**
     * 分享商品
     */
    public static final int SHARE_PDT = 0;
    /**
     * 分享文字
     */
    public static final int SHARE_MSG = 1;
    /**
     * 分享广告
     */
    public static final int SHARE_AD = 2;
    /**
     * 分享优惠券
     */
    public static final int SHARE_COUPON = 3;

    /**
     * 主页面 菜单
     */
    public static int MENUMAIN = 0;
    /**
     * 个人中心 菜单
     */
    public static int MENUROOT = 1;

    /**
     * 支付成功判定
     */
    public static int PAY_FLAG = 2;
    /**
     * 系统账号重新登录判定
     */
    public static int PERMISSION = 100;

    /**
     * 一些数据传递中标识
     */
    public static String OBJECT = "object";
    /**
     * The key strings below are mutable statics, so a writer and a reader of the same extra or
     * preference must both see the same assigned value.
     */
    public static String CHECK = "Check";
    public static String STRING = "String";
    /**
     * Name of the app's shared preferences store, per the trailing note.
     */
    public static String SHARED = "ckc"; //sharedpreferences
    public static String USER = "User";
    public static String CART = "cart";
    public static String TYPE = "type"; //类型
    public static String MERGE = "merge";
    public static String MENU = "menu";
    public static String LOGIN_BACK = "login_back"; //登陆成功返回页面
    public static String SYSTEM = "system"; //开机系统信息
    public static String HISTORY = "history"; //搜索历史记录
    public static String TOASTTIME = "toastTime"; //控制toast时间及次数
    public static String VERIFICATION = "verification"; //发送验证码

}
