/*
 * Process-wide singleton that holds the bag state: the server's lines, the rows shown, the
 * selected lines and the last server quantities. Callers load a server answer with setCart(json),
 * let the user edit quantities and the selection here, then read totals and request parameters
 * back. A guest's edits also go straight to the stored bag on every change. The selection and the
 * rows hold the same line objects as the cart, so deletes and reloads touch all of them together.
 */
package com.ixvenor.utils;

import com.google.gson.Gson;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.CartObject;
import com.ixvenor.entity.EventsObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.ProductObject;
import com.lzy.okgo.model.HttpParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 购物袋. Signed in, the bag is the server's (setCart(json) from cartList); quantity edits are
 * kept here until they are sent as the editMap of cartEdit. As a guest, the bag is kept in
 * MyApplication.shared under Constant.CART as a JSON array of {productId, quantity}; the server
 * turns it into lines (cartListBeforeLogin) and merges it into the user's bag at sign-in.
 */
public class CartUtil {

    private static CartUtil util;

    /**
     * Replaced wholesale on each load; the rows, the selection and serverQuantities all refer to
     * its line objects.
     */
    private CartObject cart = new CartObject();
    /** Rows of type 221 over the lines; refilled in place, the bag's adapter holds this list. */
    private List<MainRecycler> showList = new ArrayList<>();
    /**
     * Selected lines, the same objects as in the cart's goods list.
     */
    private List<CartObject.goods> selectList = new ArrayList<>();
    /** 行 id → the quantity the server last sent */
    private Map<Integer, Integer> serverQuantities = new HashMap<>();
    /** Pieces added on the product page while signed in that are not on a loaded line yet. */
    private int added = 0;
    /** 编辑模式 */
    private boolean isSave = false;
    /**
     * Event data from setEvents; null until that is called.
     */
    private EventsObject events;

    public static CartUtil getInstance() {
        // Created on first use; every later call returns the same instance.
        if (util == null) {
            util = new CartUtil();
        }
        return util;
    }

    /**
     * Loads the lines of a cartList / cartListBeforeLogin answer. Lines selected before (by line
     * id) stay selected. Signed in, the guest bag has been merged at sign-in, so it is dropped.
     */
    public void setCart(String json) {
        cart = new Gson().fromJson(json, CartObject.class);
        if (MyApplication.loginStatus) {
            MyApplication.shared.edit().remove(Constant.CART).apply();
        }
        // The reloaded lines include the pieces counted in added, so the count restarts at 0.
        added = 0;
        serverQuantities.clear();
        Set<Integer> selected = new HashSet<>();
        for (CartObject.goods item : selectList) {
            selected.add(item.getId());
        }
        selectList.clear();
        for (CartObject.goods item : cart.getGoodsList()) {
            // Baseline for synchronyCart: a line counts as an edit only when its quantity differs
            // from this value.
            serverQuantities.put(item.getId(), item.getQuantity());
            if (selected.contains(item.getId())) {
                selectList.add(item);
            }
        }
        showLines();
    }

    /** Builds the rows again from the lines held, as they stand with their edits not yet sent. */
    public void showLines() {
        showList.clear();
        for (CartObject.goods item : cart.getGoodsList()) {
            MainRecycler row = new MainRecycler();
            row.setType(Recycler.CART);
            // Each row's value is the line object itself, so quantity edits show without
            // rebuilding the rows.
            row.setValue(item);
            showList.add(row);
        }
    }

    /**
     * Guest: the bag is only the stored one (counted by getCartSize); its lines come with the
     * next cartListBeforeLogin.
     */
    public void setCart() {
        // Everything held for a signed-in bag is dropped, so getCartSize counts from the stored
        // bag only.
        cart = new CartObject();
        added = 0;
        serverQuantities.clear();
        selectList.clear();
        showList.clear();
    }

    public CartObject getCart() {
        return cart;
    }

    public List<MainRecycler> getShowList() {
        return showList;
    }

    /**
     * 购物袋件数 (the badge): the pieces in the bag, all lines, selected or not.
     */
    public int getCartSize() {
        int size = 0;
        // Signed in, the size is the sum of the line quantities plus added; lines of 2 and 3 with
        // 1 added give 6.
        if (MyApplication.loginStatus) {
            for (CartObject.goods item : cart.getGoodsList()) {
                size += item.getQuantity();
            }
            size += added;
        } else {
            // As a guest, the stored quantities are summed, whatever lines are loaded.
            for (int quantity : getBag().values()) {
                size += quantity;
            }
        }
        return size;
    }

