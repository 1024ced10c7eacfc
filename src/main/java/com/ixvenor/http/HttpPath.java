/*
 * Collects every API path as a string constant, plus builder methods for paths that end in an id,
 * and normalizes links sent by the server. Constants are relative paths that HttpUtils appends to
 * HOST at request time; each builder concatenates its arguments onto a fixed prefix as extra path
 * segments. getHttpPath is the only method with logic: it strips the scheme and host from a full
 * url and ensures a leading slash. HOST is not final and is read on every call, so changing it
 * redirects all later requests and changes what getHttpPath strips.
 */
package com.ixvenor.http;

/**
 * 服务器地址与接口路径。
 * <p>
 * Every path is relative and begins with "/"; HttpUtils puts {@link #HOST} before it. "GET" paths
 * take their parameters in the query string, "POST" paths take a JSON body. Every answer is the
 * envelope that PortalResponse parses.
 * <p>
 * Links the server hands out (navigation, banner, menu and marketing urls, article lists such as
 * "/article/list/8" or "article/list/18") go through {@link #getHttpPath(String)} and are
 * requested with GET as they are; bbs/PostListActivity requests "/community" + such a path.
 */
public class HttpPath {

    /**
     * 服务器地址 (scheme, host and port, no trailing "/"). The one server setting.
     */
    public static String HOST = "http://127.0.0.1:8080";

    /**
     * 图片/视频上传 (multipart, one part "file" per file; result: array of urls).
     */
    public static final String upload = "/upload";

    /* ---------- 系统、首页 ---------- */
    /** GET 开机系统信息 */
    public static final String systemInit = "/system/init";
    /** GET 首页菜单 (result: array) */
    public static final String mainMenu = "/menu/main";
    /** GET 全部分类菜单 (result: array) */
    public static final String rootMenu = "/menu/root";
    /** GET 首页导航合集 (result: {"rows":[{"type":name,"value":{...}}]}, read by MyApplication.setMergeValues) */
    public static final String navigationMerge = "/navigation/merge";
    /** GET 营销信息 */
    public static final String marketingIndex = "/marketing/index";
    /** GET 领取营销优惠券 */
    public static final String marketingCoupon = "/marketing/coupon";
    /** GET 最新版本 */
    public static final String versionLatest = "/version/latest";
    /** GET 搜索页信息 */
    public static final String searchInfo = "/search/info";

    /* ---------- 会员 ---------- */
    /** POST 登录 */
    public static final String login = "/member/login";
    /** POST 快捷登录 */
    public static final String quickLogin = "/member/quick_login";
    /** GET 注册信息 */
    public static final String indexRegister = "/member/register_info";
    /** POST 注册 */
    public static final String register = "/member/register";
    /** POST 找回密码 (设置新密码) */
    public static final String setPassWord = "/member/password/set";
    /** POST 修改密码 */
    public static final String passwordUpdate = "/member/password/update";
    /** POST 修改手机号 */
    public static final String updateMobile = "/member/mobile/update";
    /** GET 个人资料 (旧) */
    public static final String profileInfo = "/member/profile";
    /** GET 个人资料 */
    public static final String profileInfoV3 = "/member/profile_v3";
    /** POST 保存个人资料 (body: JSON array) */
    public static final String profileSave = "/member/profile/save";
    /** GET 会员等级信息 */
    public static final String myVipInfo = "/member/vip";
    /** GET 未读消息等数量 */
    public static final String UnreadMessageCount = "/member/unread_count";
    /** POST 第三方登录 */
    public static final String thirdLogin = "/member/third/login";
    /** POST 第三方绑定或注册 */
    public static final String thirdBindOrRegister = "/member/third/bind_or_register";
    /** GET 第三方绑定状态 */
    public static final String thirdCheck = "/member/third/check";
    /** POST 第三方绑定 */
    public static final String thirdBind = "/member/third/bind";
    /** POST 第三方解绑 */
    public static final String thirdUnBind = "/member/third/unbind";

