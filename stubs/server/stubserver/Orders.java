// Stands in for the shop's server: orders (from the bag or bought at once), their totals,
// payment, status changes and returns; coupons; the bag's promotions.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Catalog.Goods;
import stubserver.Catalog.Sku;
import stubserver.Members.Member;
import stubserver.Members.Receiver;
import stubserver.ShopServer.Fail;
import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Req;

import static stubserver.ShopServer.GSON;
import static stubserver.ShopServer.money;
import static stubserver.ShopServer.obj;

/**
 * Order statuses: 8 待付款, 10 待发货, 11 已发货, 12 已收货, 13 售后中, 14 已取消, 15 已完成.
 * Return statuses: 0 申请中, 1 已同意, 2 已拒绝, 3 已寄回, 5 失败, 6 完成.
 */
class Orders {

    static class Item {
        int productId;
        int quantity;
        float price;
    }

    static class Order {
        String sn;
        String memberId;
        int status;
        long createTime;
        List<Item> items = new ArrayList<>();
        int receiverId;
        String consignee;
        String phone;
        String address;
        int areaId;
        int shippingMethodId;
        int paymentMethodId;
        String couponCode = "";
        String deliveryCorp = "";
        String trackingNo = "";
        String paySn = "";
        boolean deleted;
        transient Totals totals;
    }

    static class ReturnItem {
        int goodsId;
        String goodsSn;
        int quantity;
        String returnType;
        String changeSku = "";
        List<String> returnsSpecification = new ArrayList<>();
        String cause = "";
        String des = "";
        List<String> images = new ArrayList<>();
    }

    static class Return {
        String sn;
        String orderSn;
        String memberId;
        int status;
        long createTime;
        String failReason = "";
        String deliveryCorp = "";
        String trackingNo = "";
        String number = "";
        List<ReturnItem> items = new ArrayList<>();
    }

    static class Coupon {
        int id;
        String name;
        String type;
        String label;
        String couponType;
        String linkType;
        String url;
        String introduction;
        String platform;
        String beginDate;
        String endDate;
        float amount;
        float rate;
        float minAmount;
        JsonArray goods = new JsonArray();
    }

    static class CouponCode {
        int id;
        String code;
        int couponId;
        /** "" while nobody has it */
        String memberId = "";
        boolean isUsed;
    }

    /** Prices of a set of items with shipping and a coupon. */
    static class Totals {
        float subtotal;
        float freight;
        float couponDiscount;
        float amount;
        JsonObject shipping;
        Coupon coupon;
        CouponCode code;
        JsonObject gift;
    }

    private static final Map<Integer, String> STATUS = Map.of(8, "待付款", 10, "待发货", 11, "已发货",
            12, "已收货", 13, "售后中", 14, "已取消", 15, "已完成");
    private static final Map<Integer, String> RETURN_STATUS = Map.of(0, "退换货申请中", 1, "退换货已同意",
            2, "退换货已拒绝", 3, "退货已寄回", 5, "退换货失败", 6, "退换货已完成");

    private final ShopServer shop;
    private final JsonObject seed;
    private final List<Order> orders;
    private final List<Return> returns;
    private final List<Coupon> coupons;
    private final List<CouponCode> codes;
    /** sn handed out by a calculation → member id, until an order takes it */
    private final Map<String, String> drafts = new HashMap<>();

    Orders(ShopServer shop, JsonObject seed) {
        this.shop = shop;
        this.seed = seed;
        orders = GSON.fromJson(seed.get("orders"), new TypeToken<List<Order>>() {}.getType());
        returns = GSON.fromJson(seed.get("returns"), new TypeToken<List<Return>>() {}.getType());
        coupons = GSON.fromJson(seed.get("coupons"), new TypeToken<List<Coupon>>() {}.getType());
        codes = GSON.fromJson(seed.get("couponCodes"), new TypeToken<List<CouponCode>>() {}.getType());
        for (Order o : orders) {
            Member m = shop.members.byId(o.memberId);
            for (Item item : o.items) {
                if (item.price == 0) item.price = shop.catalog.needSku(item.productId).goods.price;
            }
            Receiver v = shop.members.receiver(m, o.receiverId);
            o.consignee = v.consignee;
            o.phone = v.phone;
            o.address = v.address;
            o.areaId = v.areaId;
            o.totals = totals(m, o.items, o.shippingMethodId, "");
        }
        routes();
    }