    /**
     * 已选件数.
     */
    public int getQty() {
        int qty = 0;
        for (CartObject.goods item : selectList) {
            qty += item.getQuantity();
        }
        return qty;
    }

    /**
     * 已选金额 (price × quantity). With onlyBuyable, lines out of stock or off sale do not count
     * (they can not be ordered, so they do not count toward an event's amount).
     */
    public float getSellSum(boolean onlyBuyable) {
        float sum = 0;
        for (CartObject.goods item : selectList) {
            if (onlyBuyable && !canBuy(item)) {
                continue;
            }
            sum += item.getPrice() * item.getQuantity();
        }
        return sum;
    }

    /**
     * 数量 +1.
     */
    public void add(CartObject.goods item) {
        item.setQuantity(item.getQuantity() + 1);
        // The edit stays on the line. Signed in, it is sent later through synchronyCart; a guest's
        // edit goes to the stored bag now.
        saveLine(item);
    }

    /**
     * 数量 -1.
     */
    public void reduce(CartObject.goods item) {
        item.setQuantity(item.getQuantity() - 1);
        saveLine(item);
    }

    /**
     * One piece of a size added on the product page (signed in, after cartAdd succeeded).
     */
    public void add(ProductObject.product.item item) {
        CartObject.goods line = null;
        // There is no break, so if several lines share the product id the last one wins.
        for (CartObject.goods goods : cart.getGoodsList()) {
            if (goods.getProductId() == item.getProductId()) {
                line = goods;
            }
        }
        if (MyApplication.loginStatus) {
            if (line != null) {
                // The server has the piece already, so this is no edit to send.
                line.setQuantity(line.getQuantity() + 1);
                // The baseline moves with the quantity, so synchronyCart does not report this
                // piece.
                serverQuantities.put(line.getId(), line.getQuantity());
            } else {
                // With no loaded line yet, the piece is counted apart so the badge includes it
                // until the next setCart.
                added++;
            }
        } else {
            Map<Integer, Integer> bag = getBag();
            Integer quantity = bag.get(item.getProductId());
            // A product not yet in the bag starts at 1.
            bag.put(item.getProductId(), quantity == null ? 1 : quantity + 1);
            saveBag(bag);
            // The loaded line is updated too, so the shown quantity matches the bag.
            if (line != null) {
                line.setQuantity(line.getQuantity() + 1);
            }
        }
    }

    public void delete(CartObject.goods item) {
        cart.getGoodsList().remove(item);
        selectList.remove(item);
        serverQuantities.remove(item.getId());
        // Rows are matched by identity with the line object, since each row's value is the line
        // itself.
        Iterator<MainRecycler> rows = showList.iterator();
        while (rows.hasNext()) {
            if (rows.next().getValue() == item) {
                rows.remove();
            }
        }
        // A guest's line also leaves the stored bag; signed in, nothing is sent from here.
        if (!MyApplication.loginStatus) {
            Map<Integer, Integer> bag = getBag();
            bag.remove(item.getProductId());
            saveBag(bag);
        }
    }

    /**
     * The list may be getSelectList() itself.
     */
    public void delete(List<CartObject.goods> list) {
        // Iterates over a copy because delete(item) removes from selectList, which may be the list
        // passed in.
        for (CartObject.goods item : new ArrayList<>(list)) {
            delete(item);
        }
    }

    public List<CartObject.goods> getSelectList() {
        return selectList;
    }

    public void addSelect(CartObject.goods item) {
        // Skips duplicates so getQty and getSellSum count a line only once.
        if (!selectList.contains(item)) {
            selectList.add(item);
        }
    }

    public void deleteSelect(CartObject.goods item) {
        selectList.remove(item);
    }

    /**
     * Selects every line that can be picked (all lines in edit mode, else the ones that can be
     * bought), or none.
     */
    public void selectAll(boolean all) {
        // Cleared first, so all=false leaves nothing selected.
        selectList.clear();
        if (all) {
            for (CartObject.goods item : cart.getGoodsList()) {
                if (canSelect(item)) {
                    selectList.add(item);
                }
            }
        }
    }