    /* ---------- 短信验证码 ---------- */
    /** GET 发送验证码 */
    public static final String sendCode = "/sms/send";
    /** POST 注册验证码 */
    public static final String registerSendCode = "/sms/register";
    /** POST 修改手机号验证码 */
    public static final String send_authCode = "/sms/auth_code";
    /** GET 内购邀请码 */
    public static final String sms_invitedCode = "/sms/invited_code";

    /* ---------- 地区、收货地址 ---------- */
    /** GET 地区列表 */
    public static final String areaList = "/area/list";
    /** GET 收货地址列表 */
    public static final String receiverList = "/receiver/list";
    /** POST 保存收货地址 */
    public static final String receiverSave = "/receiver/save";
    /** POST 设为默认地址 */
    public static final String receiverDefault = "/receiver/default";
    /** POST 删除收货地址 */
    public static final String receiverDelete = "/receiver/delete";

    /* ---------- 商品 ---------- */
    /** GET 内购验证 */
    public static final String verify = "/goods/verify";
    /** GET 是否已收藏 */
    public static final String isFavorite = "/goods/is_favorite";
    /** POST 浏览记录 (body: JSON array; result: array) */
    public static final String browseHistory = "/goods/history";
    /** POST 到货通知 (未登录) */
    public static final String pdtNotify = "/goods/notify";
    /** POST 到货通知 (已登录) */
    public static final String mPdtNotify = "/goods/notify_member";
    /** POST 预售立即购买 */
    public static final String preSaleGenerate = "/goods/presale_generate";

    /* ---------- 收藏 ---------- */
    /** GET 收藏列表 */
    public static final String favoriteList = "/favorite/list";
    /** POST 收藏 */
    public static final String addFavorite = "/favorite/add";
    /** POST 批量收藏 */
    public static final String addFavorites = "/favorite/add_list";
    /** POST 取消收藏 */
    public static final String favoriteDelete = "/favorite/delete";

    /* ---------- 购物车 ---------- */
    /** GET 购物车 */
    public static final String cartList = "/cart/list";
    /** GET 未登录购物车 */
    public static final String cartListBeforeLogin = "/cart/guest_list";
    /** POST 加入购物车 */
    public static final String cartAdd = "/cart/add";
    /** POST 编辑购物车 */
    public static final String cartEdit = "/cart/edit";
    /** POST 再次购买 */
    public static final String cartRebuy = "/cart/rebuy";
    /** GET 购物车活动 */
    public static final String eventList = "/cart/events";

    /* ---------- 订单 ---------- */
    /** POST 结算检查 */
    public static final String orderCheck = "/order/check";
    /** POST 生成结算信息 */
    public static final String orderGenerate = "/order/generate";
    /** POST 计算金额 */
    public static final String calculateAmount = "/order/calculate";
    /** POST 预售计算金额 */
    public static final String preSaleCalculateAmount = "/order/presale/calculate";
    /** POST 创建订单 */
    public static final String orderCreate = "/order/create";
    /** POST 创建预售订单 */
    public static final String preSaleCreate = "/order/presale/create";
    /** GET 订单列表 */
    public static final String orderList = "/order/list";
    /** GET 订单详情 */
    public static final String orderDetail = "/order/detail";
    /** POST 删除订单 */
    public static final String orderDelete = "/order/delete";
    /** POST 取消订单 */
    public static final String orderCancel = "/order/cancel";
    /** POST 确认收货 */
    public static final String confirmReceiveGoods = "/order/receive";
    /** GET 物流信息 */
    public static final String shippingDelivery = "/order/shipping";

    /* ---------- 支付 ---------- */
    /** GET 支付宝支付参数 */
    public static final String alipay = "/pay/alipay";
    /** POST 支付宝支付结果 */
    public static final String alipayNotify = "/pay/alipay/notify";
    /** GET 微信支付参数 */
    public static final String weChatPay = "/pay/wechat";
    /** POST 微信支付结果 */
    public static final String weChatPayNotify = "/pay/wechat/notify";

