/*
 * Singleton holding one return at a time: either a new one built from an order, whose items are
 * checked and given a type, or an existing one loaded for display. checkList holds the checked
 * items as the same objects as orderReturn's items, and checkItem holds the one being edited.
 * setRefund(reason), setChange and allRefund write the choice onto items and check them;
 * getCheckList and setUpUrls attach the uploaded photo URLs; getParams reads everything back. Both
 * setOrderReturn methods reset the checks and checkItem, so they must come first.
 */
package com.ixvenor.utils;

import com.google.gson.Gson;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.OrderReturnObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 退换货. A new return (refund mode) starts from the order: the user checks items and gives each
 * a refund reason or an exchange size, or one reason for the whole order; the photos of the
 * reasons are uploaded, then getParams is posted to refundCreate. An existing return is shown
 * from refundDetail (setOrderReturn(json)).
 */
public class OrderReturnUtil {

    private static OrderReturnUtil util;

    /**
     * Its items are the rows shown, and checkList refers to these same objects.
     */
    private OrderReturnObject orderReturn = new OrderReturnObject();
    private List<OrderReturnObject.ReturnItem> checkList = new ArrayList<>();
    /** 选择退换货商品中 (a new return), false while an existing return is shown */
    private boolean isRefund = false;
    /** The item whose reason or exchange size is being given. */
    private OrderReturnObject.ReturnItem checkItem;

    public static OrderReturnUtil getInstance() {
        if (util == null) {
            util = new OrderReturnUtil();
        }
        return util;
    }

    /**
     * A new return of the order's items; each starts with its whole quantity.
     */
    public void setOrderReturn(OrderObject order) {
        // A fresh object, so nothing chosen for an earlier return carries over.
        orderReturn = new OrderReturnObject();
        orderReturn.setOrderSn(order.getOrder().getSn());
        for (OrderObject.OrderItem orderItem : order.getOrderItems()) {
            OrderReturnObject.ReturnItem item = new OrderReturnObject.ReturnItem();
            item.setGoodsId(orderItem.getGoodsId());
            item.setGoodsSn(orderItem.getProductSn());
            item.setName(orderItem.getName());
            item.setThumbnail(orderItem.getThumbnail());
            // Quantity and shippedQuantity both start at the ordered amount; getParams sends
            // shippedQuantity.
            item.setQuantity(orderItem.getQuantity());
            item.setShippedQuantity(orderItem.getQuantity());
            item.setSpecification(orderItem.getSpecification());
            orderReturn.getItems().add(item);
        }
        checkList.clear();
        checkItem = null;
        isRefund = true;
    }

    /**
     * An existing return (refundDetail answer).
     */
    public void setOrderReturn(String json) {
        // Gson builds new item objects, so the checks are cleared rather than kept.
        orderReturn = new Gson().fromJson(json, OrderReturnObject.class);
        checkList.clear();
        checkItem = null;
        isRefund = false;
    }

    public OrderReturnObject getOrderReturn() {
        return orderReturn;
    }

    public List<OrderReturnObject.ReturnItem> getShowList() {
        return orderReturn.getItems();
    }

    /**
     * 退货单号; "" before the return is created.
     */
    public String getSn() {
        return orderReturn.getSn() == null ? "" : orderReturn.getSn();
    }

    public String getFailReason() {
        return orderReturn.getFailReason();
    }

    public boolean isRefund() {
        return isRefund;
    }

    public void setRefund(boolean refund) {
        isRefund = refund;
    }

    public boolean isCheck(OrderReturnObject.ReturnItem item) {
        return checkList.contains(item);
    }

    public void setCheck(OrderReturnObject.ReturnItem item) {
        if (!checkList.contains(item)) {
            checkList.add(item);
        }
    }

    /**
     * Unchecking an item drops what was chosen for it.
     */
    public void removeCheck(OrderReturnObject.ReturnItem item) {
        checkList.remove(item);
        // Type, reason and exchange size are removed, so canNext and getParams see the item as new
        // if it is checked again.
        item.setReturnType(null);
        item.setReasonObj(null);
        clearChange(item);
    }

    public void selectAll() {
        for (OrderReturnObject.ReturnItem item : getShowList()) {
            setCheck(item);
        }
    }

    public void removeAll() {
        // Copies the list because removeCheck removes from checkList while it is walked.
        for (OrderReturnObject.ReturnItem item : new ArrayList<>(checkList)) {
            removeCheck(item);
        }
    }

    public boolean isSelectAll() {
        // Compares counts only, which holds because setCheck never adds an item twice; an empty
        // return is never all selected.
        return getShowList().size() > 0 && checkList.size() == getShowList().size();
    }