    /**
     * True when there are lines to pick and all of them are picked.
     */
    public boolean isSelectAll() {
        // Counts the pickable lines so that, when none can be picked, the answer is false rather
        // than true.
        int size = 0;
        for (CartObject.goods item : cart.getGoodsList()) {
            if (canSelect(item)) {
                size++;
                if (!selectList.contains(item)) {
                    return false;
                }
            }
        }
        return size > 0;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public boolean isSave() {
        return isSave;
    }

    /**
     * 游客购物袋, merged into the user's bag at sign-in: "productIds" and "quantities", both
     * comma-joined in the same order ("" when empty).
     */
    public Map<String, String> getParamsMap() {
        // Built from getBag in its stored order, so position n of the ids matches position n of
        // the quantities; bag {12:2, 30:1} gives "12,30" and "2,1".
        StringBuilder ids = new StringBuilder();
        StringBuilder quantities = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : getBag().entrySet()) {
            if (ids.length() > 0) {
                ids.append(",");
                quantities.append(",");
            }
            ids.append(entry.getKey());
            quantities.append(entry.getValue());
        }
        Map<String, String> map = new HashMap<>();
        map.put("productIds", ids.toString());
        map.put("quantities", quantities.toString());
        return map;
    }

    /**
     * The guest bag as the parameters of cartListBeforeLogin (the same keys as getParamsMap).
     */
    public HttpParams getParamsBeforeLogin() {
        Map<String, String> map = getParamsMap();
        HttpParams params = new HttpParams();
        params.put("productIds", map.get("productIds"));
        params.put("quantities", map.get("quantities"));
        return params;
    }

    /**
     * editMap of cartEdit: the lines whose quantity was changed here, as JSON object text
     * {"<line id>": quantity, ...}; "" when nothing changed.
     */
    public String synchronyCart() {
        JSONObject map = new JSONObject();
        try {
            for (CartObject.goods item : cart.getGoodsList()) {
                Integer quantity = serverQuantities.get(item.getId());
                if (quantity != null && quantity != item.getQuantity()) {
                    map.put(String.valueOf(item.getId()), item.getQuantity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.length() == 0 ? "" : map.toString();
    }

    /**
     * Ids of the selected lines, comma-joined: type 1 the SKU ids (productId, for addFavorites),
     * otherwise the line ids (cartEdit deleteIds, orderGenerate, orderCreate).
     */
    public String getDeleteIds(int type) {
        StringBuilder ids = new StringBuilder();
        for (CartObject.goods item : selectList) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            // Follows selectList order, the order in which lines were picked; two selected SKUs
            // 301 and 302 give "301,302" for type 1.
            ids.append(type == 1 ? item.getProductId() : item.getId());
        }
        return ids.toString();
    }

    /**
     * Before an order: lines that can no longer be bought leave the selection; returns the ids
     * of the lines left (as getDeleteIds(2)).
     */
    public String selectCheck() {
        // Removes through the iterator because the selection changes while it is walked.
        Iterator<CartObject.goods> items = selectList.iterator();
        while (items.hasNext()) {
            if (!canBuy(items.next())) {
                items.remove();
            }
        }
        return getDeleteIds(2);
    }

    /**
     * 是否有活动 (from the bag answer).
     */
    public boolean isEvent() {
        return cart.isEvent();
    }

    public void setEvents(String json) {
        events = new Gson().fromJson(json, EventsObject.class);
    }

    public EventsObject getEvents() {
        return events;
    }

    private boolean canBuy(CartObject.goods item) {
        // A line is buyable only with stock above zero and the couldBuy flag set.
        return item.getStock() > 0 && item.isCouldBuy();
    }

    private boolean canSelect(CartObject.goods item) {
        // In edit mode any line can be picked, so lines that cannot be bought can still be
        // deleted.
        return isSave || canBuy(item);
    }

    /**
     * A guest's quantity change goes to the stored bag.
     */
    private void saveLine(CartObject.goods item) {
        // Signed in, nothing is stored; the change stays on the line until synchronyCart sends it.
        if (!MyApplication.loginStatus) {
            Map<Integer, Integer> bag = getBag();
            bag.put(item.getProductId(), item.getQuantity());
            saveBag(bag);
        }
    }

    /**
     * 游客购物袋: productId → quantity, in the order added.
     */
    private Map<Integer, Integer> getBag() {
        // LinkedHashMap keeps the stored order, so the parameters list products in the order they
        // were added.
        Map<Integer, Integer> bag = new LinkedHashMap<>();
        String str = MyApplication.shared.getString(Constant.CART, "");
        if (TextUtil.isString(str)) {
            // Parsing stops at the first bad entry, and the entries read before it are kept.
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    bag.put(item.getInt("productId"), item.getInt("quantity"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bag;
    }

    private void saveBag(Map<Integer, Integer> bag) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<Integer, Integer> entry : bag.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("productId", entry.getKey());
                item.put("quantity", entry.getValue());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole bag is rewritten on every save; apply writes to disk in the background, but
        // the new value is readable at once.
        MyApplication.shared.edit().putString(Constant.CART, array.toString()).apply();
    }
}
