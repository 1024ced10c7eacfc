/*
 * Shared steps for the order and bag tests, driven through Host: opening the bag tab, going from
 * its promotion to a product page, choosing a size in the product's popup, and tapping views found
 * by text or id. Both view searches walk the tree depth first and skip every hidden subtree, so
 * they return only views a user could see. server() reads state through Host.call with the stored
 * user's token, so it relies on a member having signed in.
 */
package com.ixvenor.order;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvenor.Host;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ShoppingBagActivity;

import org.robolectric.RuntimeEnvironment;


import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the order and bag tests share: reaching a product page and picking a size in its popup,
 * finding the shown view with an id, and reading the server's state with the signed-in token.
 */
class Steps {

    /** The bag from the main screen's bag tab, once its promotions show. */
    static ShoppingBagActivity openBag(Host host, Activity main) {
        host.click(main.findViewById(R.id.main_tab_bag));
        ShoppingBagActivity bag = host.waitForScreen(ShoppingBagActivity.class);
        // The wait is on the promotion view, not just the screen, so openEventGoods never searches
        // a bag whose promotions are not yet shown.
        host.waitFor(() -> bag.findViewById(R.id.shopping_bag_event_right).isShown());
        return bag;
    }

    /** The product page of the bag's second promotion (goods 1, red). */
    static ProductActivity openEventGoods(Host host, ShoppingBagActivity bag) {
        View right = bag.findViewById(R.id.shopping_bag_event_right);
        host.click(right.findViewById(R.id.event_view_content));
        ProductActivity pdt = host.waitForScreen(ProductActivity.class);
        // Uses shown() on the decor view rather than findViewById, so the wait ends only when the
        // add-to-bag button is visible and not merely inflated.
        host.waitFor(() -> shown(pdt.getWindow().getDecorView(), R.id.pdt_add_bag) != null);
        return pdt;
    }

    /** Taps a product page button (add to bag, buy now), then a size and its confirm button. */
    static void pickSize(Host host, ProductActivity pdt, int button, int size) {
        host.click(shown(pdt.getWindow().getDecorView(), button));
        // The popup is not in the activity's view tree, so it is found as the latest popup window
        // the application shadow recorded; this must come right after the click that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView sizes = popup.getContentView().findViewById(R.id.popup_pdt_size);
        // Settling lets the RecyclerView lay out its rows first; before layout,
        // findViewHolderForAdapterPosition can return null.
        host.settle();
        // size is an adapter position counted from 0; the holder is fetched again for the second
        // tap because the first tap changes what the row shows.
        host.click(sizes.findViewHolderForAdapterPosition(size).itemView.findViewById(R.id.pdt_size_size));
        host.click(sizes.findViewHolderForAdapterPosition(size).itemView.findViewById(R.id.pdt_size_add));
        // The step returns only once the popup has closed, so the caller next sees whatever the
        // confirm button opened.
        host.waitFor(() -> !popup.isShowing());
    }

    /**
     * Taps the text once it shows, as a user would: the nearest view around it that listens for
     * taps.
     */
    static void tap(Host host, View root, String text) {
        try {
            host.waitFor(() -> shownText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" shown in " + Host.texts(root));
        }
        View v = shownText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        host.click(v);
    }

    private static View shownText(View v, String text) {
        if (!v.isShown()) return null;
        // The match is exact after trimming the shown text, so a label with extra words does not
        // match; buttons are TextViews and count too.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shownText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The first shown view with this id. */
    static View shown(View v, int id) {
        // A hidden view hides its whole subtree, so that subtree is never searched; the order is
        // depth first, with children in index order.
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** The server's answer (its result) to a GET or, with a body, a POST as the signed-in member. */
    static JsonElement server(String path, String body) {
        JsonObject answer = Host.call(path, body, MyApplication.getStoredUser().getToken());
        // Any code other than 200 fails the test and prints the whole answer, so callers get a
        // result only on success.
        if (answer.get("code").getAsInt() != 200) throw new AssertionError(answer.toString());
        return answer.get("result");
    }
}