    private void routes() {
        shop.post("/order/check", this::check);
        shop.post("/order/generate", r -> draft(r.member(), bagItems(r), null));
        shop.post("/goods/presale_generate", r -> draft(r.member(), skuItems(r.array(), "general"), null));
        shop.post("/order/calculate", this::calculate);
        shop.post("/order/presale/calculate", this::calculate);
        shop.post("/order/create", this::create);
        shop.post("/order/presale/create", this::create);
        shop.get("/order/list", this::list);
        shop.get("/order/detail", this::detail);
        shop.post("/order/delete", this::delete);
        shop.post("/order/cancel", this::cancel);
        shop.post("/order/receive", this::receive);
        shop.get("/order/shipping", this::shipping);
        shop.getPrefix("/order/tracking/", this::tracking);
        shop.post("/cart/rebuy", this::rebuy);
        shop.get("/pay/alipay", this::alipay);
        shop.post("/pay/alipay/notify", this::alipayNotify);
        shop.get("/pay/wechat", this::weChatPay);
        shop.post("/pay/wechat/notify", this::weChatPayNotify);
        shop.get("/refund/validate", r -> {
            returnable(order(r.member(), r.str("sn")));
            return Reply.ok("可以申请退换货");
        });
        shop.post("/refund/create", this::refundCreate);
        shop.get("/refund/detail", this::refundDetail);
        shop.post("/refund/cancel", this::refundCancel);
        shop.post("/refund/ship", this::refundShip);
        shop.get("/refund/address", r -> seed.get("refundAddress"));
        shop.get("/coupon/list", this::couponList);
        shop.post("/coupon/delete", this::couponDelete);
        shop.post("/coupon/exchange", this::couponExchange);
        shop.post("/coupon/exchange_generate", this::exchangeGenerate);
        shop.get("/marketing/coupon", this::marketingCoupon);
    }

    /* ---------- for the other domains ---------- */

    /** Promotions still running (EventsObject.Event). */
    List<JsonObject> events() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("endDate").getAsLong() > System.currentTimeMillis()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Sum of the member's paid orders. */
    float paidAmount(Member m) {
        float sum = 0;
        for (Order o : orders) {
            if (o.memberId.equals(m.id) && o.status >= 10 && o.status != 14) sum += o.totals.amount;
        }
        return sum;
    }

    /** SKUs of the member's orders, newest first. */
    List<Sku> orderedSkus(Member m) {
        List<Order> own = new ArrayList<>();
        for (Order o : orders) {
            if (o.memberId.equals(m.id)) own.add(o);
        }
        own.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Sku> out = new ArrayList<>();
        for (Order o : own) {
            for (Item item : o.items) out.add(shop.catalog.sku(item.productId));
        }
        return out;
    }

    List<CouponCode> availableCoupons(Member m) {
        List<CouponCode> out = new ArrayList<>();
        for (CouponCode c : codes) {
            if (c.memberId.equals(m.id) && !c.isUsed && !expired(coupon(c))) out.add(c);
        }
        return out;
    }

    /* ---------- items and totals ---------- */

    private List<Item> bagItems(Req r) {
        List<Item> items = new ArrayList<>();
        for (Bag.Line line : shop.bag.lines(r.member(), r.str("ids"))) {
            items.add(item(shop.catalog.needSku(line.productId), line.quantity));
        }
        return items;
    }

