// Stands in for the shop's server: the catalogue (goods, lists, search), home page content,
// stores and stock, articles, areas, repairs and store evaluations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ShopServer.Fail;
import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Req;

import static stubserver.ShopServer.GSON;
import static stubserver.ShopServer.obj;

/**
 * Goods with colours, sizes and stock; the home page blocks; stores; articles; areas.
 */
class Catalog {

    static class Category {
        int id;
        String name;
        List<Category> children = new ArrayList<>();
    }

    static class Colour {
        String name;
        /** image name part */
        String code;
    }

    static class Goods {
        int id;
        String sn;
        String name;
        int categoryId;
        float price;
        float marketPrice;
        String tags = "";
        int sales;
        List<Colour> colours = new ArrayList<>();
        List<String> sizes = new ArrayList<>();
        /** stock[colour][size] */
        int[][] stock;
        Map<String, String> params = new LinkedHashMap<>();
        List<Integer> match = new ArrayList<>();
        String volumeImage = "";
        /** A gift's (seed "gifts") terms, shown on its page */
        String giftCondition = "";
        String giftOther = "";
        long beginDate;
        long endDate;
        /** set for pre-sale goods: bought with a deposit now, the rest paid later */
        PreSale preSale;
    }

    static class PreSale {
        float depositPrice;
        /** the deposit counts this many times against the price */
        float percent;
        long restBegin;
        long restEnd;
    }

    /** One size of one colour: the unit the bag, stock and orders count. */
    static class Sku {
        int productId;
        String sn;
        Goods goods;
        int colour;
        int size;

        int stock() {
            return goods.stock[colour][size];
        }

        void addStock(int n) {
            goods.stock[colour][size] += n;
        }

        String colourName() {
            return goods.colours.get(colour).name;
        }

        String sizeName() {
            return goods.sizes.get(size);
        }
    }

    static class Store {
        int id;
        String branchDesc;
        String address;
        String province;
        String provinceCode;
        String city;
        String cityCode;
        String phone;
        String openTime;
        double latitude;
        double longitude;
        /** SKU sn → pieces in this store */
        Map<String, Integer> stock = new HashMap<>();
    }

    static class Article {
        int id;
        int category;
        String title;
        String content;
    }

    private final ShopServer shop;
    private final JsonObject seed;
    final List<Category> categories;
    final List<Goods> goods;
    /** Pre-sale goods, reached by their link only (not in lists or searches). */
    private final List<Goods> preSaleGoods;
    /** Gifts of the bag's promotions: they have a page, but no list shows them. */
    final List<Goods> gifts;
    private final Map<Integer, Sku> skus = new LinkedHashMap<>();
    private final Map<String, Sku> skusBySn = new HashMap<>();
    private final List<Store> stores;
    private final List<Article> articles;
    /** area id → [province, city, district] names */
    private final Map<Integer, String[]> areaNames = new HashMap<>();
    private final Set<Integer> innerSaleNavigations = new HashSet<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> repairs = new ArrayList<>();
    private final List<JsonObject> evaluations = new ArrayList<>();