    /**
     * 整单退货 can be offered: every item is checked and none is exchanged.
     */
    public boolean isRefundAll() {
        if (!isSelectAll()) {
            return false;
        }
        for (OrderReturnObject.ReturnItem item : checkList) {
            // Only "change" blocks the offer; a checked item with no type yet does not.
            if ("change".equals(item.getReturnType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 下一步: at least one item is checked and every checked item has its refund reason or its
     * exchange size.
     */
    public boolean canNext() {
        if (checkList.size() == 0) {
            return false;
        }
        for (OrderReturnObject.ReturnItem item : checkList) {
            // For example, a refund with no reason, or an exchange with an empty changeSku, keeps
            // the button off.
            boolean refund = "refund".equals(item.getReturnType()) && item.getReasonObj() != null;
            boolean change = "change".equals(item.getReturnType()) && TextUtil.isString(item.getChangeSku());
            if (!refund && !change) {
                return false;
            }
        }
        return true;
    }

    public void setCheckItem(OrderReturnObject.ReturnItem item) {
        checkItem = item;
    }

    public OrderReturnObject.ReturnItem getCheckItem() {
        return checkItem;
    }

    /**
     * The reason given for the item being edited: it is refunded.
     */
    public void setRefund(OrderReturnObject.ReturnReason reason) {
        // Does nothing when no item is being edited.
        if (checkItem != null) {
            checkItem.setReturnType("refund");
            checkItem.setReasonObj(reason);
            // The exchange choice is cleared, so the item is a refund only.
            clearChange(checkItem);
            setCheck(checkItem);
        }
    }

    /**
     * 整单退货: every item, its whole quantity, with the one reason.
     */
    public void allRefund(OrderReturnObject.ReturnReason reason) {
        for (OrderReturnObject.ReturnItem item : getShowList()) {
            item.setReturnType("refund");
            item.setReasonObj(reason);
            // Each item sends its whole quantity.
            item.setShippedQuantity(item.getQuantity());
            clearChange(item);
            setCheck(item);
        }
    }

    /**
     * The item being edited got an exchange size on the product page: it is exchanged.
     */
    public void setChange() {
        // Needs changeSku already set on checkItem; with an empty one the item is left as it was.
        if (checkItem != null && TextUtil.isString(checkItem.getChangeSku())) {
            checkItem.setReturnType("change");
            // The reason is dropped, so getCheckList skips this item for photo upload.
            checkItem.setReasonObj(null);
            setCheck(checkItem);
        }
    }

    /**
     * The items whose reason photos are uploaded: for the whole order, one item (all share its
     * reason); otherwise the checked items that have a reason, in list order.
     */
    public List<OrderReturnObject.ReturnItem> getCheckList(boolean isAll) {
        List<OrderReturnObject.ReturnItem> list = new ArrayList<>();
        for (OrderReturnObject.ReturnItem item : getShowList()) {
            // Walks getShowList, so the order is the list order, not the check order; exchanged
            // items have no reason and are skipped.
            if (checkList.contains(item) && item.getReasonObj() != null) {
                list.add(item);
                // For the whole order the first item is enough, since allRefund gave every item
                // the same reason object.
                if (isAll) {
                    break;
                }
            }
        }
        return list;
    }

    public boolean hasImages(List<OrderReturnObject.ReturnItem> list) {
        for (OrderReturnObject.ReturnItem item : list) {
            // Every item passed in has a reason, because getCheckList returns only such items.
            List<String> paths = item.getReasonObj().getPaths();
            if (paths != null && paths.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the uploaded photo URLs on the reason of getCheckList(isAll).get(index); for the
     * whole order on every checked item's reason.
     */
    public void setUpUrls(boolean isAll, int index, JSONArray urls) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            list.add(urls.optString(i));
        }
        // The same URL list goes on every checked item's reason; after allRefund these all share
        // one reason object.
        if (isAll) {
            for (OrderReturnObject.ReturnItem item : checkList) {
                item.getReasonObj().setUrls(list);
            }
        } else {
            // index follows getCheckList(false) order: with items A (exchange), B and C (refund),
            // index 1 is C.
            getCheckList(false).get(index).getReasonObj().setUrls(list);
        }
    }

    /**
     * refundCreate body: one object per checked item, in list order:
     * {sn (order), goodsId, goodsSn, quantity, returnType, changeSku, returnsSpecification,
     * cause, des, images}.
     */
    public JSONArray getParams() {
        JSONArray params = new JSONArray();
        try {
            for (OrderReturnObject.ReturnItem item : getShowList()) {
                if (!checkList.contains(item)) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("sn", orderReturn.getOrderSn());
                object.put("goodsId", item.getGoodsId());
                object.put("goodsSn", item.getGoodsSn());
                // shippedQuantity is sent as the quantity returned.
                object.put("quantity", item.getShippedQuantity());
                object.put("returnType", item.getReturnType());
                // changeSku and the reason fields fall back to "" and the lists to empty arrays,
                // so exchanged items still carry cause, des and images.
                object.put("changeSku", item.getChangeSku() == null ? "" : item.getChangeSku());
                object.put("returnsSpecification", new JSONArray(item.getReturnsSpecification() == null
                        ? new ArrayList<String>() : item.getReturnsSpecification()));
                OrderReturnObject.ReturnReason reason = item.getReasonObj();
                object.put("cause", reason == null || reason.getCause() == null ? "" : reason.getCause());
                object.put("des", reason == null || reason.getDes() == null ? "" : reason.getDes());
                object.put("images", new JSONArray(reason == null || reason.getUrls() == null
                        ? new ArrayList<String>() : reason.getUrls()));
                params.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void clearChange(OrderReturnObject.ReturnItem item) {
        // Resets the exchange choice: no size, no specification and a stock of 0.
        item.setChangeSku("");
        item.setReturnsSpecification(null);
        item.setAvailableStock(0);
    }
}
