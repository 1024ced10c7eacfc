// Stands in for the shop's server: the shopping bag (a member's, and a guest's built from the
// SKUs the app keeps), the bag's promotions and the favourites.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Catalog.Goods;
import stubserver.Catalog.Sku;
import stubserver.Members.Member;
import stubserver.ShopServer.Fail;
import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Req;

import static stubserver.ShopServer.obj;

/**
 * A bag line is one SKU and its quantity; favourites are SKU productIds.
 */
class Bag {

    static class Line {
        int id;
        int productId;
        int quantity;
    }

    private final ShopServer shop;

    Bag(ShopServer shop) {
        this.shop = shop;
        shop.get("/cart/list", r -> cart(r.member().bag));
        shop.get("/cart/guest_list", this::guestList);
        shop.post("/cart/add", this::add);
        shop.post("/cart/edit", this::edit);
        shop.get("/cart/events", this::events);
        shop.get("/favorite/list", this::favoriteList);
        shop.post("/favorite/add", this::favoriteAdd);
        shop.post("/favorite/add_list", this::favoriteAdd);
        shop.post("/favorite/delete", this::favoriteDelete);
        shop.get("/goods/is_favorite", this::isFavorite);
    }

    /* ---------- the bag ---------- */

    /** CartObject: the lines, the empty bag's "go shopping" link and whether events run. */
    JsonObject cart(List<Line> lines) {
        JsonArray list = new JsonArray();
        for (Line line : lines) {
            Sku sku = shop.catalog.sku(line.productId);
            Goods g = sku.goods;
            List<String> spec = List.of(sku.colourName(), sku.sizeName());
            list.add(obj("id", line.id, "productId", sku.productId, "goodsId", g.id, "goodsSn", g.sn,
                    "name", g.name, "thumbnail", shop.catalog.image(g, sku.colour, 1), "price", g.price,
                    "marketPrice", g.marketPrice, "quantity", line.quantity, "stock", sku.stock(),
                    "specification", spec, "isCouldBuy", true));
        }
        boolean events = shop.orders.events().size() > 0;
        return obj("title", "去逛逛", "url", "/goods/list/0", "isEvent", events, "goodsList", list);
    }

    /** The guest bag: lines made from productIds/quantities (line id = productId), nothing kept. */
    private Object guestList(Req r) {
        List<Line> lines = new ArrayList<>();
        parse(r.str("productIds"), r.str("quantities"), (sku, quantity) -> {
            Line line = new Line();
            line.id = sku.productId;
            line.productId = sku.productId;
            line.quantity = quantity;
            lines.add(line);
        });
        return cart(lines);
    }

    private interface Piece {
        void take(Sku sku, int quantity);
    }

    /** Comma lists of productIds and quantities in the same order; unknown SKUs are skipped. */
    private void parse(String productIds, String quantities, Piece piece) {
        if (productIds.trim().isEmpty()) return;
        String[] ids = productIds.split(",");
        String[] counts = quantities.split(",");
        for (int i = 0; i < ids.length; i++) {
            try {
                Sku sku = shop.catalog.sku(Integer.parseInt(ids[i].trim()));
                int quantity = i < counts.length ? Integer.parseInt(counts[i].trim()) : 1;
                if (sku != null && quantity > 0) piece.take(sku, quantity);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /** At sign-in: the guest bag goes into the member's. */
    void merge(Member m, String productIds, String quantities) {
        parse(productIds, quantities, (sku, quantity) -> put(m, sku, quantity));
    }

    /** Adds pieces of a SKU to the member's bag. */
    void put(Member m, Sku sku, int quantity) {
        for (Line line : m.bag) {
            if (line.productId == sku.productId) {
                line.quantity += quantity;
                return;
            }
        }
        Line line = new Line();
        line.id = shop.newId();
        line.productId = sku.productId;
        line.quantity = quantity;
        m.bag.add(line);
    }

    /** The member's lines with these comma-joined ids. */
    List<Line> lines(Member m, String ids) {
        List<Line> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Line found = null;
            for (Line line : m.bag) {
                if (String.valueOf(line.id).equals(id.trim())) found = line;
            }
            if (found == null) throw new Fail(400, "购物袋已变更，请刷新后重试");
            out.add(found);
        }
        if (out.isEmpty()) throw new Fail(400, "请选择商品");
        return out;
    }

    private Object add(Req r) {
        Member m = r.member();
        Sku sku = shop.catalog.needSku(r.num("productId", 0));
        int held = 0;
        for (Line line : m.bag) {
            if (line.productId == sku.productId) held = line.quantity;
        }
        if (sku.stock() == 0) throw new Fail(400, "该尺码已售罄");
        if (held + 1 > sku.stock()) throw new Fail(400, "库存不足");
        put(m, sku, 1);
        return Reply.ok("已加入购物袋");
    }

    /** deleteIds: comma-joined line ids; editMap: "" or {"&lt;line id&gt;": quantity}. */
    private Object edit(Req r) {
        Member m = r.member();
        for (String id : r.str("deleteIds").split(",")) {
            m.bag.removeIf(line -> String.valueOf(line.id).equals(id.trim()));
        }
        String editMap = r.str("editMap");
        if (!editMap.isEmpty()) {
            JsonObject edits = JsonParser.parseString(editMap).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : edits.entrySet()) {
                for (Line line : m.bag) {
                    if (String.valueOf(line.id).equals(e.getKey())) line.quantity = Math.max(1, e.getValue().getAsInt());
                }
            }
        }
        return Reply.ok("购物袋已更新");
    }

    /** EventsObject: the first two running promotions. */
    private Object events(Req r) {
        List<JsonObject> events = shop.orders.events();
        return obj("size", events.size(), "left", events.isEmpty() ? null : events.get(0),
                "right", events.size() < 2 ? null : events.get(1));
    }

    /* ---------- favourites ---------- */

    private Object favoriteList(Req r) {
        Member m = r.member();
        int size = r.pageSize(20);
        JsonArray data = new JsonArray();
        for (int productId : ShopServer.page(m.favorites, r.page(), size)) {
            Sku sku = shop.catalog.sku(productId);
            Goods g = sku.goods;
            data.add(obj("id", productId, "goodsId", g.id, "name", g.name,
                    "appImage", shop.catalog.image(g, sku.colour, 1), "imageSpec", sku.colourName(),
                    "tagsName", g.tags, "type", "general", "price", g.price, "marketPrice", g.marketPrice));
        }
        int pages = (m.favorites.size() + size - 1) / size;
        return obj("pageNumber", r.page(), "totalPages", pages, "data", data,
                "title", "去逛逛", "url", "/goods/list/0");
    }

    /** {id} (one SKU) or {ids} (comma-joined SKUs, from the bag). */
    private Object favoriteAdd(Req r) {
        Member m = r.member();
        String ids = r.str("id").isEmpty() ? r.str("ids") : r.str("id");
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Sku sku = shop.catalog.needSku(Integer.parseInt(id.trim()));
            if (!m.favorites.contains(sku.productId)) m.favorites.add(0, sku.productId);
        }
        return Reply.ok("已收藏");
    }

    private Object favoriteDelete(Req r) {
        Member m = r.member();
        for (String id : r.str("ids").split(",")) {
            m.favorites.removeIf(p -> String.valueOf(p).equals(id.trim()));
        }
        return Reply.ok("已取消收藏");
    }

    private Object isFavorite(Req r) {
        Member m = r.member();
        return obj("isFavorite", m.favorites.contains(r.num("id", -1)));
    }
}