    /** [{sku: SKU sn, quantity, type}] — buy now; an entry without a type has the given one. */
    private List<Item> skuItems(JsonArray list, String defaultType) {
        List<Item> items = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String type = o.has("type") ? o.get("type").getAsString() : defaultType;
            if (type.equals("innerSale")) throw new Fail(400, "该商品不是内购商品");
            Sku sku = shop.catalog.skuBySn(o.get("sku").getAsString());
            if (sku == null) throw Fail.notFound("商品");
            if (type.equals("preSale") && sku.goods.preSale == null) throw new Fail(400, "该商品暂不支持预售");
            Item item = item(sku, Math.max(1, o.get("quantity").getAsInt()));
            // a pre-sale order pays the deposit now
            if (type.equals("preSale")) item.price = sku.goods.preSale.depositPrice;
            items.add(item);
        }
        if (items.isEmpty()) throw new Fail(400, "请选择商品");
        return items;
    }

    /** Items of a calculate/create body: the bag lines "ids", or "preSaleProductList", or an exchanged present. */
    private List<Item> bodyItems(Req r) {
        CouponCode present = present(r);
        if (present != null) return presentItems(coupon(present));
        JsonElement list = r.el("preSaleProductList");
        return list.isJsonArray() ? skuItems(list.getAsJsonArray(), r.str("type")) : bagItems(r);
    }

    private static Item item(Sku sku, int quantity) {
        Item item = new Item();
        item.productId = sku.productId;
        item.quantity = quantity;
        item.price = sku.goods.price;
        return item;
    }

    private void checkStock(List<Item> items) {
        for (Item item : items) {
            Sku sku = shop.catalog.sku(item.productId);
            if (item.quantity > sku.stock()) {
                throw new Fail(400, sku.goods.name + "（" + sku.colourName() + "/" + sku.sizeName() + "）库存不足");
            }
        }
    }

    private JsonObject shippingMethod(int id) {
        for (JsonElement e : seed.getAsJsonArray("shippingMethods")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject paymentMethod(int id) {
        for (JsonElement e : seed.getAsJsonArray("paymentMethods")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    Totals totals(Member m, List<Item> items, int shippingId, String code) {
        Totals t = new Totals();
        for (Item item : items) t.subtotal += item.price * item.quantity;
        t.shipping = shippingMethod(shippingId);
        if (t.shipping != null && t.subtotal < t.shipping.get("freeOver").getAsFloat()) {
            t.freight = t.shipping.get("freight").getAsFloat();
        }
        if (!code.isEmpty()) {
            t.code = ownCode(m, code);
            t.coupon = coupon(t.code);
            if (t.subtotal < t.coupon.minAmount) {
                throw new Fail(400, "订单金额未满" + money(t.coupon.minAmount) + "元，不能使用该优惠券");
            }
            t.couponDiscount = "discount".equals(t.coupon.type)
                    ? Math.round(t.subtotal * (1 - t.coupon.rate) * 100) / 100f
                    : "present".equals(t.coupon.type) ? t.subtotal : Math.min(t.coupon.amount, t.subtotal);
        }
        t.amount = Math.max(0, t.subtotal + t.freight - t.couponDiscount);
        for (JsonObject event : events()) {
            if ("fullGift".equals(event.get("conditionType").getAsString())
                    && t.subtotal >= event.get("amount").getAsFloat()) {
                t.gift = obj("goodsId", 0, "goodsSn", "", "productSn", "", "name", event.get("giftName"),
                        "thumbnail", event.get("giftPic"), "type", "gift", "giftCondition", event.get("title"),
                        "quantity", 1, "price", 0, "marketPrice", 0, "specification", new JsonArray());
                break;
            }
        }
        return t;
    }

    /* ---------- views ---------- */

    private JsonObject itemView(Item item) {
        Sku sku = shop.catalog.sku(item.productId);
        Goods g = sku.goods;
        return obj("goodsId", g.id, "goodsSn", g.sn, "productSn", sku.sn, "name", g.name,
                "thumbnail", shop.catalog.image(g, sku.colour, 1), "type", "general", "giftCondition", "",
                "quantity", item.quantity, "price", item.price, "marketPrice", g.marketPrice,
                "specification", List.of(sku.colourName(), sku.sizeName()));
    }

    /** OrderObject.Order. */
    private static JsonObject orderView(String sn, Totals t, String corp, String trackingNo) {
        List<String> corps = corp.isEmpty() ? List.of() : List.of(corp);
        List<String> numbers = trackingNo.isEmpty() ? List.of() : List.of(trackingNo);
        return obj("sn", sn, "type", "general", "couponName", t.coupon == null ? "" : t.coupon.name,
                "shippingMethodName", t.shipping == null ? "" : t.shipping.get("name").getAsString(),
                "freight", money(t.freight), "innerFreight", money(0), "couponDiscount", t.couponDiscount,
                "depositDiscount", 0, "promotionDiscount", 0, "memberRankDiscount", 0,
                "orderAmount", t.amount, "deliveryCorp", corps, "trackingNo", numbers, "giftCoupon", t.gift);
    }

    private JsonObject receiverView(int id, String consignee, String phone, int areaId, String address) {
        String[] names = shop.catalog.area(areaId);
        return obj("id", id, "consignee", consignee, "phone", phone,
                "areaName", names == null ? "" : names[0] + names[1] + names[2], "address", address);
    }

    /** OrderObject of a new order (from the bag, bought at once, or a present's exchange). */
    private Object draft(Member m, List<Item> items, CouponCode present) {
        checkStock(items);
        Totals t = totals(m, items, 0, present == null ? "" : present.code);
        JsonArray list = new JsonArray();
        for (Item item : items) list.add(itemView(item));
        JsonArray usable = new JsonArray();
        for (CouponCode c : present == null ? availableCoupons(m) : new ArrayList<CouponCode>()) {
            if (t.subtotal >= coupon(c).minAmount && !"present".equals(coupon(c).type)) usable.add(couponView(c));
        }
        Receiver v = shop.members.defaultReceiver(m);
        JsonObject receiver = v == null ? null : receiverView(v.id, v.consignee, v.phone, v.areaId, v.address);
        String token = present == null ? "bag-" + m.bag.size() : "present-" + present.code;
        return obj("cartToken", token, "paymentAd", seed.get("paymentAd"),
                "order", orderView("", t, "", ""), "receiver", receiver, "orderItems", list,
                "couponCodes", usable, "paymentMethods", seed.get("paymentMethods"),
                "shippingMethods", seed.get("shippingMethods"));
    }

    /* ---------- bag check, calculation, creation ---------- */

    /** Status "false" when a line can no longer be bought as it is. */
    private Object check(Req r) {
        Member m = r.member();
        for (Bag.Line line : shop.bag.lines(m, r.str("ids"))) {
            Sku sku = shop.catalog.sku(line.productId);
            if (line.quantity > sku.stock()) {
                return new Reply("false", sku.goods.name + "（" + sku.colourName() + "/" + sku.sizeName()
                        + "）库存不足，请修改后再结算", null);
            }
        }
        return Reply.ok("可以结算");
    }

    private Object calculate(Req r) {
        Member m = r.member();
        List<Item> items = bodyItems(r);
        Totals t = totals(m, items, r.num("shippingMethodId", 0), code(r));
        String sn = r.str("sn");
        if (!m.id.equals(drafts.get(sn))) {
            sn = String.valueOf(100000 + shop.newId());
            drafts.put(sn, m.id);
        }
        return orderView(sn, t, "", "");
    }

    private Object create(Req r) {
        Member m = r.member();
        boolean exchange = present(r) != null;
        List<Item> items = bodyItems(r);
        Receiver v = shop.members.receiver(m, r.num("receiverId", -1));
        if (v == null) throw new Fail(400, "请选择收货地址");
        if (shippingMethod(r.num("shippingMethodId", -1)) == null) throw new Fail(400, "请选择配送方式");
        JsonObject payment = paymentMethod(r.num("paymentMethodId", 1));
        if (payment == null) throw new Fail(400, "请选择支付方式");
        checkStock(items);
        Order o = new Order();
        o.totals = totals(m, items, r.num("shippingMethodId", -1), code(r));
        String sn = r.str("sn");
        o.sn = m.id.equals(drafts.remove(sn)) ? sn : String.valueOf(100000 + shop.newId());
        o.memberId = m.id;
        o.createTime = System.currentTimeMillis();
        o.items = items;
        o.receiverId = v.id;
        o.consignee = v.consignee;
        o.phone = v.phone;
        o.address = v.address;
        o.areaId = v.areaId;
        o.shippingMethodId = r.num("shippingMethodId", -1);
        o.paymentMethodId = payment.get("id").getAsInt();
        o.status = payment.get("paymentPluginId").getAsString().isEmpty() ? 10 : 8;
        if (o.totals.code != null) {
            o.couponCode = o.totals.code.code;
            o.totals.code.isUsed = true;
        }
        for (Item item : items) {
            Sku sku = shop.catalog.sku(item.productId);
            sku.addStock(-item.quantity);
            sku.goods.sales += item.quantity;
        }
        if (!r.el("preSaleProductList").isJsonArray() && !exchange) {
            List<Bag.Line> ordered = shop.bag.lines(m, r.str("ids"));
            m.bag.removeAll(ordered);
        }
        orders.add(o);
        return Reply.ok("下单成功", obj("sn", o.sn));
    }

    /* ---------- lists and details ---------- */

    private Order order(Member m, String sn) {
        for (Order o : orders) {
            if (o.sn.equals(sn) && o.memberId.equals(m.id) && !o.deleted) return o;
        }
        throw Fail.notFound("订单");
    }

    private JsonObject orderRow(Order o) {
        int quantity = 0;
        for (Item item : o.items) quantity += item.quantity;
        JsonObject payment = paymentMethod(o.paymentMethodId);
        boolean cod = payment != null && payment.get("paymentPluginId").getAsString().isEmpty();
        return obj("sn", o.sn, "orderType", "general", "orderStatusName", STATUS.get(o.status),
                "orderStatusNumber", o.status, "amount", o.totals.amount,
                "needPayment", o.status == 8 ? o.totals.amount : 0, "orderQuantity", quantity,
                "createDate", ShopServer.date(o.createTime), "couldPayTimeBegin", 0, "couldPayTimeEnd", 0,
                "img", itemView(o.items.get(0)).get("thumbnail"), "cod", cod ? "货到付款" : "", "tip", "");
    }

    private JsonObject returnRow(Return ret) {
        Order o = orderBySn(ret.orderSn);
        int quantity = 0;
        float amount = 0;
        String img = "";
        for (ReturnItem item : ret.items) {
            Sku sku = shop.catalog.skuBySn(item.goodsSn);
            quantity += item.quantity;
            amount += priceIn(o, sku) * item.quantity;
            if (img.isEmpty()) img = shop.catalog.image(sku.goods, sku.colour, 1);
        }
        return obj("sn", ret.sn, "orderType", "general", "orderStatusName", RETURN_STATUS.get(ret.status),
                "orderStatusNumber", ret.status, "amount", amount, "needPayment", 0, "orderQuantity", quantity,
                "createDate", ShopServer.date(ret.createTime), "couldPayTimeBegin", 0, "couldPayTimeEnd", 0,
                "img", img, "cod", "", "tip", "");
    }

    private Order orderBySn(String sn) {
        for (Order o : orders) {
            if (o.sn.equals(sn)) return o;
        }
        return null;
    }

    private static float priceIn(Order o, Sku sku) {
        for (Item item : o.items) {
            if (item.productId == sku.productId) return item.price;
        }
        return sku.goods.price;
    }

    /** type: all, pendingPayment, finish; returns are rows of their own (status 0-6). */
    private Object list(Req r) {
        Member m = r.member();
        String type = r.str("type");
        List<Object[]> rows = new ArrayList<>();
        for (Order o : orders) {
            if (!o.memberId.equals(m.id) || o.deleted) continue;
            boolean in = type.equals("pendingPayment") ? o.status == 8
                    : !type.equals("finish") || o.status == 12 || o.status == 15;
            if (in) rows.add(new Object[]{o.createTime, orderRow(o)});
        }
        for (Return ret : returns) {
            if (!ret.memberId.equals(m.id)) continue;
            if (type.equals("all") || (type.equals("finish") && ret.status == 6)) {
                rows.add(new Object[]{ret.createTime, returnRow(ret)});
            }
        }
        rows.sort((a, b) -> Long.compare((long) b[0], (long) a[0]));
        JsonArray data = new JsonArray();
        for (Object[] row : ShopServer.page(rows, r.page(), r.pageSize(10))) data.add((JsonObject) row[1]);
        return obj("total", rows.size(), "data", data);
    }

    private Object detail(Req r) {
        Order o = order(r.member(), r.str("sn"));
        JsonArray items = new JsonArray();
        for (Item item : o.items) items.add(itemView(item));
        return obj("cartToken", "", "paymentAd", seed.get("paymentAd"),
                "order", orderView(o.sn, o.totals, o.deliveryCorp, o.trackingNo),
                "receiver", receiverView(o.receiverId, o.consignee, o.phone, o.areaId, o.address),
                "orderItems", items, "couponCodes", new JsonArray(),
                "paymentMethods", seed.get("paymentMethods"), "shippingMethods", seed.get("shippingMethods"));
    }

    /* ---------- status changes ---------- */

    private Object delete(Req r) {
        Order o = order(r.member(), r.str("sn"));
        if (o.status == 8 || o.status == 10 || o.status == 11) throw new Fail(400, "进行中的订单不能删除");
        o.deleted = true;
        return Reply.ok("订单已删除");
    }

    /** Unpaid or not yet shipped: the stock and the coupon come back. */
    private Object cancel(Req r) {
        Order o = order(r.member(), r.str("sn"));
        if (o.status != 8 && o.status != 10) throw new Fail(400, "该订单不能取消");
        o.status = 14;
        for (Item item : o.items) {
            Sku sku = shop.catalog.sku(item.productId);
            sku.addStock(item.quantity);
            sku.goods.sales -= item.quantity;
        }
        if (o.totals.code != null) o.totals.code.isUsed = false;
        return Reply.ok("订单已取消");
    }

    private Object receive(Req r) {
        Order o = order(r.member(), r.str("sn"));
        if (o.status != 11) throw new Fail(400, "该订单不能确认收货");
        o.status = 12;
        return Reply.ok("已确认收货");
    }

    /** 再次购买: the order's SKUs still in stock go into the bag. */
    private Object rebuy(Req r) {
        Member m = r.member();
        Order o = order(m, r.str("sn"));
        int added = 0;
        for (Item item : o.items) {
            Sku sku = shop.catalog.sku(item.productId);
            int n = Math.min(item.quantity, sku.stock());
            if (n > 0) {
                shop.bag.put(m, sku, n);
                added++;
            }
        }
        if (added == 0) throw new Fail(400, "商品已售罄，无法再次购买");
        return Reply.ok("已加入购物袋");
    }

    private Object shipping(Req r) {
        Member m = r.member();
        String no = r.str("trackingNo");
        for (Order o : orders) {
            if (o.memberId.equals(m.id) && !no.isEmpty() && o.trackingNo.equals(no)) {
                return obj("url", "/order/tracking/" + no);
            }
        }
        throw Fail.notFound("物流信息");
    }

    /** The tracking page (an article: {content}). */
    private Object tracking(Req r) {
        for (Order o : orders) {
            if (!o.trackingNo.isEmpty() && o.trackingNo.equals(r.rest)) {
                return obj("content", "<p>" + o.deliveryCorp + " 运单号：" + o.trackingNo + "</p><p>订单 "
                        + o.sn + "：" + STATUS.get(o.status) + "</p><p>收货人：" + o.consignee + "</p>");
            }
        }
        throw Fail.notFound("物流信息");
    }

    /* ---------- payment ---------- */

    private Order unpaid(Req r) {
        Order o = order(r.member(), r.str("sn"));
        if (o.status != 8) throw new Fail(400, "该订单无需支付");
        return o;
    }

    /** The order-info string the Alipay SDK is given. */
    private Object alipay(Req r) {
        Order o = unpaid(r);
        String biz = obj("out_trade_no", o.sn, "total_amount", money(o.totals.amount),
                "subject", "订单" + o.sn, "product_code", "QUICK_MSECURITY_PAY").toString();
        String info = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(ShopServer.date(System.currentTimeMillis()), StandardCharsets.UTF_8)
                + "&version=1.0";
        // The sign here is the lowercase MD5 hex digest of the info string. Alipay's RSA2 sign
        // type instead means an RSA signature with SHA-256 over the sorted parameters,
        // base64-encoded, so this string would not pass Alipay's signature check.
        return obj("params", info + "&sign=" + md5(info));
    }

    /** Paid only on Alipay's success result (resultStatus 9000). */
    private Object alipayNotify(Req r) {
        Order o = order(r.member(), r.str("sn"));
        if (!"9000".equals(r.str("resultStatus"))) return new Reply("false", "支付未完成", null);
        return paid(o);
    }

    /** WeChat PayReq fields and the payment's own sn (paySn). */
    private Object weChatPay(Req r) {
        Order o = unpaid(r);
        o.paySn = "P" + shop.newId();
        String nonce = shop.newToken().substring(0, 16);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject params = obj("appid", "wx0000000000000000", "partnerid", "1900000000",
                "prepayid", "wx" + time + o.paySn, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", time);
        // The sign here is the uppercased MD5 of the parameters' JSON text. WeChat Pay's app
        // PayReq sign is instead the MD5 of the fields as sorted key=value pairs joined by & with
        // the merchant key appended, then uppercased, so WeChat would reject this sign.
        params.addProperty("sign", md5(params.toString()).toUpperCase());
        return obj("params", params, "paySn", o.paySn);
    }

    /** The app posts this only after WeChat's success (code 0); paySn must be a payment started here. */
    private Object weChatPayNotify(Req r) {
        Member m = r.member();
        String paySn = r.str("paySn");
        for (Order o : orders) {
            if (!paySn.isEmpty() && paySn.equals(o.paySn) && o.memberId.equals(m.id)) return paid(o);
        }
        return new Reply("false", "支付未完成", null);
    }

    private static Reply paid(Order o) {
        if (o.status == 8) o.status = 10;
        if (o.status == 14) return new Reply("false", "订单已取消", null);
        return new Reply("true", "支付成功", obj("sn", o.sn));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------- returns ---------- */

    private void returnable(Order o) {
        if (o.status != 12) throw new Fail(400, "该订单暂不支持退换货");
        for (Return ret : returns) {
            if (ret.orderSn.equals(o.sn) && ret.status != 2 && ret.status != 5) {
                throw new Fail(400, "该订单已申请退换货");
            }
        }
    }

    /** Body: one object per item: {sn (order), goodsId, goodsSn, quantity, returnType, changeSku, ...}. */
    private Object refundCreate(Req r) {
        Member m = r.member();
        JsonArray list = r.array();
        if (list.size() == 0) throw new Fail(400, "请选择退换货商品");
        Order o = order(m, list.get(0).getAsJsonObject().get("sn").getAsString());
        returnable(o);
        Return ret = new Return();
        for (JsonElement e : list) {
            ReturnItem item = GSON.fromJson(e, ReturnItem.class);
            Sku sku = shop.catalog.skuBySn(item.goodsSn);
            int ordered = 0;
            for (Item each : o.items) {
                if (sku != null && each.productId == sku.productId) ordered = each.quantity;
            }
            if (ordered == 0) throw new Fail(400, "商品不在该订单中");
            if (item.quantity < 1 || item.quantity > ordered) throw new Fail(400, "退换数量有误");
            if ("change".equals(item.returnType)) {
                Sku change = shop.catalog.skuBySn(item.changeSku);
                if (change == null || change.goods != sku.goods) throw new Fail(400, "请选择换货尺码");
                if (change.stock() < item.quantity) throw new Fail(400, "换货尺码库存不足");
            } else if ("refund".equals(item.returnType)) {
                if (item.cause.isEmpty()) throw new Fail(400, "请选择退货原因");
            } else {
                throw new Fail(400, "请选择退货或换货");
            }
            ret.items.add(item);
        }
        ret.sn = "R" + shop.newId();
        ret.orderSn = o.sn;
        ret.memberId = m.id;
        ret.createTime = System.currentTimeMillis();
        returns.add(ret);
        o.status = 13;
        return Reply.ok("退换货申请已提交");
    }

    /** A return by its sn, or the latest return of an order sn. */
    private Return findReturn(Member m, String sn) {
        Return found = null;
        for (Return ret : returns) {
            if (ret.memberId.equals(m.id) && (ret.sn.equals(sn) || ret.orderSn.equals(sn))) found = ret;
        }
        if (found == null) throw Fail.notFound("退换货记录");
        return found;
    }

    private Object refundDetail(Req r) {
        Return ret = findReturn(r.member(), r.str("sn"));
        Order o = orderBySn(ret.orderSn);
        JsonArray items = new JsonArray();
        for (ReturnItem item : ret.items) {
            Sku sku = shop.catalog.skuBySn(item.goodsSn);
            int ordered = 0;
            for (Item each : o.items) {
                if (each.productId == sku.productId) ordered = each.quantity;
            }
            items.add(obj("goodsId", sku.goods.id, "goodsSn", sku.sn, "name", sku.goods.name,
                    "thumbnail", shop.catalog.image(sku.goods, sku.colour, 1), "quantity", ordered,
                    "shippedQuantity", item.quantity, "specification", List.of(sku.colourName(), sku.sizeName()),
                    "returnType", item.returnType, "changeSku", item.changeSku,
                    "returnsSpecification", item.returnsSpecification,
                    "reasonObj", obj("cause", item.cause, "des", item.des, "urls", item.images)));
        }
        return obj("sn", ret.sn, "orderSn", ret.orderSn, "failReason", ret.failReason,
                "returnsDeliveryCorp", ret.deliveryCorp, "returnsTrackingNo", ret.trackingNo,
                "returnsNumber", ret.number, "items", items);
    }

    private Object refundCancel(Req r) {
        Return ret = findReturn(r.member(), r.str("sn"));
        if (ret.status != 0 && ret.status != 1) throw new Fail(400, "该退换货不能取消");
        returns.remove(ret);
        Order o = orderBySn(ret.orderSn);
        if (o.status == 13) o.status = 12;
        return Reply.ok("已取消退换货申请");
    }

    /** The member's shipment of an approved return. */
    private Object refundShip(Req r) {
        Return ret = findReturn(r.member(), r.str("sn"));
        if (ret.status != 1) throw new Fail(400, "当前状态不能填写物流信息");
        ret.deliveryCorp = r.str("deliveryCorp");
        ret.trackingNo = r.str("trackNo");
        ret.number = r.str("number");
        ret.status = 3;
        return Reply.ok("物流信息已提交");
    }

    /* ---------- coupons ---------- */

    private Coupon coupon(CouponCode c) {
        for (Coupon each : coupons) {
            if (each.id == c.couponId) return each;
        }
        throw Fail.notFound("优惠券");
    }

    private static boolean expired(Coupon c) {
        return c.endDate.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    /** A code the member holds and can still use. */
    private CouponCode ownCode(Member m, String code) {
        for (CouponCode c : availableCoupons(m)) {
            if (c.code.equals(code)) return c;
        }
        throw new Fail(400, "优惠券不可用");
    }

    private JsonObject couponView(CouponCode c) {
        Coupon t = coupon(c);
        return obj("id", c.id, "code", c.code, "name", t.name, "title", t.name, "label", t.label,
                "type", t.type, "couponType", t.couponType, "linkType", t.linkType, "url", t.url,
                "introduction", t.introduction, "platform", t.platform, "beginDate", t.beginDate,
                "endDate", t.endDate, "availableTimes", c.isUsed ? 0 : 1, "goods", t.goods);
    }

    /** Tabs: available (false/false), used (isUsed), expired (hasExpired). */
    private Object couponList(Req r) {
        Member m = r.member();
        boolean used = r.bool("isUsed");
        boolean past = r.bool("hasExpired");
        List<CouponCode> list = new ArrayList<>();
        for (CouponCode c : codes) {
            if (!c.memberId.equals(m.id)) continue;
            boolean expired = !c.isUsed && expired(coupon(c));
            if (used ? c.isUsed : past ? expired : !c.isUsed && !expired) list.add(c);
        }
        int size = r.pageSize(20);
        JsonArray rows = new JsonArray();
        for (CouponCode c : ShopServer.page(list, r.page(), size)) rows.add(couponView(c));
        return obj("pageNumber", r.page(), "totalPages", (list.size() + size - 1) / size, "couponCodes", rows);
    }

    private Object couponDelete(Req r) {
        Member m = r.member();
        String id = r.str("ids");
        if (!codes.removeIf(c -> c.memberId.equals(m.id) && String.valueOf(c.id).equals(id))) {
            throw Fail.notFound("优惠券");
        }
        return Reply.ok("已删除");
    }

    /** Redeems a code for the member (checked against the order's products). */
    private Object couponExchange(Req r) {
        Member m = r.member();
        String code = r.str("couponCode").trim();
        CouponCode found = null;
        for (CouponCode c : codes) {
            if (c.code.equalsIgnoreCase(code)) found = c;
        }
        if (found == null) throw new Fail(400, "兑换码无效");
        if (!found.memberId.isEmpty() && !found.memberId.equals(m.id)) throw new Fail(400, "该优惠券已被领取");
        if (found.isUsed) throw new Fail(400, "该优惠券已使用");
        Coupon t = coupon(found);
        if (expired(t)) throw new Fail(400, "该优惠券已过期");
        float subtotal = 0;
        JsonElement products = r.el("products");
        if (products.isJsonArray()) {
            for (JsonElement e : products.getAsJsonArray()) {
                Sku sku = shop.catalog.skuBySn(e.getAsJsonObject().get("sku").getAsString());
                if (sku != null) subtotal += sku.goods.price * e.getAsJsonObject().get("quantity").getAsInt();
            }
        }
        if (subtotal < t.minAmount) throw new Fail(400, "订单金额未满" + money(t.minAmount) + "元，不能使用该优惠券");
        found.memberId = m.id;
        return Reply.ok("兑换成功", couponView(found));
    }

    /** A "present" coupon of the member: the order of its present, to be created (cartToken "present-" + code). */
    private Object exchangeGenerate(Req r) {
        Member m = r.member();
        CouponCode c = ownCode(m, r.str("code"));
        if (!"present".equals(coupon(c).type)) throw new Fail(400, "该优惠券不能兑换礼品");
        return draft(m, presentItems(coupon(c)), c);
    }

    /** The present code an order body is for (its cartToken), or null. */
    private CouponCode present(Req r) {
        String token = r.str("cartToken");
        return token.startsWith("present-") ? ownCode(r.member(), token.substring(8)) : null;
    }

    /** The coupon's code for calculate/create: the present's, else the chosen coupon's. */
    private String code(Req r) {
        CouponCode present = present(r);
        return present == null ? r.str("code") : present.code;
    }

    /** One of each present goods, in the coupon's colour and its first size in stock. */
    private List<Item> presentItems(Coupon t) {
        List<Item> items = new ArrayList<>();
        for (JsonElement e : t.goods) {
            Goods g = shop.catalog.goods(e.getAsJsonObject().get("id").getAsInt());
            int colour = Catalog.colourIndex(g, e.getAsJsonObject().get("imageSpecification").getAsString());
            for (int size = 0; size < g.sizes.size(); size++) {
                if (g.stock[colour][size] > 0) {
                    items.add(item(shop.catalog.needSku(g.id * 100 + colour * 10 + size + 1), 1));
                    break;
                }
            }
        }
        if (items.isEmpty()) throw new Fail(400, "礼品已兑完");
        return items;
    }

    /** A marketing button's coupon (couponValue = coupon id): a new code for the member. */
    private Object marketingCoupon(Req r) {
        Member m = r.member();
        Coupon t = null;
        for (Coupon each : coupons) {
            if (String.valueOf(each.id).equals(r.str("couponValue"))) t = each;
        }
        if (t == null || expired(t)) throw new Fail(400, "该优惠券已领完");
        CouponCode c = new CouponCode();
        c.id = shop.newId();
        c.code = "MK" + c.id;
        c.couponId = t.id;
        c.memberId = m.id;
        codes.add(c);
        return Reply.ok("领取成功", obj("couponUrl", shop.url() + "/coupon/code/" + c.code));
    }
}