    /* ---------- 退换货 ---------- */
    /** GET 是否可退换货 */
    public static final String validate = "/refund/validate";
    /** POST 申请退换货 (body: JSON array) */
    public static final String refundCreate = "/refund/create";
    /** GET 退换货详情 */
    public static final String refundDetail = "/refund/detail";
    /** POST 取消退换货 */
    public static final String refundCancel = "/refund/cancel";
    /** POST 填写退货物流 */
    public static final String updateShip = "/refund/ship";
    /** GET 退货地址 */
    public static final String refundAddress = "/refund/address";

    /* ---------- 优惠券 ---------- */
    /** GET 优惠券列表 */
    public static final String couponList = "/coupon/list";
    /** POST 删除优惠券 */
    public static final String coupondelete = "/coupon/delete";
    /** POST 兑换优惠券 */
    public static final String couponExchange = "/coupon/exchange";
    /** POST 兑换券下单 */
    public static final String exchangeGenerate = "/coupon/exchange_generate";

    /* ---------- 消息 ---------- */
    /** GET 消息列表 */
    public static final String MsgList = "/message/list";
    /** POST 消息已读 */
    public static final String MsgRead = "/message/read";
    /** POST 删除消息 */
    public static final String MsgDelete = "/message/delete";
    /** GET 推送消息查询 */
    public static final String msgSearch = "/message/search";

    /* ---------- 门店、评价、报修 ---------- */
    /** GET 门店城市 (result: array) */
    public static final String allCity = "/store/cities";
    /** GET 门店查询 (result: array) */
    public static final String searchStore = "/store/search";
    /** GET 门店库存 (result: array) */
    public static final String selectStock = "/store/stock";
    /** GET 评价用门店及评价原因 */
    public static final String getAllStores = "/evaluation/stores";
    /** POST 保存评价 */
    public static final String evaluationSave = "/evaluation/save";
    /** GET 报修项目 (result: array) */
    public static final String repairAllItems = "/repair/items";
    /** POST 提交报修 */
    public static final String repairInfoUpload = "/repair/upload";

    /* ---------- 社区 ---------- */
    /** GET 社区菜单 */
    public static final String menuRoot = "/community/menus";
    /** GET 社区广告 */
    public static final String bbsBanner = "/community/banner";
    /** POST 发帖 */
    public static final String postAdd = "/community/post/add";
    /** POST 点赞 */
    public static final String postVote = "/community/post/vote";
    /** POST 收藏帖子 */
    public static final String postFavourite = "/community/post/favourite";
    /** POST 评论 */
    public static final String createComment = "/community/comment/create";
    /** POST 回复评论 */
    public static final String commentReply = "/community/comment/reply";
    /** POST 关注 */
    public static final String focusUser = "/community/user/follow";
    /** POST 取消关注 */
    public static final String cancelFocus = "/community/user/unfollow";
    /** GET 粉丝/关注列表 */
    public static final String getFollowers = "/community/user/followers";
    /** GET 标签商品分类 */
    public static final String communityGoodsCategory = "/community/goods/categories";
    /** GET 标签商品列表 */
    public static final String communityGoodsList = "/community/goods/list";
    /** GET 标签商品搜索 */
    public static final String communitySearchGoods = "/community/goods/search";

    /**
     * GET 消息详情
     */
    public static String msgContent(int id) {
        // The id is appended as decimal text, for example msgContent(12) gives
        // "/message/content/12"; a negative id would give "/message/content/-3".
        return "/message/content/" + id;
    }

    /**
     * GET 文章内容 (result: {content}). No "http://" in it: ckc/ArticleActivity requests any
     * string without it as an API path.
     */
    public static String articleContent(int id) {
        // articleContent(7) gives "/article/content/7"; it already starts with "/", so passing it
        // through getHttpPath would return it unchanged.
        return "/article/content/" + id;
    }