    Catalog(ShopServer shop, JsonObject seed) {
        this.shop = shop;
        this.seed = seed;
        categories = GSON.fromJson(seed.get("categories"), new TypeToken<List<Category>>() {}.getType());
        goods = GSON.fromJson(seed.get("goods"), new TypeToken<List<Goods>>() {}.getType());
        preSaleGoods = GSON.fromJson(seed.get("preSaleGoods"), new TypeToken<List<Goods>>() {}.getType());
        stores = GSON.fromJson(seed.get("stores"), new TypeToken<List<Store>>() {}.getType());
        articles = GSON.fromJson(seed.get("articles"), new TypeToken<List<Article>>() {}.getType());
        gifts = GSON.fromJson(seed.get("gifts"), new TypeToken<List<Goods>>() {}.getType());
        List<Goods> all = new ArrayList<>(goods);
        all.addAll(preSaleGoods);
        all.addAll(gifts);
        for (Goods g : all) {
            for (int c = 0; c < g.colours.size(); c++) {
                for (int s = 0; s < g.sizes.size(); s++) {
                    Sku sku = new Sku();
                    sku.goods = g;
                    sku.colour = c;
                    sku.size = s;
                    sku.productId = g.id * 100 + c * 10 + s + 1;
                    sku.sn = g.sn + "-" + g.colours.get(c).code + "-" + g.sizes.get(s);
                    skus.put(sku.productId, sku);
                    skusBySn.put(sku.sn, sku);
                }
            }
        }
        for (JsonElement p : seed.getAsJsonArray("areas")) {
            JsonObject province = p.getAsJsonObject();
            for (JsonElement c : province.getAsJsonArray("children")) {
                JsonObject city = c.getAsJsonObject();
                for (JsonElement d : city.getAsJsonArray("children")) {
                    JsonObject district = d.getAsJsonObject();
                    areaNames.put(district.get("id").getAsInt(), new String[]{
                            province.get("name").getAsString(), city.get("name").getAsString(),
                            district.get("name").getAsString()});
                }
            }
        }
        expandGoodsIds(seed.get("merge"));
        findInnerSale(seed.get("merge"));
        routes();
    }

    private void routes() {
        shop.get("/system/init", r -> seed.get("system"));
        shop.get("/menu/main", r -> seed.get("menus"));
        shop.get("/menu/root", this::rootMenu);
        shop.get("/navigation/merge", r -> seed.get("merge"));
        shop.get("/marketing/index", this::marketingIndex);
        shop.get("/version/latest", r -> seed.get("version"));
        shop.get("/search/info", this::searchInfo);
        shop.getPrefix("/goods/content/", this::goodsContent);
        shop.getPrefix("/goods/share/", this::shareGoods);
        shop.getPrefix("/goods/list/", this::goodsList);
        shop.get("/goods/search", this::goodsList);
        shop.post("/goods/history", this::browseHistory);
        shop.get("/goods/verify", this::verify);
        shop.post("/goods/notify", this::notify);
        shop.post("/goods/notify_member", this::notify);
        shop.get("/store/cities", this::allCity);
        shop.get("/store/search", this::searchStore);
        shop.get("/store/stock", this::selectStock);
        shop.get("/evaluation/stores", this::evaluationStores);
        shop.post("/evaluation/save", this::evaluationSave);
        shop.get("/repair/items", this::repairItems);
        shop.post("/repair/upload", this::repairUpload);
        shop.getPrefix("/article/content/", this::articleContent);
        shop.getPrefix("/article/list/", this::articleList);
        shop.get("/area/list", r -> obj("areaList", seed.get("areas")));
        shop.getPrefix("/ad/list/", this::adList);
        shop.getPrefix("/navigation/list/", this::navigationList);
    }

    /* ---------- lookups for the other domains ---------- */

    Goods goods(int id) {
        for (Goods g : goods) {
            if (g.id == id) return g;
        }
        for (Goods g : preSaleGoods) {
            if (g.id == id) return g;
        }
        return null;
    }

    Sku sku(int productId) {
        return skus.get(productId);
    }

    Sku skuBySn(String sn) {
        return skusBySn.get(sn);
    }

    Sku needSku(int productId) {
        Sku sku = skus.get(productId);
        if (sku == null) throw Fail.notFound("商品");
        return sku;
    }

    Category category(int id) {
        for (Category c : categories) {
            if (c.id == id) return c;
            for (Category child : c.children) {
                if (child.id == id) return child;
            }
        }
        return null;
    }

    /** Index of the colour by name, else 0. */
    static int colourIndex(Goods g, String colour) {
        for (int i = 0; i < g.colours.size(); i++) {
            if (g.colours.get(i).name.equals(colour)) return i;
        }
        return 0;
    }

