/*
 * Maps an Activity instance to a name string resource for page statistics. It tests the activity
 * against each known screen class in turn and reads the matching string through the activity
 * itself. The checks are independent if statements rather than an else-if chain, so every one runs
 * and the last matching class wins. An activity that matches none yields an empty string. A new
 * screen needs another instanceof test and string resource here, placed after any listed class it
 * extends if its own name should take precedence.
 */
package com.ixvenor.utils;

import android.app.Activity;

import com.ixvenor.account.AccountDataActivity;
import com.ixvenor.account.AccountSetActivity;
import com.ixvenor.account.ContactServiceActivity;
import com.ixvenor.module_account.CouponActivity;
import com.ixvenor.account.CouponSelectActivity;
import com.ixvenor.account.EvaluateActivity;
import com.ixvenor.account.EvaluateCauseActivity;
import com.ixvenor.account.FavoriteActivity;
import com.ixvenor.account.MessageItemActivity;
import com.ixvenor.account.MessageListActivity;
import com.ixvenor.account.ModifyPasswordActivity;
import com.ixvenor.account.ModifyPhoneActivity;
import com.ixvenor.account.ReceiverActivity;
import com.ixvenor.account.ReceiverListActivity;
import com.ixvenor.account.ThirdAccountActivity;
import com.ixvenor.account.VIPActivity;
import com.ixvenor.account.VersionActivity;
import com.ixvenor.bbs.BBSCommunityActivity;
import com.ixvenor.bbs.CommentReplyActivity;
import com.ixvenor.bbs.ContentActivity;
import com.ixvenor.bbs.FollowersActivity;
import com.ixvenor.bbs.PictureAddTagActivity;
import com.ixvenor.bbs.PictureEditingActivity;
import com.ixvenor.bbs.PostListActivity;
import com.ixvenor.bbs.ShareSuccessActivity;
import com.ixvenor.bbs.TagGoodsActivity;
import com.ixvenor.bbs.TagGoodsSearchActivity;
import com.ixvenor.bbs.TagGoodsSearchResultActivity;
import com.ixvenor.bbs.TextEditingActivity;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.ArticleListActivity;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.RepairActivity;
import com.ixvenor.ckc.RepairItemsActivity;
import com.ixvenor.ckc.SearchActivity;
import com.ixvenor.ckc.SortActivity;
import com.ixvenor.ckc.SplashActivity;
import com.ixvenor.ckc.VideoActivity;
import com.ixvenor.navigation.AdListActivity;
import com.ixvenor.navigation.NavigationListActivity;
import com.ixvenor.order.OrderCreateActivity;
import com.ixvenor.order.OrderListActivity;
import com.ixvenor.order.OrderOperationActivity;
import com.ixvenor.order.OrderReturnActivity;
import com.ixvenor.order.PayMentAndShippingActivity;
import com.ixvenor.order.ReturnCauseActivity;
import com.ixvenor.order.WhyReturnActivity;
import com.ixvenor.product.ArrivalNoticeActivity;
import com.ixvenor.product.GetCodeActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.ixvenor.product.ProductImageActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.product.ReferenceActivity;
import com.ixvenor.product.ShoppingBagActivity;
import com.ixvenor.product.SizeTableActivity;
import com.ixvenor.product.StockCheckActivity;
import com.ixvenor.store.AllStoreActivity;
import com.ixvenor.store.StoreActivity;
import com.ixvenor.store.StoreListActivity;
import com.ixvenor.user.LoginActivity;
import com.ixvenor.user.LoginQuickActivity;
import com.ixvenor.user.RegisterActivity;
import com.ixvenor.user.RetrieveActivity;
import com.ixvenor.user.ThirdBindOrRegisterActivity;
import com.ixvenor.zxing.activity.CaptureActivity;

/**
 * @描述：页面统计时，获取Activity的name。
 */

public class UmengNameUtil {