    /**
     * GET 商品详情
     */
    public static String goodsContent(int goodsId) {
        // goodsContent(305) gives "/goods/content/305"; this is the API path and carries no
        // ".html" suffix, unlike the shared page url.
        return "/goods/content/" + goodsId;
    }

    /**
     * GET 商品分享 (result: {code, url}); url is the goods page
     * HOST + "/goods/content/&lt;id&gt;.html", the form ckc/BaseActivity.onResume reads back from
     * the clipboard.
     */
    public static String shareGoods(int goodsId) {
        // shareGoods(305) gives "/goods/share/305"; the path itself never includes HOST, only the
        // returned url does.
        return "/goods/share/" + goodsId;
    }

    /**
     * GET 删除帖子
     */
    public static String bbsDelete(String postId) {
        // String ids are inserted unescaped, so postId must be a single path segment: "a1" gives
        // "/community/post/delete/a1", while a "/" or "?" inside it would change the path. The
        // delete is sent as a GET with no body.
        return "/community/post/delete/" + postId;
    }

    /**
     * GET 帖子评论
     */
    public static String bbsPostComment(String postId) {
        // bbsPostComment("a1") gives "/community/post/comments/a1"; any other parameters go in
        // HttpParams through HttpUtils.get, not in this string.
        return "/community/post/comments/" + postId;
    }

    /**
     * GET 帖子详情
     */
    public static String bbsPostContent(String postId) {
        // Same form as the other post builders: one fixed prefix plus postId as the last segment.
        return "/community/post/content/" + postId;
    }

    /**
     * GET 帖子点赞用户
     */
    public static String bbsPostVote(String postId) {
        // A null postId becomes the text "null" through string concatenation, giving
        // "/community/post/voters/null".
        return "/community/post/voters/" + postId;
    }

    /**
     * GET 社区菜单下的帖子列表
     */
    public static String bbsPostList(int parentId, int id) {
        // The two ids become two segments, parentId first: bbsPostList(3, 12) gives
        // "/community/post/list/3/12", and swapping the arguments requests a different menu.
        return "/community/post/list/" + parentId + "/" + id;
    }

    /**
     * GET 用户的帖子 (type "approving" all, "approved" picked)
     */
    public static String userPostList(String userId, String type) {
        // type is passed through as written, so it must be one of the two values named above;
        // userPostList("u9", "approved") gives "/community/user/posts/u9/approved".
        return "/community/user/posts/" + userId + "/" + type;
    }

    /**
     * GET 社区用户信息
     */
    public static String getUserInfo(String userId) {
        // getUserInfo("u9") gives "/community/user/info/u9"; the id is a String here, like the
        // post ids.
        return "/community/user/info/" + userId;
    }

    /**
     * Turns a link or path from the server into the relative path HttpUtils takes: a full url
     * loses its scheme and host ({@link #HOST} or any other), and the result begins with "/".
     * "article/list/18" and "/article/list/18" both give "/article/list/18".
     */
    public static String getHttpPath(String url) {
        // trim runs first so surrounding spaces or a trailing newline never reach the path; a null
        // url throws NullPointerException here.
        String path = url.trim();
        // Checked before the general "://" case, so a link on the configured server keeps
        // everything after HOST exactly: HOST + "/a/b" gives "/a/b".
        if (path.startsWith(HOST)) {
            path = path.substring(HOST.length());
        } else if (path.contains("://")) {
            path = path.substring(path.indexOf("://") + 3);
            int slash = path.indexOf('/');
            path = slash < 0 ? "" : path.substring(slash);
        }
        // Ensures the leading slash that HttpUtils needs after HOST: "article/list/18" becomes
        // "/article/list/18", a value already starting with "/" is returned as is, and "" becomes
        // "/".
        if (!path.startsWith("/")) path = "/" + path;
        return path;
    }
}