    String image(Goods g, int colour, int n) {
        return shop.img("g" + g.id + "-" + g.colours.get(colour).code + "-" + n);
    }

    /** [province, city, district] of a district id, or null. */
    String[] area(int id) {
        return areaNames.get(id);
    }

    /** A goods in one colour as the list entities show it (PdtListObject.GoodsItem and kin). */
    JsonObject goodsItem(Goods g, int colour) {
        return obj("id", g.id, "name", g.name, "color", g.colours.get(colour).name,
                "headImage", image(g, colour, 1), "tailImage", image(g, colour, 2),
                "imageSpecification", g.colours.get(colour).name, "tagsName", g.tags, "type", "general",
                "price", g.price, "marketPrice", g.marketPrice);
    }

    /* ---------- home, menus, marketing, search ---------- */

    private Object rootMenu(Req r) {
        JsonArray menus = new JsonArray();
        for (Category c : categories) {
            JsonArray left = new JsonArray();
            for (Category child : c.children) {
                left.add(obj("name", child.name, "url", "/goods/list/" + child.id, "color", "#333333"));
            }
            menus.add(obj("name", c.name, "url", "/goods/list/" + c.id, "color", "#333333",
                    "subLeft", left, "subRight", new JsonArray()));
        }
        return menus;
    }

    /** The position's marketing messages the member has not seen yet, and the status buttons. */
    private Object marketingIndex(Req r) {
        Members.Member m = r.viewer();
        JsonObject marketing = seed.getAsJsonObject("marketing");
        JsonArray messages = new JsonArray();
        for (JsonElement e : marketing.getAsJsonArray("messages")) {
            JsonObject msg = e.getAsJsonObject();
            int id = msg.get("id").getAsInt();
            if (!msg.get("position").getAsString().equals(r.str("position"))) continue;
            if (m != null && !m.seenMarketing.add(id)) continue;
            messages.add(msg);
        }
        return obj("messageList", messages, "buttonList", marketing.get("buttons"));
    }

    private Object searchInfo(Req r) {
        Members.Member m = r.viewer();
        JsonObject search = seed.getAsJsonObject("search");
        return obj("searchPlaceholder", search.get("searchPlaceholder"), "hotSearches", search.get("hotSearches"),
                "searchHistoryList", m == null ? new ArrayList<String>() : m.searches);
    }

    /* ---------- goods ---------- */

    private Goods needGoods(String id) {
        try {
            Goods g = goods(Integer.parseInt(id));
            if (g != null) return g;
            for (Goods gift : gifts) {
                if (gift.id == Integer.parseInt(id)) return gift;
            }
        } catch (NumberFormatException ignored) {
        }
        throw Fail.notFound("商品");
    }

