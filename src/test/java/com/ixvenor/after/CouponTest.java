/*
 * Exercises the coupon screen for a member signed in before every test. Rows come from the server
 * asynchronously, so tests poll for them by text. Tapping a row opens its rule panel, and the
 * panel's use button acts on that coupon. Switching the tabs reloads the list, and returning from
 * a created order reloads it too. The static helpers row and text read the list and single labels.
 */
package com.ixvenor.after;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.Host;
import com.ixvenor.account.VIPActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.CouponObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.module_account.CouponActivity;
import com.ixvenor.order.OrderCreateActivity;
import com.ixvenor.order.OrderListActivity;
import com.ixvenor.product.ProductListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The coupon screen (module_account/CouponActivity): my coupons in three tabs, a coupon's rule
 * and barcode, delete, following its link, and the exchange of a "present" coupon.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private final Host host = new Host();

    @Before
    public void signIn() {
        host.signIn("13800000001", "123456");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** From the VIP screen: the three tabs, a coupon's rule with its barcode, then delete. */
    @Test
    public void listsMyCouponsShowsTheRuleAndDeletes() {
        VIPActivity vip = host.open(VIPActivity.class);
        host.click(vip.findViewById(R.id.vip_coupon));
        CouponActivity coupons = host.waitForScreen(CouponActivity.class);
        host.waitFor(() -> row(coupons, "满199减30") != null);
        assertNotNull(row(coupons, "礼品兑换券"));

        // Tapping a coupon opens its rule panel with the code as text, a barcode drawn into a
        // bitmap, and the use button. Tapping the panel hides it again.
        host.click(row(coupons, "满199减30"));
        View rule = coupons.findViewById(R.id.coupon_rule_layout);
        assertEquals(View.VISIBLE, rule.getVisibility());
        assertTrue(text(coupons, R.id.coupon_rule_code_txt).contains("MJ30A0001"));
        assertTrue(((ImageView) coupons.findViewById(R.id.coupon_rule_code)).getDrawable() instanceof BitmapDrawable);
        assertEquals("立即使用", text(coupons, R.id.coupon_rule_use));
        host.click(rule);
        assertEquals(View.GONE, rule.getVisibility());

        host.click(coupons.findViewById(R.id.sort_function_b2));
        // The second tab has no coupons, so it shows the empty view. The third tab shows a coupon
        // the first tab does not have.
        host.waitFor(() -> coupons.findViewById(R.id.coupon_nothing).isShown());
        host.click(coupons.findViewById(R.id.sort_function_b3));
        host.waitFor(() -> row(coupons, "满99减20") != null);
        assertFalse(Host.texts(coupons.findViewById(R.id.coupon_recycler)).contains("满199减30"));
        host.click(row(coupons, "满99减20"));
        // The third tab's coupons cannot be used, so their rule panel hides the use button.
        assertFalse(coupons.findViewById(R.id.coupon_rule_use).isShown());
        host.pause(); // the panel takes one tap a second
        host.click(rule);

        host.click(coupons.findViewById(R.id.sort_function_b1));
        host.waitFor(() -> row(coupons, "满199减30") != null);
        // Deleting removes only that coupon. The gift coupon stays in the list.
        host.click(row(coupons, "满199减30").findViewById(R.id.coupon_holder_delete));
        host.waitFor(() -> row(coupons, "满199减30") == null && row(coupons, "礼品兑换券") != null);
    }

    /** The rule's "use" follows the coupon's link: a goods list coupon opens that list. */
    @Test
    public void followsACouponsLink() {
        CouponActivity coupons = host.open(CouponActivity.class);
        host.waitFor(() -> row(coupons, "满199减30") != null);
        host.click(row(coupons, "满199减30"));
        host.click(coupons.findViewById(R.id.coupon_rule_use));
        Intent next = host.nextIntent();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        // The next screen receives the coupon's code object under Constant.OBJECT. Opening that
        // intent must then list goods.
        assertEquals("MJ30A0001", ((CouponObject.Codes) next.getSerializableExtra(Constant.OBJECT)).getCode());
        ProductListActivity list = host.open(next);
        host.waitFor(() -> Host.texts(list.getWindow().getDecorView()).contains("女士圆领针织衫"));
    }

    /** A "present" coupon is exchanged: its order is created, and the list reloads with it used. */
    @Test
    public void exchangesAPresentCouponForItsOrder() {
        CouponActivity coupons = host.open(CouponActivity.class);
        host.waitFor(() -> row(coupons, "礼品兑换券") != null);
        host.click(row(coupons, "礼品兑换券"));
        // A gift coupon's use button offers an exchange and opens order creation with the gift as
        // the first item.
        assertEquals("立即兑换", text(coupons, R.id.coupon_rule_use));
        host.click(coupons.findViewById(R.id.coupon_rule_use));

        OrderCreateActivity create = host.waitForScreen(OrderCreateActivity.class);
        OrderObject order = (OrderObject) create.getIntent().getSerializableExtra(Constant.OBJECT);
        assertEquals("帆布托特包", order.getOrderItems().get(0).getName());
        View suspend = create.findViewById(R.id.order_bottom_cancel);
        // The button enables once the order has loaded. The -¥99.00 line shows the coupon's value
        // taken off.
        host.waitFor(suspend::isEnabled);
        assertTrue(Host.texts(create.getWindow().getDecorView()).contains("-¥99.00"));
        host.click(suspend);
        host.waitForScreen(OrderListActivity.class);

        // Returning from order creation reloads the coupons. The used gift coupon leaves the first
        // tab and is then found in the second.
        host.returnResult(create, coupons);
        host.waitFor(() -> row(coupons, "满199减30") != null);
        assertTrue(row(coupons, "礼品兑换券") == null);
        host.click(coupons.findViewById(R.id.sort_function_b2));
        host.waitFor(() -> row(coupons, "礼品兑换券") != null);
    }

    /** The coupon row that shows this text, or null. */
    private static View row(Activity a, String text) {
        // Only attached rows are searched. The first row whose texts include the exact string is
        // returned, or null when none matches.
        RecyclerView list = a.findViewById(R.id.coupon_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (Host.texts(child).contains(text))
                return child;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // The cast throws if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