    /**
     * A null activity fails every instanceof test and gets the empty string back without any
     * resource lookup. Each getString call resolves against the activity's own resources, so the
     * returned name follows that activity's current configuration, such as its locale.
     */
    public static String getName(Activity activity) {
        // Default result for any activity not listed below; callers never receive null from this
        // method.
        String name = "";
        //闪屏页面
        if (activity instanceof SplashActivity) {
            // No branch returns early. If a listed screen class extends another listed one, an
            // instance of it passes both tests and keeps the name from whichever test comes later
            // in this method.
            name = activity.getString(R.string.u_name_splash);
        }
        //主页面
        if (activity instanceof MainActivity) {
            // This is the MainActivity imported from the ckc package. The community home screen
            // further down is a separate class with the same simple name.
            name = activity.getString(R.string.u_name_main);
        }
        //分类页面
        if (activity instanceof SortActivity) {
            name = activity.getString(R.string.u_name_sort);
        }
        //文章页面
        if (activity instanceof ArticleActivity) {
            name = activity.getString(R.string.u_name_article);
        }
        //文章列表页面
        if (activity instanceof ArticleListActivity) {
            name = activity.getString(R.string.u_name_article_list);
        }
        //搜索页面
        if (activity instanceof SearchActivity) {
            name = activity.getString(R.string.u_name_search);
        }
        //一键报修页面
        if (activity instanceof RepairActivity) {
            name = activity.getString(R.string.u_name_repair);
        }
        //报修项目页面
        if (activity instanceof RepairItemsActivity) {
            name = activity.getString(R.string.u_name_repair_item);
        }
        //视频页面
        if (activity instanceof VideoActivity) {
            name = activity.getString(R.string.u_name_video);
        }
        //扫描页面
        if (activity instanceof CaptureActivity) {
            // The scan screen is the capture activity from the app's zxing package, matched like
            // any other screen.
            name = activity.getString(R.string.u_name_scan);
        }
        //广告列表页面
        if (activity instanceof NavigationListActivity) {
            name = activity.getString(R.string.u_name_navigation_list);
        }
        //广告内容页面
        if (activity instanceof AdListActivity) {
            name = activity.getString(R.string.u_name_ad_list);
        }

        //登录页面
        if (activity instanceof LoginActivity) {
            // Login, password recovery, quick login, registration and third-party binding each
            // have their own resource, so every step of signing in is recorded as a distinct page.
            name = activity.getString(R.string.u_name_login);
        }
        //找回密码
        if (activity instanceof RetrieveActivity) {
            name = activity.getString(R.string.u_name_retrieve);
        }
        //快速登录
        if (activity instanceof LoginQuickActivity) {
            name = activity.getString(R.string.u_name_login_quick);
        }
        //注册页面
        if (activity instanceof RegisterActivity) {
            name = activity.getString(R.string.u_name_register);
        }
        //第三方绑定页面
        if (activity instanceof ThirdBindOrRegisterActivity) {
            name = activity.getString(R.string.u_name_bind);
        }

        //产品列表页面
        if (activity instanceof ProductListActivity) {
            // Product list and product detail are separate classes, so each reports only its own
            // name unless one extends the other.
            name = activity.getString(R.string.u_name_product_list);
        }
        //产品信息页面
        if (activity instanceof ProductActivity) {
            name = activity.getString(R.string.u_name_product);
        }
        //图片详情页面
        if (activity instanceof ProductImageActivity) {
            name = activity.getString(R.string.u_name_product_image);
        }
        //购物袋页面
        if (activity instanceof ShoppingBagActivity) {
            name = activity.getString(R.string.u_name_bag);
        }
        //获取条形码页面
        if (activity instanceof GetCodeActivity) {
            name = activity.getString(R.string.u_name_get_code);
        }
        //到货通知
        if (activity instanceof ArrivalNoticeActivity) {
            name = activity.getString(R.string.u_name_arrival);
        }
        //推荐侯产品
        if (activity instanceof ReferenceActivity) {
            name = activity.getString(R.string.u_name_reference);
        }
        //库存查询
        if (activity instanceof StockCheckActivity) {
            name = activity.getString(R.string.u_name_stock_check);
        }
        //尺码表
        if (activity instanceof SizeTableActivity) {
            name = activity.getString(R.string.u_name_size_tab);
        }
        //产品定制
        if (activity instanceof ProductCustomerActivity) {
            name = activity.getString(R.string.u_name_product_customer);
        }
        // The store detail, store list and all-stores screens have no label comments, but each
        // maps to its own store string resource in the same way.
        if (activity instanceof StoreActivity) {
            name = activity.getString(R.string.u_name_store);
        }
        if (activity instanceof StoreListActivity) {
            name = activity.getString(R.string.u_name_store_list);
        }
        if (activity instanceof AllStoreActivity) {
            name = activity.getString(R.string.u_name_store_all);
        }

        //账户设置页面
        if (activity instanceof AccountSetActivity) {
            // The account screens from here down to the third-party account page are all tested
            // with instanceof, so subclasses of them are named the same way.
            name = activity.getString(R.string.u_name_account_set);
        }
        //账户数据设置页面
        if (activity instanceof AccountDataActivity) {
            name = activity.getString(R.string.u_name_account_data);
        }
        //修改密码页面
        if (activity instanceof ModifyPasswordActivity) {
            name = activity.getString(R.string.u_name_modify_password);
        }
        //修改手机页面
        if (activity instanceof ModifyPhoneActivity) {
            name = activity.getString(R.string.u_name_modify_phone);
        }
        //收货人列表页面
        if (activity instanceof ReceiverListActivity) {
            name = activity.getString(R.string.u_name_receiver_list);
        }
        //收货人页面
        if (activity instanceof ReceiverActivity) {
            name = activity.getString(R.string.u_name_receiver);
        }
        //版本信息页面
        if (activity instanceof VersionActivity) {
            name = activity.getString(R.string.u_name_version);
        }
        //评价页面
        if (activity instanceof EvaluateActivity) {
            name = activity.getString(R.string.u_name_evaluate);
        }
        //评价原因页面
        if (activity instanceof EvaluateCauseActivity) {
            name = activity.getString(R.string.u_name_evaluate_cause);
        }
        //联系客服页面
        if (activity instanceof ContactServiceActivity) {
            name = activity.getString(R.string.u_name_evaluate_cause);
        }
        //会员页面
        if (activity instanceof VIPActivity) {
            name = activity.getString(R.string.u_name_vip);
        }
        //优惠券页面
        if (activity instanceof CouponActivity) {
            // CouponActivity is imported from the module_account package while the other account
            // screens come from account. The instanceof test works the same for either package.
            name = activity.getString(R.string.u_name_coupon);
        }
        //优惠券选择页面
        if (activity instanceof CouponSelectActivity) {
            name = activity.getString(R.string.u_name_coupon_select);
        }

        //消息列表页面
        if (activity instanceof MessageListActivity) {
            name = activity.getString(R.string.u_name_msg_list);
        }
        //消息页面
        if (activity instanceof MessageItemActivity) {
            name = activity.getString(R.string.u_name_msg_item);
        }
        //收藏页面
        if (activity instanceof FavoriteActivity) {
            name = activity.getString(R.string.u_name_favorite);
        }
        //第三方绑定的账户
        if (activity instanceof ThirdAccountActivity) {
            name = activity.getString(R.string.u_name_third_account);
        }

        //创建订单页面
        if (activity instanceof OrderCreateActivity) {
            // Order creation, operation, list and return screens are matched separately, so moving
            // through an order reports one name per screen class.
            name = activity.getString(R.string.u_name_order_create);
        }
        //订单操作页面
        if (activity instanceof OrderOperationActivity) {
            name = activity.getString(R.string.u_name_order_operation);
        }
        //订单列表页面
        if (activity instanceof OrderListActivity) {
            name = activity.getString(R.string.u_name_order_list);
        }
        //退货原因页面
        if (activity instanceof ReturnCauseActivity) {
            name = activity.getString(R.string.u_name_return_cause);
        }
        //退货页面
        if (activity instanceof OrderReturnActivity) {
            name = activity.getString(R.string.u_name_order_return);
        }
        //退货原因页面
        if (activity instanceof WhyReturnActivity) {
            // ReturnCauseActivity above reads the same resource, so both of these screens report
            // one shared name.
            name = activity.getString(R.string.u_name_return_cause);
        }
        //支付与配送页面
        if (activity instanceof PayMentAndShippingActivity) {
            name = activity.getString(R.string.u_name_payment);
        }

        //社区主页
        if (activity instanceof com.ixvenor.bbs.MainActivity) {
            // The fully qualified name is needed because the simple name MainActivity already
            // refers to the imported ckc screen. Without it this test would match the main screen
            // a second time.
            name = activity.getString(R.string.u_name_bbs_main);
        }
        //分享列表页面
        if (activity instanceof PostListActivity) {
            name = activity.getString(R.string.u_name_post_list);
        }
        //分享内容页面
        if (activity instanceof ContentActivity) {
            name = activity.getString(R.string.u_name_bbs_content);
        }
        //社区页面
        if (activity instanceof BBSCommunityActivity) {
            name = activity.getString(R.string.u_name_bbs_community);
        }
        //关注页面
        if (activity instanceof FollowersActivity) {
            name = activity.getString(R.string.u_name_bbs_followers);
        }
        //图片编辑页面
        if (activity instanceof PictureEditingActivity) {
            name = activity.getString(R.string.u_name_bbs_editing);
        }
        //给图片添加标签页面
        if (activity instanceof PictureAddTagActivity) {
            name = activity.getString(R.string.u_name_bbs_add_tag);
        }
        //图片添加文本页面
        if (activity instanceof TextEditingActivity) {
            name = activity.getString(R.string.u_name_bbs_text_editing);
        }
        //分享成功页面
        if (activity instanceof ShareSuccessActivity) {
            name = activity.getString(R.string.u_name_bbs_success);
        }
        // The tag-goods screen, its search screen and its search-result screen get separate
        // resources, so a pass through all three is recorded as three pages.
        if (activity instanceof TagGoodsActivity) {
            name = activity.getString(R.string.u_name_bbs_tag_goods);
        }
        if (activity instanceof TagGoodsSearchActivity) {
            name = activity.getString(R.string.u_name_bbs_tag_goods_search);
        }
        if (activity instanceof TagGoodsSearchResultActivity) {
            name = activity.getString(R.string.u_name_bbs_tag_goods_search_result);
        }
        // The comment-reply screen is the last test, so its name wins over any earlier class it
        // might extend.
        if (activity instanceof CommentReplyActivity) {
            name = activity.getString(R.string.u_name_bbs_reply);
        }
        // Holds the name set by the last matching test, or the empty string from the start when
        // nothing matched.
        return name;
    }
}