    /** ProductObject of the goods; defaultSpecificationValues[0] is the colour asked for. */
    private Object goodsContent(Req r) {
        Goods g = needGoods(r.rest);
        int shown = colourIndex(g, r.str("imageSpec"));
        JsonArray images = new JsonArray();
        JsonObject products = new JsonObject();
        for (int c = 0; c < g.colours.size(); c++) {
            JsonArray pictures = new JsonArray();
            for (int n = 1; n <= 2; n++) {
                String url = image(g, c, n);
                pictures.add(obj("source", url, "large", url, "thumbnail", url));
            }
            images.add(obj("specification", g.colours.get(c).name, "productImages", pictures));
            JsonArray items = new JsonArray();
            for (int s = 0; s < g.sizes.size(); s++) {
                Sku sku = sku(g.id * 100 + c * 10 + s + 1);
                int stock = sku.stock();
                String label = stock == 0 ? "售罄" : stock <= 2 ? "仅剩" + stock + "件" : "";
                items.add(obj("id", sku.productId, "productId", sku.productId, "sn", sku.sn,
                        "size", sku.sizeName(), "label", label, "availableStock", stock));
            }
            products.add(g.colours.get(c).name, items);
        }
        JsonArray match = new JsonArray();
        for (int id : g.match) {
            Goods other = goods(id);
            if (other != null) {
                match.add(obj("id", id, "headImage", image(other, 0, 1),
                        "imageSpecification", other.colours.get(0).name));
            }
        }
        JsonArray parameters = new JsonArray();
        g.params.forEach((k, v) -> parameters.add(obj(k, v)));
        List<String> specs = new ArrayList<>();
        specs.add(g.colours.get(shown).name);
        String volume = g.volumeImage.isEmpty() ? "" : shop.img(g.volumeImage);
        JsonObject content = obj("goodsId", g.id, "goodsName", g.name, "goodsSn", g.sn, "type", gifts.contains(g) ? "gift" : "general",
                "price", g.price, "marketPrice", g.marketPrice, "isPreSale", g.preSale != null,
                "volumeReferenceImg", volume, "defaultSpecificationValues", specs,
                "goodsImages", images, "match", match, "parameters", parameters, "products", products,
                "giftCondition", g.giftCondition, "giftOther", g.giftOther, "beginDate", g.beginDate, "endDate", g.endDate);
        if (g.preSale != null) {
            content.addProperty("depositPrice", g.preSale.depositPrice);
            content.addProperty("percent", g.preSale.percent);
            content.addProperty("restPayment", g.price - g.preSale.depositPrice * g.preSale.percent);
            content.addProperty("restPaymentDateBegin", g.preSale.restBegin);
            content.addProperty("restPaymentDateEnd", g.preSale.restEnd);
        }
        return content;
    }

    private Object shareGoods(Req r) {
        Goods g = needGoods(r.rest);
        return obj("code", "好物分享：" + g.name + " ", "url", shop.url() + "/goods/content/" + g.id + ".html");
    }

    /**
     * A goods list (GET /goods/list/&lt;category&gt;, 0 = all) or a keyword search (/goods/search):
     * filters, sort (orderStr: default, priceDesc, priceAsc, salesDesc) and pages. goods: one row
     * per goods (in the first colour asked for); allGoods: every colour of every goods found.
     */
    private Object goodsList(Req r) {
        boolean search = r.rest.isEmpty();
        List<Goods> base = search ? searched(r) : inCategory(r.rest);
        List<Goods> found = filter(base, r.str("categoryIdStr"), r.str("filterStr"));
        sort(found, r.str("orderStr"));
        List<String> colours = filters(r.str("filterStr")).getOrDefault("颜色", new ArrayList<>());
        JsonArray page = new JsonArray();
        for (Goods g : ShopServer.page(found, r.page(), r.pageSize(20))) {
            int c = 0;
            for (int i = g.colours.size() - 1; i >= 0; i--) {
                if (colours.contains(g.colours.get(i).name)) c = i;
            }
            page.add(goodsItem(g, c));
        }
        JsonArray all = new JsonArray();
        for (Goods g : found) {
            for (int c = 0; c < g.colours.size(); c++) all.add(goodsItem(g, c));
        }
        JsonArray maybeLike = new JsonArray();
        if (search && found.isEmpty()) {
            List<Goods> best = new ArrayList<>(goods);
            best.sort(Comparator.comparingInt((Goods g) -> -g.sales));
            for (Goods g : ShopServer.page(best, 1, 4)) maybeLike.add(goodsItem(g, 0));
        }
        return obj("pageNumber", r.page(), "totalSize", found.size(), "goods", page, "allGoods", all,
                "maybeLike", maybeLike, "categoryFilters", categoryFilters(base), "filters", valueFilters(base));
    }

    /** Goods matching every keyword; the keywords go into the member's search history. */
    private List<Goods> searched(Req r) {
        String keyWords = r.str("keyWords").trim();
        List<Goods> base = new ArrayList<>();
        if (keyWords.isEmpty()) return base;
        for (Goods g : goods) {
            if (matches(g, keyWords)) base.add(g);
        }
        Members.Member m = r.viewer();
        if (m != null) {
            m.searches.remove(keyWords);
            m.searches.add(0, keyWords);
        }
        return base;
    }

    private List<Goods> inCategory(String rest) {
        Category category = null;
        try {
            category = category(Integer.parseInt(rest));
        } catch (NumberFormatException ignored) {
        }
        if (category == null && !rest.equals("0")) throw Fail.notFound("商品列表");
        List<Goods> base = new ArrayList<>();
        for (Goods g : goods) {
            if (category == null || g.categoryId == category.id || parentOf(g.categoryId) == category.id) base.add(g);
        }
        return base;
    }

    private boolean matches(Goods g, String keyWords) {
        Category c = category(g.categoryId);
        Category parent = category(parentOf(g.categoryId));
        StringBuilder text = new StringBuilder(g.name + " " + g.sn + " " + g.tags);
        if (c != null) text.append(" ").append(c.name);
        if (parent != null) text.append(" ").append(parent.name);
        for (Colour colour : g.colours) text.append(" ").append(colour.name);
        for (String word : keyWords.split("\\s+")) {
            if (!text.toString().contains(word)) return false;
        }
        return true;
    }

    int parentOf(int categoryId) {
        for (Category c : categories) {
            for (Category child : c.children) {
                if (child.id == categoryId) return c.id;
            }
        }
        return 0;
    }

    /** "key:v1,v2;key2:v3" → map. */
    private static Map<String, List<String>> filters(String filterStr) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (String part : filterStr.split(";")) {
            int colon = part.indexOf(':');
            if (colon <= 0) continue;
            map.put(part.substring(0, colon), Arrays.asList(part.substring(colon + 1).split(",")));
        }
        return map;
    }

    /** Category ids (any of), colours (any of) and sizes in stock (any of). */
    private List<Goods> filter(List<Goods> base, String categoryIdStr, String filterStr) {
        Set<String> categoryIds = new HashSet<>();
        for (String id : categoryIdStr.split(",")) {
            if (!id.trim().isEmpty()) categoryIds.add(id.trim());
        }
        Map<String, List<String>> wanted = filters(filterStr);
        List<Goods> out = new ArrayList<>();
        for (Goods g : base) {
            if (!categoryIds.isEmpty() && !categoryIds.contains(String.valueOf(g.categoryId))) continue;
            List<String> colours = wanted.get("颜色");
            List<String> sizes = wanted.get("尺码");
            boolean ok = true;
            if (colours != null) {
                ok = false;
                for (Colour c : g.colours) ok |= colours.contains(c.name);
            }
            if (ok && sizes != null) {
                ok = false;
                for (int s = 0; s < g.sizes.size(); s++) {
                    if (!sizes.contains(g.sizes.get(s))) continue;
                    for (int c = 0; c < g.colours.size(); c++) ok |= g.stock[c][s] > 0;
                }
            }
            if (ok) out.add(g);
        }
        return out;
    }

    private static void sort(List<Goods> list, String order) {
        switch (order) {
            case "priceDesc":
                list.sort(Comparator.comparingDouble((Goods g) -> -g.price));
                break;
            case "priceAsc":
                list.sort(Comparator.comparingDouble((Goods g) -> g.price));
                break;
            case "salesDesc":
                list.sort(Comparator.comparingInt((Goods g) -> -g.sales));
                break;
            default:
                list.sort(Comparator.comparingInt((Goods g) -> g.id));
        }
    }

    private JsonArray categoryFilters(List<Goods> base) {
        JsonArray options = new JsonArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (Goods g : base) {
            if (seen.add(g.categoryId)) {
                Category c = category(g.categoryId);
                options.add(obj("id", g.categoryId, "value", c == null ? "" : c.name));
            }
        }
        JsonArray filters = new JsonArray();
        if (options.size() > 0) filters.add(obj("name", "分类", "options", options));
        return filters;
    }

    private JsonArray valueFilters(List<Goods> base) {
        Set<String> colours = new LinkedHashSet<>();
        Set<String> sizes = new LinkedHashSet<>();
        for (Goods g : base) {
            for (Colour c : g.colours) colours.add(c.name);
            sizes.addAll(g.sizes);
        }
        JsonArray filters = new JsonArray();
        if (!colours.isEmpty()) filters.add(obj("name", "颜色", "options", colours));
        if (!sizes.isEmpty()) filters.add(obj("name", "尺码", "options", sizes));
        return filters;
    }

    /** Body: [{goodsId, color}]; result: HistoryPdtObject per known goods, in the same order. */
    private Object browseHistory(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.array()) {
            JsonObject item = e.getAsJsonObject();
            Goods g = goods(item.get("goodsId").getAsInt());
            if (g == null) continue;
            String colour = item.has("color") ? item.get("color").getAsString() : "";
            JsonObject row = goodsItem(g, colourIndex(g, colour));
            out.add(obj("id", g.id, "name", g.name, "headImage", row.get("headImage"),
                    "imageSpecification", row.get("imageSpecification"), "tagsName", g.tags,
                    "type", "general", "price", g.price, "marketPrice", g.marketPrice));
        }
        return out;
    }

    /** Inner-sale code (from sms_invitedCode) for a navigation entry that asks for one. */
    private Object verify(Req r) {
        if (!innerSaleNavigations.contains(r.num("navigationId", -1))) throw Fail.notFound("内购专区");
        if (!shop.members.isInvitation(r.str("code"))) throw new Fail(400, "内购码无效");
        return Reply.ok("验证成功");
    }

    /** 到货通知 (guest or member). */
    private Object notify(Req r) {
        Sku sku = needSku(r.num("productId", 0));
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        Members.Member m = r.viewer();
        notices.add(obj("productId", sku.productId, "mobile", mobile, "email", r.str("email"),
                "memberId", m == null ? "" : m.id));
        return Reply.ok("到货后我们会第一时间通知您");
    }

    /* ---------- stores ---------- */

    private Object allCity(Req r) {
        JsonArray cities = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (Store s : stores) {
            if (seen.add(s.cityCode)) {
                cities.add(obj("province", s.province, "provinceCode", s.provinceCode,
                        "city", s.city, "cityCode", s.cityCode));
            }
        }
        return cities;
    }

    private static JsonObject store(Store s) {
        return obj("branchDesc", s.branchDesc, "address", s.address, "city", s.city, "phone", s.phone,
                "openTime", s.openTime, "latitude", s.latitude, "longitude", s.longitude);
    }

    private Object searchStore(Req r) {
        String state = r.str("state");
        String city = r.str("city");
        JsonArray out = new JsonArray();
        for (Store s : stores) {
            if ((state.isEmpty() || s.province.equals(state)) && (city.isEmpty() || s.city.equals(city))) {
                out.add(store(s));
            }
        }
        return out;
    }

    /** Stores (all, in a province or in a city by itemClass 0/1/2) holding the SKU sn. */
    private Object selectStock(Req r) {
        Sku sku = skuBySn(r.str("sn"));
        if (sku == null) throw Fail.notFound("商品");
        int itemClass = r.num("itemClass", 0);
        String code = r.str("code");
        JsonArray out = new JsonArray();
        for (Store s : stores) {
            if (itemClass == 1 && !s.provinceCode.equals(code)) continue;
            if (itemClass == 2 && !s.cityCode.equals(code)) continue;
            int free = s.stock.getOrDefault(sku.sn, 0);
            if (free <= 0) continue;
            JsonObject o = store(s);
            o.addProperty("skuFree", free);
            out.add(o);
        }
        return out;
    }

    private Object evaluationStores(Req r) {
        JsonArray info = new JsonArray();
        for (Store s : stores) info.add(obj("id", s.id, "name", s.branchDesc));
        JsonObject causes = seed.getAsJsonObject("evaluation");
        return obj("storeInfo", info, "good", causes.get("good"), "bad", causes.get("bad"));
    }

    private Object evaluationSave(Req r) {
        Members.Member m = r.member();
        Store store = null;
        for (Store s : stores) {
            if (String.valueOf(s.id).equals(r.str("store"))) store = s;
        }
        if (store == null) throw new Fail(400, "请选择门店");
        String type = r.str("serviceType");
        if (!type.equals("good") && !type.equals("bad")) throw new Fail(400, "请选择评价");
        if (r.str("serviceMessage").isEmpty() && r.str("serviceContent").isEmpty()) {
            throw new Fail(400, "请选择或填写评价原因");
        }
        evaluations.add(obj("memberId", m.id, "store", store.id, "serviceType", type,
                "serviceMessage", r.str("serviceMessage"), "serviceContent", r.str("serviceContent"),
                "ticket", r.str("ticket")));
        return Reply.ok("感谢您的评价");
    }

    /* ---------- repairs ---------- */

    private Object repairItems(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("repairItems")) out.add(obj("item", e));
        return out;
    }

    private Object repairUpload(Req r) {
        boolean known = false;
        for (JsonElement e : seed.getAsJsonArray("repairItems")) known |= e.getAsString().equals(r.str("item"));
        if (!known) throw new Fail(400, "请选择报修项目");
        if (r.str("description").trim().isEmpty()) throw new Fail(400, "请填写问题描述");
        repairs.add(obj("userName", r.str("userName"), "sn", r.str("sn"), "item", r.str("item"),
                "description", r.str("description"), "images", r.el("images")));
        return Reply.ok("报修已提交，我们会尽快与您联系");
    }

    /* ---------- articles, ads, navigation lists ---------- */

    private Object articleContent(Req r) {
        for (Article a : articles) {
            if (String.valueOf(a.id).equals(r.rest)) return obj("content", a.content);
        }
        throw Fail.notFound("文章");
    }

    /** {"&lt;id&gt;": title} of a category's articles. */
    private Object articleList(Req r) {
        JsonObject out = new JsonObject();
        for (Article a : articles) {
            if (String.valueOf(a.category).equals(r.rest)) out.addProperty(String.valueOf(a.id), a.title);
        }
        if (out.size() == 0) throw Fail.notFound("文章列表");
        return out;
    }

    private Object adList(Req r) {
        JsonElement list = seed.getAsJsonObject("adLists").get(r.rest);
        if (list == null) throw Fail.notFound("广告");
        List<JsonElement> all = new ArrayList<>();
        list.getAsJsonArray().forEach(all::add);
        return obj("total", all.size(), "adList", ShopServer.page(all, r.page(), r.pageSize(20)));
    }

    private Object navigationList(Req r) {
        JsonElement list = seed.getAsJsonObject("navigationLists").get(r.rest);
        if (list == null) throw Fail.notFound("导航");
        return list;
    }

    /* ---------- seed helpers ---------- */

    /** Turns each "goodsIds": [ids] of the home blocks into "goodsList": [{id, image, imageSpec}]. */
    private void expandGoodsIds(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::expandGoodsIds);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("goodsIds")) {
                JsonArray list = new JsonArray();
                for (JsonElement id : o.remove("goodsIds").getAsJsonArray()) {
                    Goods g = goods(id.getAsInt());
                    list.add(obj("id", g.id, "image", image(g, 0, 1), "imageSpec", g.colours.get(0).name));
                }
                o.add("goodsList", list);
            }
            o.entrySet().forEach(entry -> expandGoodsIds(entry.getValue()));
        }
    }

    /** Ids of the navigation entries that ask for an inner-sale code. */
    private void findInnerSale(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::findInnerSale);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("isNeedVerificationCode") && o.get("isNeedVerificationCode").getAsBoolean()) {
                innerSaleNavigations.add(o.get("id").getAsInt());
            }
            o.entrySet().forEach(entry -> findInnerSale(entry.getValue()));
        }
    }
}
